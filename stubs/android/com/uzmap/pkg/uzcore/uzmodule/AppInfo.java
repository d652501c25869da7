/*
 * Stand-in for the APICloud host engine (com.uzmap), which no registry serves: what the host tells
 * a module delegate about the app. The module here reads none of it.
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}

/*
 * Stand-in for the APICloud host engine (com.uzmap), which no registry serves: a module's hook into
 * the host's Application. The host calls onApplicationCreate once its Application is created.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

public abstract class ApplicationDelegate {

    public void onApplicationCreate(Context context, AppInfo appInfo) {
    }

    /** Whether the host may create this delegate more than once (once per web app). */
    public boolean supportMulti() {
        return false;
    }
}

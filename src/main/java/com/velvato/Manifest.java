/*
 * Holds the custom permission name string for JPush messages.
 */
package com.velvato;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.velvato.permission.JPUSH_MESSAGE";
    }
}

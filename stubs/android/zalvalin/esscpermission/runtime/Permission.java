/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * the groups of runtime permissions it asks for.
 */
package zalvalin.esscpermission.runtime;

import android.Manifest;

public final class Permission {

    public static final class Group {
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}

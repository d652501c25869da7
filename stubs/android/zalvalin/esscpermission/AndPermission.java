/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * its runtime-permission requests (with(activity).runtime().permission(groups), then onGranted,
 * onDenied and start). Plain: it asks the user nothing; start() checks the permissions as they
 * stand with the platform and calls onGranted when all are held, onDenied with the missing ones
 * otherwise.
 */
package zalvalin.esscpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class AndPermission {

    public static Options with(Activity activity) {
        return new Options(activity);
    }

    public static final class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public Options runtime() {
            return this;
        }

        public Request permission(String[]... groups) {
            List<String> permissions = new ArrayList<>();
            for (String[] group : groups) {
                for (String permission : group) {
                    permissions.add(permission);
                }
            }
            return new Request(activity, permissions);
        }
    }

    public static final class Request {
        private final Activity activity;
        private final List<String> permissions;
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        Request(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public Request onGranted(Action<List<String>> action) {
            granted = action;
            return this;
        }

        public Request onDenied(Action<List<String>> action) {
            denied = action;
            return this;
        }

        public void start() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                if (granted != null) {
                    granted.onAction(permissions);
                }
            } else if (denied != null) {
                denied.onAction(missing);
            }
        }
    }
}

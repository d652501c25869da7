/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a provider of file devices, found as <name>.keystore files in its directories.
 */
package com.hebca.crypto;

import android.content.Context;
import android.os.Environment;

import com.hebca.crypto.imp.file.ProviderConfigFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Provider {

    private final File sdcard;
    private final File memory;
    private final List<File> roots = new ArrayList<File>();

    public Provider(Context context, ProviderConfigFile config) {
        sdcard = new File(Environment.getExternalStorageDirectory(), config.getFolder());
        memory = new File(context.getFilesDir(), config.getFolder());
        roots.add(sdcard);
        roots.add(memory);
        for (String path : config.getRootPaths()) {
            roots.add(new File(path));
        }
    }

    File root(ProviderManager.FileDevicePosition position) {
        return position == ProviderManager.FileDevicePosition.Memory ? memory : sdcard;
    }

    List<File> roots() {
        return roots;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Provider && ((Provider) other).roots.equals(roots);
    }

    @Override
    public int hashCode() {
        return roots.hashCode();
    }
}

/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the configuration of the file-device provider: the folder of the devices (under external
 * storage for FileDevicePosition.SDCard, under the app's files for Memory) and further
 * directories where devices are looked for.
 */
package com.hebca.crypto.imp.file;

import java.util.ArrayList;
import java.util.List;

public class ProviderConfigFile {

    private final String folder;
    private final List<String> rootPaths = new ArrayList<String>();

    public ProviderConfigFile(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public void addRootPath(String path) {
        rootPaths.add(path);
    }

    public List<String> getRootPaths() {
        return rootPaths;
    }
}

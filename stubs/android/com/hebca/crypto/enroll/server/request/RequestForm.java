/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the fields of a form posted to a server, text items and file items.
 */
package com.hebca.crypto.enroll.server.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestForm {

    private final Map<String, String> strings = new LinkedHashMap<String, String>();
    private final Map<String, String> files = new LinkedHashMap<String, String>();

    public void SetStringItem(String key, String value) {
        strings.put(key, value);
    }

    /** A file to upload: the form is then sent as multipart/form-data. */
    public void SetFileItem(String key, String filePath) {
        files.put(key, filePath);
    }

    public Map<String, String> getStringItems() {
        return strings;
    }

    public Map<String, String> getFileItems() {
        return files;
    }
}

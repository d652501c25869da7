/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the key-store format of a file device.
 */
package com.hebca.crypto;

public enum FileType {
    BKS
}

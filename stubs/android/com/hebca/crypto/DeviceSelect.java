/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the app's choice of one device among those found (ProviderManager.selectDevice).
 */
package com.hebca.crypto;

import android.content.Context;

import com.hebca.crypto.exception.CancelException;

import java.util.List;

public interface DeviceSelect {

    void setContext(Context context);

    /** The index of the chosen device. */
    int select(List<Device> devices) throws CancelException;
}

/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a password prompt that logs a device in.
 */
package com.hebca.crypto;

import android.content.Context;

import com.hebca.crypto.exception.LoginException;

public interface Login {

    void setContext(Context context);

    void login(Device device, Container container) throws LoginException;
}

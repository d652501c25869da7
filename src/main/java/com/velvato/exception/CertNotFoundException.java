/*
 * Checked exception that only carries a message.
 */
package com.velvato.exception;

/**
 * 无法找到证书异常
 * 
 */
public class CertNotFoundException extends Exception {

    public CertNotFoundException(String message) {
        super(message);
    }
}

/*
 * Checked exception for a non-success server reply; ResponseCallback shows its message.
 */
package com.fenvero.gnsmrz.api.response;

public final class ResponseException extends Exception {
    public ResponseException(String message) {
        super(message);
    }
}

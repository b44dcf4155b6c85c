/*
 * Listener for transmitted response strings and for the end of transmission.
 */
package com.norrilor.scale.callback;

public interface TransmissionCallback {
    void transmitted(String response);
    void finished();
}

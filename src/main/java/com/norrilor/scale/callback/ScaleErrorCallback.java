/*
 * Single-method listener that receives a ScaleError paired with an address string.
 */
package com.norrilor.scale.callback;

import com.norrilor.scale.ScaleError;

public interface ScaleErrorCallback {
    void error(ScaleError error, String address);
}

package com.norrilor.scale.callback;

public interface MeasureCallback {

    void measuring(float value, int resistance, int unit);
    void measureStart();
    void measureCancel();
    void measureGotten(String response);
    /**
     * Polled during a measurement; returning true asks the caller to abandon it.
     */
    boolean shouldCancel();

}

package com.norrilor.scale.callback;

public interface MeasureCallback {

    void measuring(float value, int precision, int unit);
    void measureStart();
    void measureCancel();
    void measureGotten(String response);
    /**
     * Polled on each live weight; true makes the caller report start and, at zero weight, cancel;
     * false passes every weight to measuring.
     */
    boolean shouldCancel();

}

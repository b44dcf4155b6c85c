package com.norrilor.scale.callback;

/**
 * No-op base to extend when only some measurement events matter.
 */
public class SimpleMeasure implements MeasureCallback {

    @Override
    public void measuring(float value, int precision, int unit) {}

    @Override
    public void measureStart() {}

    @Override
    public void measureCancel() {}

    @Override
    public void measureGotten(String response) {}

    /**
     * Returns true, so the measurement reports its start and, when the weight falls to zero, its
     * cancel; override with false to get every weight through measuring instead.
     */
    @Override
    public boolean shouldCancel() {return true;}

}

package com.bc.conmo.weigh;

/**
 * The app under Robolectric. A phone never calls Application.onTerminate, Robolectric does after
 * each test, and ScalesApplication then ends the whole process; here it ends nothing.
 */
public class TestScalesApplication extends ScalesApplication {

    @Override
    public void onTerminate() {
    }
}

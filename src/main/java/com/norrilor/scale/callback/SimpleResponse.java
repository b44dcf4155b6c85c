package com.norrilor.scale.callback;

/**
 * No-op base to extend when only some scale replies matter; every method ignores its arguments.
 */
public class SimpleResponse implements ResponseCallback {

    @Override
    public void respond(byte head, boolean success) {}

    @Override
    public void respondUserProfile(boolean isProfileCorrect, int repeat) {}

    @Override
    public void respondTimeInquiry(int timestamp) {}

    @Override
    public void respondHistory(int zoneId, long timestamp) {}

    @Override
    public void respondDelete(int history) {}

    @Override
    public void respondCurrUserId(int currUserId) {}

    @Override
    public void respondUser(int appUserId, int realUserId, int ageYears, int heightCm) {}

}

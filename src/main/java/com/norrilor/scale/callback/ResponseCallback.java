package com.norrilor.scale.callback;

/**
 * Receives replies from the scale, one method per reply kind.
 */
public interface ResponseCallback {

    void respond(byte head, boolean success);

    /**
     * Reports whether the stored user profile matches, with a repeat count.
     */
    void respondUserProfile(boolean isProfileCorrect, int repeat);

    void respondTimeInquiry(int timestamp);

    void respondHistory(int zoneId, long timestamp);

    void respondDelete(int history);

    void respondCurrUserId(int currUserId);

    void respondUser(int appUserId, int realUserId, int ageYears, int heightCm);

}

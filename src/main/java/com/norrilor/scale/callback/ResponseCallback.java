package com.norrilor.scale.callback;

/**
 * Receives replies from the scale, one method per reply kind.
 */
public interface ResponseCallback {

    void respond(byte head, boolean success);

    /**
     * Reports whether the stored user profile matches, with the scale's current user id.
     */
    void respondUserProfile(boolean isProfileCorrect, int currUserId);

    void respondTimeInquiry(int timestamp);

    void respondHistory(int status, long counts);

    void respondDelete(int status);

    void respondCurrUserId(int currUserId);

    void respondUser(int appUserId, int realUserId, int ageYears, int heightCm);

}

/*
 * No-op ResponseCallback: all seven methods have empty bodies, so a subclass can override only the
 * responses it handles, and any other response call does nothing.
 */
package com.norrilor.scale.callback;

public class SimpleResponse implements ResponseCallback {

    @Override
    public void respond(byte head, boolean success) {}

    @Override
    public void respondUserProfile(boolean isProfileCorrect, int currUserId) {}

    @Override
    public void respondTimeInquiry(int timestamp) {}

    @Override
    public void respondHistory(int status, long counts) {}

    @Override
    public void respondDelete(int status) {}

    @Override
    public void respondCurrUserId(int currUserId) {}

    @Override
    public void respondUser(int appUserId, int realUserId, int ageYears, int heightCm) {}

}

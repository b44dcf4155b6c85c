/*
 * Builds the five-byte time-sync command: head 0x72, then the time in seconds as four bytes, least
 * significant first.
 */
package com.norrilor.scale.builder;

/**
 * 同步时间：以秒为单位，按小端序发送
 */
public class TimeSyncBuilder extends BaseBuilder {
    private long timestamp;

    public TimeSyncBuilder(long timestamp) {
        super(CommandBuilder.Head_TimeSync);
        this.timestamp = timestamp;
    }

    @Override
    public byte[] getBytes() {
        // The timestamp is taken in milliseconds. Dividing by 1000 gives seconds, and the int cast
        // keeps the low 32 bits, e.g. 1000000 ms becomes 1000, sent as 0xE8, 0x03, 0, 0.
        int clipTimestampSec = (int) (timestamp / 1000L);
        return new byte[]{
                getHead(),
                (byte) (clipTimestampSec & 0xff),
                (byte) (clipTimestampSec >> 8 & 0xff),
                (byte) (clipTimestampSec >> 16 & 0xff),
                (byte) (clipTimestampSec >> 24 & 0xff)};
    }
}

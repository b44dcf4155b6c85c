/*
 * Builds the one-byte time inquiry command: head 0x76 alone, with no payload.
 */
package com.norrilor.scale.builder;

/**
 * 时间查询
 */
public class TimeInquiryBuilder extends BaseBuilder {
    public TimeInquiryBuilder() {
        super(CommandBuilder.Head_TimeInquiry);
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{getHead()};
    }
}

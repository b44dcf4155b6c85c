/*
 * Builds a two-byte history request: head 0x73 followed by the user id. The byte cast keeps only
 * the low 8 bits, so 258 becomes 2.
 */
package com.norrilor.scale.builder;

/**
 * 历史纪录
 */
public class HistoryBuilder extends BaseBuilder {
    int userId;

    public HistoryBuilder(int userId) {
        super(CommandBuilder.Head_History);
        this.userId = userId;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{getHead(), (byte) userId};
    }
}

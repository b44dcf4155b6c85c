/*
 * Builds a two-byte delete-record command: head 0x78 followed by the user id. The byte cast sends
 * only the id's low 8 bits, so 257 becomes 1.
 */
package com.norrilor.scale.builder;

/**
 * 删除记录
 */
public class DeleteRecordBuilder extends BaseBuilder {
    int userId;

    public DeleteRecordBuilder(int userId) {
        super(CommandBuilder.Head_DeleteRecord);
        this.userId = userId;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{getHead(), (byte) userId};
    }
}

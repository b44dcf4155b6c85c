/*
 * Builds the one-byte delete-all command: head 0x86 alone, with no user id or payload.
 */
package com.norrilor.scale.builder;

/**
 * 删除所有数据
 */
public class DeleltAllBuilder extends BaseBuilder {
    public DeleltAllBuilder() {
        super(CommandBuilder.Head_DeleteAll);
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{getHead()};
    }
}

/*
 * Builds a two-byte command with head 0x85 followed by the user id. The id is cut to its low 8
 * bits, so 300 becomes 44.
 */
package com.norrilor.scale.builder;

/**
 * 获取当前用户
 */
public class GetCurrUserBuilder extends BaseBuilder {
    private int userId;

    public GetCurrUserBuilder(int userId) {
        super(CommandBuilder.Head_GetUser);
        this.userId = userId;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{getHead(), (byte) userId};
    }
}

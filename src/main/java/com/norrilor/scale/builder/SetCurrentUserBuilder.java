/*
 * Builds a two-byte command that selects the current user: head 0x84 followed by the user id. The
 * id is truncated to its low 8 bits, so 511 becomes 255.
 */
package com.norrilor.scale.builder;

/**
 * 设置当前用户
 */
public class SetCurrentUserBuilder extends BaseBuilder {
    private int userId;

    public SetCurrentUserBuilder(int userId) {
        super(CommandBuilder.Head_SetCurrUser);
        this.userId = userId;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{getHead(), (byte) userId};
    }
}

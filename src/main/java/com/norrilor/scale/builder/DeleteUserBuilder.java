/*
 * Builds a two-byte delete-user command: head 0x87 followed by the user id. The byte cast keeps
 * only the low 8 bits, so 256 becomes 0.
 */
package com.norrilor.scale.builder;

/**
 * 删除用户
 */
public class DeleteUserBuilder extends BaseBuilder {
    private int userId;

    public DeleteUserBuilder(int userId) {
        super(CommandBuilder.Head_DeleteUser);
        this.userId = userId;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{getHead(), (byte) userId};
    }
}

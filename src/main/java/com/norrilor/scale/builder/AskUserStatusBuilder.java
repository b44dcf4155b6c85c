/*
 * Builds the one-byte command that asks the scale about user status; it carries only head 0x89 and
 * no payload.
 */
package com.norrilor.scale.builder;

/**
 * 询问开启用户状态
 */
public class AskUserStatusBuilder extends BaseBuilder {

    public AskUserStatusBuilder() {
        super(CommandBuilder.Head_AskUserStatus);
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{getHead()};
    }
}

/*
 * Pairs the raw bytes of one command with a flag saying whether the next command follows it right
 * away.
 */
package com.bc.conmo.weigh.utils;

/**
 * 封装设置指令，是否需要执行后续指令
 */
public class Command {
    /**
     * 具体指令
     */
    public byte[] command;
    /**
     * 指令之间是否紧接着执行
     */
    public boolean autoNext;

    public Command(byte[] command, boolean autoNext) {
        this.command = command;
        this.autoNext = autoNext;
    }
}

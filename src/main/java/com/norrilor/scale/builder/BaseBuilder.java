/*
 * Stores the command head shared by the builders. getHead narrows it to a byte, so heads above
 * 0x7F become negative Java bytes with the same bit pattern.
 */
package com.norrilor.scale.builder;

public abstract class BaseBuilder implements CommandBuilder {
    private int head;

    protected BaseBuilder(int head) {
        this.head = head;
    }

    public byte getHead() {
        return (byte) head;
    }
}

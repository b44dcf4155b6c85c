/*
 * Builds a two-byte minimum-storage-weight command: head 0x88, then 1 when isOpen is true and 0
 * when it is false. No other payload values are ever produced.
 */
package com.norrilor.scale.builder;

/**
 * 最小储存体重
 */
public class MinStorageWeightBuilder extends BaseBuilder {
    private boolean isOpen;

    public MinStorageWeightBuilder(boolean isOpen) {
        super(CommandBuilder.Head_MinStorageWeight);
        this.isOpen = isOpen;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{getHead(), (byte) (isOpen ? 1 : 0)};
    }
}

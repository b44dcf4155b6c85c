package com.norrilor.scale.builder;

/**
 * 单位模式设置
 */
public class ScaleUnitModeBuilder extends BaseBuilder {
    private int unit;
    private int mode;

    /**
     * @param unit 1: 公斤，2：磅
     * @param mode 0:hr mode，1：stand on,remove shoes
     */
    public ScaleUnitModeBuilder(int unit, int mode) {
        super(CommandBuilder.Head_UnitMode);
        this.unit = unit;
        this.mode = mode;
    }

    @Override
    public byte[] getBytes() {
        // Unit and mode each take one byte, so values above 255 wrap.
        return new byte[]{getHead(), (byte) unit, (byte) mode};
    }
}

/*
 * Holds one classified result: a level label, a color value and a drawable id, with levelImageRes
 * staying -1 when the two-argument constructor is used.
 */
package com.bc.conmo.weigh.standard;

/**
 * 量化指标对应的颜色、等级Image
 */
public class ValueParam {

    /**
     * 等级
     */
    public String level;
    /**
     * 颜色
     */
    public int color;
    /**
     * 等级图片 -1无效
     */
    public int levelImageRes = -1;

    public ValueParam(String level, int color) {
        super();
        this.level = level;
        this.color = color;
    }

    public ValueParam(String level, int color, int levelImageRes) {
        super();
        this.level = level;
        this.color = color;
        this.levelImageRes = levelImageRes;
    }

}

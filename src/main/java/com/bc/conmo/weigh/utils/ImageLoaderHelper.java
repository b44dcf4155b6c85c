/*
 * Keeps one Universal Image Loader display configuration for round avatars. getCircleOptions
 * builds it on the first call and returns that same instance afterwards.
 */
package com.bc.conmo.weigh.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * ImageLoader 的显示配置
 */
public class ImageLoaderHelper {

    private static DisplayImageOptions sCircleOptions;

    /**
     * 圆形头像：缓存到内存和磁盘，按 EXIF 方向旋转
     */
    public static DisplayImageOptions getCircleOptions() {
        // The null check is unsynchronized; two threads calling at once may each build an equal
        // instance.
        if (sCircleOptions == null) {
            sCircleOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
        }
        return sCircleOptions;
    }
}

/*
 * Static helpers shared across screens: dp-to-px conversion, the theme's primary colour, and HTML
 * and range text passed on to StringUtils and AppUnit. It also has two MediaStore lookups: one
 * turns a picked image's Uri into a file path, the other turns a file into a content Uri. Both
 * media helpers query the context's content resolver and close any cursor they get back.
 */
package com.bc.conmo.weigh.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

import com.bc.conmo.weigh.R;
import com.norrilor.lib.utils.StringUtils;

import java.io.File;

/**
 * APP通用工具类
 */
public class AppUtils {

    public static float dp2px(Context context, float dpValue) {
        // Scales by the display density: 16 dp on a screen with density 2.0 gives 32.0 px. The
        // float is not rounded, so callers round it themselves.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 当前主题的 colorPrimary，context 需带有 AppCompat 主题(如 Activity)
     */
    public static int getColorPrimary(Context context) {
        TypedValue typedValue = new TypedValue();
        // The boolean result is ignored. If the theme lacks colorPrimary, data stays 0 and 0 is
        // returned.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static CharSequence fromHtml(String source) {
        return StringUtils.fromHtml(source);
    }

    /**
     * 按默认语言环境格式化 "min unit1 ~ max unit2" 一类的描述
     */
    public static String formatString(String format, float min, String unit1, float max, String unit2) {
        return AppUnit.patternString(format, min, unit1, max, unit2);
    }

    /**
     * 相册选中图片的文件路径：content地址从媒体库的DATA列读出，file地址直接取其路径
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // The query may return a null cursor; path then stays null, as it does when the cursor has
        // no rows.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result
                // has no DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 图片文件在媒体库中的content地址，媒体库中没有时先插入；文件不存在时返回null
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        // Looks for an existing media row whose DATA column equals the file's absolute path
        // exactly.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + " = ?", new String[]{filePath}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
            } finally {
                // Runs on the early return as well, so the cursor is closed on every path.
                cursor.close();
            }
        }
        // A file that is not yet in the media store but exists on disk gets a new row, and that
        // row's Uri is returned. A path with neither a row nor a file gives null.
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }
}

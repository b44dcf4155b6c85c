/*
 * Small file helpers that append a line of text, copy one file onto another through NIO channels,
 * and delete the local file that a Uri path points to.
 */
package com.norrilor.lib.utils;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件实用类
 */
public class FileUtils {

    /**
     * 在文件末尾追加一行
     */
    public static void writeMessage(File file, String message) throws IOException {
        // Append mode writes after the existing content instead of truncating it, and the finally
        // block closes the writer even when a write throws.
        FileWriter writer = new FileWriter(file, true);
        try {
            writer.write(message);
            writer.write("\n");
        } finally {
            writer.close();
        }
    }

    /**
     * 用文件通道复制文件，目标文件已存在时被覆盖
     */
    public static void copyFileByChannels(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            // If opening dest throws, inputChannel is already set, so the finally block still
            // closes it.
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            long size = inputChannel.size();
            long position = 0;
            // transferTo may copy fewer bytes than asked, so it is repeated until all are copied.
            while (position < size) {
                position += inputChannel.transferTo(position, size - position, outputChannel);
            }
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    /**
     * 删除file://地址所指的本地文件，成功时返回true
     */
    public static boolean deleteLocalFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        // A missing file gives false, and delete is only tried when the file exists.
        return file.exists() && file.delete();
    }
}

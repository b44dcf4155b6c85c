/*
 * Finds which of the requested runtime permissions are not yet granted and, on Android 6.0 and
 * later, asks for them, optionally after showing explanatory dialogs one after another. The
 * dialogs go into a static queue shared by every call. showDialog takes one dialog, shows it, and
 * its dismissal triggers the next, so the system request is made only after the last dialog
 * closes. Dialogs left in the queue from an earlier call are shown before those passed in later.
 */
package com.norrilor.lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Application Level Authority
 * android 6.0 application authority need user to grant.
 */
public class PermissionUtils {
    private static Queue<Dialog> dialogQueue = new LinkedList<>();

    /**
     * 检查并申请权限
     *
     * @param activity    Activity
     * @param permissions 权限数组
     * @param request     回调码
     * @param dialogs     提示权限Dialog数组
     */
    public static void checkAndRequestPermission(final Activity activity,
                                                 final String[] permissions,
                                                 final int request,
                                                 final Dialog[] dialogs) {
        ArrayList<String> unauthorizedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permissions[i]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                unauthorizedPermissions.add(permissions[i]);
            }
        }
        // When everything is already granted, or the API level is below 23, nothing is shown or
        // requested.
        if (!unauthorizedPermissions.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 申请没有授权的
            String[] unauthorizedPermissionArray = new String[unauthorizedPermissions.size()];
            unauthorizedPermissions.toArray(unauthorizedPermissionArray);
            // Dialogs are queued only when a request is actually needed.
            if (isShowDialog(dialogs)) {
                showDialog(activity, unauthorizedPermissionArray, request);
            } else {
                ActivityCompat.requestPermissions(activity, unauthorizedPermissionArray, request);
            }
        }
    }

    /**
     * 将Dialog加入队列，返回是否有需要显示的Dialog
     */
    private static boolean isShowDialog(final Dialog[] dialogs) {
        if (null == dialogs || dialogs.length == 0) return false;

        for (Dialog dialog : dialogs) { // 添加权限提示Dialog
            dialogQueue.offer(dialog);
        }
        // Any non-empty array makes this true, because its dialogs were just queued.
        return dialogQueue.size() > 0;
    }

    /**
     * 依次显示提示Dialog，全部关闭后申请权限
     */
    private static void showDialog(final Activity activity,
                                   final String[] permissions,
                                   final int request) {
        // End of the chain, reached once every queued dialog has been dismissed.
        if (dialogQueue.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions, request);
            return;
        }
        Dialog dialog = dialogQueue.poll();
        // The listener is attached before show, so closing this dialog continues the chain with
        // the same permissions and request code.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showDialog(activity, permissions, request);
            }
        });
        dialog.show();
    }
}

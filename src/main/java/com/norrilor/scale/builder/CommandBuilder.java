/*
 * Defines the one-byte command heads and the getBytes contract. Every shown builder returns an
 * array that starts with its head, followed by any payload bytes. Heads of 0x82 and above exceed
 * the signed byte range, so they are carried as negative bytes.
 */
package com.norrilor.scale.builder;

public interface CommandBuilder {
    //历史纪录
    final static int Head_History = 0x73;
    //同步时间
    final static int Head_TimeSync = 0x72;
    //时间查询
    final static int Head_TimeInquiry = 0x76;
    //删除记录
    final static int Head_DeleteRecord = 0x78;
    //单位模式设置
    final static int Head_UnitMode = 0x82;
    //用户设置
    final static int Head_UserProfile = 0x83;
    //设置当前用户
    final static int Head_SetCurrUser = 0x84;
    //获取当前用户
    final static int Head_GetUser = 0x85;
    //删除所有
    final static int Head_DeleteAll = 0x86;
    //删除用户
    final static int Head_DeleteUser = 0x87;
    //最小储存体重
    final static int Head_MinStorageWeight = 0x88;
    //询问开启用户状态
    final static int Head_AskUserStatus = 0x89;

    byte[] getBytes();
}

/*
 * Holds shared app-wide strings: status tags passed to the toast helper, storage keys, and the
 * external-storage folders for the app's files and logs.
 */
package com.fenvero.gnsmrz;

import android.os.Environment;

/**
 * App常量
 */
public final class AppConstants {
    public static String successStatus = "SUCCESS";//成功状态
    public static String errorStatus = "ERROR";//失败状态
    public static String infoStatus = "INFO";//提示信息
    public static String warnStatus="WARN";//警告提示信息
    public static String normalStatus = "NORMAL";//正常状态
    public static String normalIconStatus = "NORMAL_ICON";//Icon状态

    public static String cardInfoKey = "wzj_cardInfo";//卡片信息key
    public static String passwordKey="wzj_password";//密码key
    public static String readIdCardInfoKey="readidcardinfoforandroid";//身份证读取信息key
    public static String channelKey="channel";//渠道key

    /**
     * Computed once when the class loads; the update download saves its package file into this
     * folder.
     */
    public static String appDirectory= Environment.getExternalStorageDirectory().getPath()+"/金陵网证/";//App目录
    public static String logDirectory=Environment.getExternalStorageDirectory().getPath()+"/金陵网证/log/";//日志目录

}

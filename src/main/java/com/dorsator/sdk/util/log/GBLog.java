package com.dorsator.sdk.util.log;

/**
 * The SDK's log. Silent until init(true, tag); then each line goes through LogPrint under that
 * tag, starting with the caller's own tag.
 */
public class GBLog {

    private static final Printer printer = new LogPrint();
    private static boolean isLog = false;
    private static String mTag = "GBSDK";

    public static void init(boolean isLog, String tag) {
        GBLog.isLog = isLog;
        mTag = tag;
    }

    public static void d(String tag, String msg) {
        if (isLog) {
            printer.d(mTag, tag.trim() + " " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            printer.e(mTag, tag.trim() + " " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLog) {
            printer.i(mTag, tag.trim() + " " + msg);
        }
    }
}

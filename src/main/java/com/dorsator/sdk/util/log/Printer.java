package com.dorsator.sdk.util.log;

/**
 * One output of GBLog: each method prints at its level under the given tag.
 */
public interface Printer {

    void clear();

    void d(String tag, String string);

    void e(String tag, String string);

    void e(String tag, String string, Throwable throwable);

    void i(String tag, String string);

    void json(String tag, String string);

    void v(String tag, String string);

    void w(String tag, String string);

    void wtf(String tag, Object... objects);

    void xml(String string);
}

/*
 * Implements Printer by handing each message to a new log-text object of the matching level, built
 * with the tag and given the text through setup. json is logged at info level unchanged, and
 * clear, wtf and xml do nothing.
 */
package com.dorsator.sdk.util.log;

import com.dorsator.sdk.util.log.logtext.DebugLogText;
import com.dorsator.sdk.util.log.logtext.ErrorLogText;
import com.dorsator.sdk.util.log.logtext.InfoLogText;
import com.dorsator.sdk.util.log.logtext.VerboseLogText;
import com.dorsator.sdk.util.log.logtext.WarnLogText;

public class LogPrint implements Printer {

    @Override
    public void clear() {
    }

    @Override
    public void d(String tag, String string) {
        new DebugLogText(tag).setup(string);
    }

    @Override
    public void e(String tag, String string) {
        new ErrorLogText(tag).setup(string);
    }

    @Override
    public void e(String tag, String string, Throwable throwable) {
        // The throwable's message is appended with no separator: "failed" and "timeout" give
        // "failedtimeout", and a null message adds "null".
        new ErrorLogText(tag).setup(string + throwable.getMessage());
    }

    @Override
    public void i(String tag, String string) {
        new InfoLogText(tag).setup(string);
    }

    @Override
    public void json(String tag, String string) {
        new InfoLogText(tag).setup(string);
    }

    @Override
    public void v(String tag, String string) {
        new VerboseLogText(tag).setup(string);
    }

    @Override
    public void w(String tag, String string) {
        new WarnLogText(tag).setup(string);
    }

    @Override
    public void wtf(String tag, Object... objects) {

    }

    @Override
    public void xml(String string) {
    }
}

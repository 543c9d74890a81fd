/*
 * Calls a page's JavaScript function that the bridge stored by number in window._gbcb. apply turns
 * each argument into a JavaScript literal and builds a javascript: URL that calls the entry only
 * if it still exists. It loads that URL on the main thread, posting to the view when called from
 * another thread.
 */
package com.dorsator.sdk.ui.webview.jsjava;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A JavaScript function handed to a bridge method: apply(...) calls it in the page by its id in window._gbcb.
 */
public class JsCallback {
    /**
     * A weak reference, so a held callback does not keep the WebView alive; apply throws once the
     * view has been collected.
     */
    private WeakReference<WebView> mWebViewRef;
    private int mId;

    public JsCallback(WebView view, int id) {
        mWebViewRef = new WeakReference<WebView>(view);
        mId = id;
    }

    public void apply(Object... args) throws JsCallbackException {
        final WebView view = mWebViewRef.get();
        if (view == null) {
            throw new JsCallbackException("the WebView of callback " + mId + " is gone");
        }
        StringBuilder js = new StringBuilder("javascript:window._gbcb&&_gbcb[" + mId + "]&&_gbcb[" + mId + "](");
        for (int i = 0; i < args.length; i++) {
            // Strings are quoted as JavaScript literals, and other values are written as their
            // text; for example, apply("a", 2) on id 3 builds _gbcb[3]("a",2), and null becomes
            // null.
            Object arg = JSONObject.wrap(args[i]);
            js.append(i > 0 ? "," : "").append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        // loadUrl decodes %xx in javascript: urls
        final String url = js.append(")").toString().replace("%", "\\u0025");
        // WebView calls must run on the main thread, so other threads post the load to the view.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.loadUrl(url);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(url);
                }
            });
        }
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String message) {
            super(message);
        }
    }
}

/*
 * Keeps one process-wide, lazily created list of listeners that are told to remove their views.
 * Callers register and unregister listeners, and removeView posts a task that calls every
 * registered listener's removeView, from the last registered to the first. After release empties
 * and drops the list, registerDataSynListener or removeView creates a new empty list, so the
 * manager stays usable.
 */
package com.dorsator.sdk.util.synlistener;

import android.os.Handler;

import java.util.LinkedList;

public class GBFuncSynManager {

    public interface GBFuncSynListener {
        /**
         * 移除界面时执行
         */
        void removeView();
    }

    /**
     * Keeps insertion order, and registration skips duplicates, so each listener appears at most
     * once; release sets it to null.
     */
    private LinkedList<GBFuncSynListener> autoListeners = new LinkedList<GBFuncSynListener>();
    private static GBFuncSynManager mInstance = null;

    /**
     * 返回管理实例
     */
    public static GBFuncSynManager getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (GBFuncSynManager.class) {
                if (mInstance == null) {
                    mInstance = new GBFuncSynManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 注册监听器
     */
    public void registerDataSynListener(GBFuncSynListener listener) {
        if (autoListeners == null) {
            autoListeners = new LinkedList<GBFuncSynListener>();
        }
        // contains compares with equals, so registering the same listener twice leaves a single
        // entry.
        if (!autoListeners.contains(listener)) {
            autoListeners.add(listener);
        }
    }

    public void release() {
        if (autoListeners != null) {
            autoListeners.clear();
            autoListeners = null;
        }
    }

    /**
     * 通知所有监听器移除界面（倒序遍历）
     */
    public void removeView() {
        if (autoListeners == null) {
            autoListeners = new LinkedList<GBFuncSynListener>();
        }
        // new Handler() binds to the calling thread's Looper, so removeView must be called on a
        // thread that has one; the listeners run later on that thread, not inside this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // release() may have run since the post: then there is nobody to notify.
                if (autoListeners == null) {
                    return;
                }
                // Walking backwards keeps the index valid if a listener unregisters itself: with
                // [A,B,C], C runs first, and if it removes itself the list becomes [A,B] and i=1
                // still points at B.
                for (int i = autoListeners.size() - 1; i >= 0; i--) {
                    GBFuncSynListener listener = autoListeners.get(i);
                    listener.removeView();
                }
            }
        });

    }

    /**
     * 取消监听器
     */
    public void unRegisterDataSynListener(GBFuncSynListener listener) {
        if (autoListeners != null) {
            if (autoListeners.contains(listener)) {
                // Unregistering a listener that was never registered, or calling this after
                // release, does nothing.
                autoListeners.remove(listener);
            }
        }
    }
}

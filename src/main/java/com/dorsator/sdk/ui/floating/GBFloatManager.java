package com.dorsator.sdk.ui.floating;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorsator.sdk.model.GBButtonModel;
import com.dorsator.sdk.model.GBPlatformModel;
import com.dorsator.sdk.ui.login.GBLoginManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide holder that downloads every button icon and builds the menu only once all of them
 * have arrived.
 */
public class GBFloatManager {

    private static GBFloatManager mInstance;
    private Activity mContext;
    private int mX;
    private int mY;
    private List<GBButtonModel> mList;
    private Map<String, Drawable> mDrawableMap;
    private GBPlatformModel gbPlatformModel;
    private boolean isReady = false;
    private boolean isShow = false;
    public boolean isShowFloatingButton;

    public static GBFloatManager getInstance() {
        if (mInstance == null) {
            synchronized(GBLoginManager.class){
                if(mInstance == null){
                    mInstance = new GBFloatManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Starts one download thread per button. mDrawableMap is recreated here, so calling init
     * again drops icons collected so far. With an empty button list no download starts, updateUI
     * is never reached, and show(x, y) only records the request.
     */
    public void init(final Activity context, GBPlatformModel model) {
        gbPlatformModel = model;
        mContext = context;
        mList = model.buttonslist;
        mDrawableMap = new HashMap<>();
        for (int i = 0; i < mList.size(); i ++) {
            GBButtonModel buttonModel = mList.get(i);
            downLoad(buttonModel.iconUrl, buttonModel.key);
        }
    }

    /**
     * x and y are in dp and are converted to px only when the button is actually shown. While
     * icons are still loading, only the request is stored, and updateUI replays it.
     */
    public void show(int x, int y) {
        isShowFloatingButton = true;
        isShow = true;
        mX = x;
        mY = y;
        if (isReady) {
            isShow = false;
            int dx = GBFloatMenu.dip2px(mContext, x);
            int dy = GBFloatMenu.dip2px(mContext, y);
            remindInfo(gbPlatformModel.isNew);
            GBFloatMenu.getInstance().showFloatView(dx,dy);
        }
    }

    public void show() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GBFloatMenu.getInstance().showFloatView();
            }
        });
    }

    /**
     * Acts only while the button has been requested through show(x, y) and not since hidden
     * through hide().
     */
    public void insideShow() {
        if (isShowFloatingButton) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GBFloatMenu.getInstance().showFloatView();
                }
            });
        }
    }

    public void hide() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GBFloatMenu.getInstance().hideFloatView();
                isShowFloatingButton = false;
            }
        });
    }


    public void insideHide() {
        if (isShowFloatingButton) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GBFloatMenu.getInstance().hideFloatView();
                }
            });
        }
    }

    /**
     * With isCheck true the model is rechecked and the badge can only be turned on. With false the
     * stored isNew is applied directly, so the badge can also be turned off.
     */
    public void remindInfo(boolean isCheck) {
        if (isCheck) {
            gbPlatformModel.checkHasNew();
            if (gbPlatformModel.isNew) {
                ((GBFloatButton)GBFloatMenu.getInstance().mRelativeLayout).remindInfo(gbPlatformModel.isNew, true);
            }
        } else {
            ((GBFloatButton)GBFloatMenu.getInstance().mRelativeLayout).remindInfo(gbPlatformModel.isNew, true);
        }

    }
    private void downLoad(String urlString, String buttonKey) {
        GBTmpThread thread = new GBTmpThread() {
            @Override
            public void run() {
                // url and key are this thread's own fields, set below
                Bitmap pngBM = null;
                try (InputStream in = url.openConnection().getInputStream()) {
                    pngBM = BitmapFactory.decodeStream(in);//转换为bitmap类型
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On IOException the bitmap stays null and an entry is still stored, so the count
                // below still reaches the list size. The icons arrive on their own threads: the
                // put and the count are one step, so only the last one builds the menu.
                Drawable drawable = new BitmapDrawable(pngBM);
                synchronized (GBFloatManager.this) {
                    mDrawableMap.put(key, drawable);
                    if (mDrawableMap.size() == mList.size()) {
                        updateUI();
                    }
                }
            }
        };
        thread.setUrlString(urlString);
        thread.setKey(buttonKey);
        new Thread(thread).start();

    }

    /**
     * Window views are added on the UI thread. isReady is set only after the items exist, and the
     * button, hidden by initUI, is shown again while the game wants it shown.
     */
    private void updateUI() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GBFloatMenu.getInstance().initUI(mContext, mX, mY);
                GBFloatMenu.getInstance().addItems(mList, mDrawableMap);
                isReady = true;
                if (isShowFloatingButton) {
                    show(mX, mY);
                }
            }
        });
    }
}

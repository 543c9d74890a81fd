/*
 * Keeps one process-wide floating button in its own application panel window and, beside it, one
 * 40dp window per menu entry. initUI must run first to create or re-place the button window and
 * attach its touch handling; addItems then builds the item windows, which stay hidden until a tap
 * opens the menu. A drag moves the button and, on release, snaps it to the nearer side edge,
 * recording that side in mOrientation so the items open toward the screen interior. While the menu
 * is closed a 4-second timer swaps the button to a blurred background, and a drag or opening the
 * menu restores it. Reminder marks on the button and on the items follow the isNew flags of the
 * button models.
 */
package com.dorsator.sdk.ui.floating;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.R;
import com.dorsator.sdk.model.GBButtonModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.webview.WebViewManager;
import com.dorsator.sdk.ui.webview.WebViewTipsManager;
import com.dorsator.sdk.util.GBSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GBFloatMenu {
    /**
     * Duration in milliseconds, passed to hideMenu when a tap toggles the menu and given to
     * animators.
     */
    private int animateDuration = 200;
    /**
     * Gap in raw pixels, not dp, between neighbouring windows; it is added to 40dp sizes that are
     * already converted to pixels.
     */
    private int fabSpacing = 20;
    private WindowManager.LayoutParams windowParams;
    private WindowManager mWindowManager;// 窗口管理者
    public RelativeLayout mRelativeLayout;// 窗口对象
    private int mOrientation;//1、左 2、右
    /**
     * True while the item windows are open; the button's touch handler ignores down and move
     * events while it is set.
     */
    private boolean mIsMenuShow;
    private Activity mActivity;
    private Handler handler;
    private Runnable runnable;
    /**
     * Tells initUI whether the button window is already attached, choosing updateViewLayout over
     * addView; removeFloatView clears it.
     */
    private boolean isLoad = false;
    private List<GBButtonModel> mList;

    Boolean _isSelfHalfHidden;

    /**
     * Item windows in the same order as mList, so an index into one is valid in the other.
     */
    List<RelativeLayout> items;

    private static GBFloatMenu mInstance;

    /**
     * Creates the instance lazily without locking, so it is only certain to be unique when first
     * called from a single thread.
     */
    public static GBFloatMenu getInstance() {
        if (mInstance == null) {
            mInstance = new GBFloatMenu();
        }
        return mInstance;
    }

    /**
     * Reuses the existing button view and window params when present, so a repeat call
     * re-positions the same window. x and y go straight into the window params as pixels from the
     * top-left corner. The button ends up GONE until a showFloatView call makes it visible.
     */
    public void initUI(Activity activity, int x, int y) {
        mActivity = activity;
        // 1. 拿到WindowManager
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);


        // 2. 创建悬浮按钮
        if (mRelativeLayout == null) {
            mRelativeLayout = new GBFloatButton(activity);
        }
        Resources resources = mActivity.getResources();
        Drawable float_btn = resources.getDrawable(R.drawable.gb_float_btn);
        mRelativeLayout.setBackground(float_btn);

        // 3. 初始化布局的位置参数 并且把你布局改造成可以拖动的
        if (windowParams == null) {
            windowParams = new WindowManager.LayoutParams();
        }
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        windowParams.width = dip2px(mActivity, 40);
        windowParams.height = dip2px(mActivity, 40);
        windowParams.x = x;
        windowParams.y = y;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;// 基于左上角来了
        windowParams.format = PixelFormat.TRANSLUCENT;// 透明
        // 4. 添加显示 到 窗体上
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        mRelativeLayout.setVisibility(View.VISIBLE);
        // Adding a view that is already attached to the window manager throws, hence the switch on
        // isLoad.
        if (isLoad) {
            mWindowManager.updateViewLayout(mRelativeLayout, windowParams);
        } else {
            mWindowManager.addView(mRelativeLayout, windowParams);
        }
        // Picks the opening side from the starting x before any drag has snapped the button to an
        // edge.
        setLocalOrientation(x);

        mRelativeLayout.setVisibility(View.GONE);


        // 5. 处理浮动窗体的触摸事件 按下、抬起、移动
        mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

            // State kept across one gesture: the finger's position inside the view at press, the
            // window position at the gesture's start, and the last step applied.
            float downX = 0;
            float downY = 0;

            float up_DX;
            float up_DY;

            float move_DX;
            float move_DY;

            int tag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                float x = event.getX();// 相对自己这个View左上角的x、y
                float y = event.getY();

                int rawX = (int)event.getRawX();// 相对手机屏幕左上角的x、y
                int rawY = (int)event.getRawY();


                // tag stays 0 until a move happens and is reset only after a snap, so the start
                // position is sampled on every event before the first move and then held.
                if (tag == 0) {
                    up_DX = windowParams.x;
                    up_DY = windowParams.y;
                }

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (mIsMenuShow) {
                            return false;
                        }
                        downX = x;
                        downY = y;

                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (mIsMenuShow) {
                            return false;
                        }
                        // The local finger offset is cut to an int and divided by 3, which damps
                        // each step: an offset of 10.7px moves the window by 3px. Because the view
                        // travels with the window, the offset is measured against the point first
                        // pressed.
                        move_DX = (int) (x - downX) / 3;
                        move_DY = (int) (y - downY) / 3;

                        windowParams.x += move_DX;
                        windowParams.y += move_DY;

                        mWindowManager.updateViewLayout(mRelativeLayout, windowParams);

                        removeHandler();

                        tag = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        int disX = windowParams.x;
                        int disY = windowParams.y;
                        // Movement of at most 20px on each axis from the gesture's start counts as
                        // a tap and toggles the menu; a larger move snaps the button to an edge.
                        if (Math.abs(up_DX- disX) <= 20 && Math.abs(up_DY - disY) <= 20) {// 如果是点击事件，不应该处理拖动的逻辑，应该是让他可以执行单击事件
                            onFloatViewClick();
                        } else {
                            if (mIsMenuShow) {
                                return false;
                            }
                            // Resetting tag lets the next gesture sample a fresh start position.
                            // The raw finger x, not the window x, picks the side: on a 1080px wide
                            // screen a release at 540 snaps left and one at 541 snaps right.
                            tag = 0;
                            // 自动贴边 0~屏幕宽度
                            if (rawX <= screenWidth/2) {
                                windowParams.x = 0;
                                mOrientation = 1;
                            } else {
                                windowParams.x = screenWidth;
                                mOrientation = 2;
                            }

                            mWindowManager.updateViewLayout(mRelativeLayout, windowParams);

                            // Restarts the blur timer now that the drag is over.
                            changeDrawable();
                        }
                        break;
                }

                return true;
            }
        });

        isLoad = true;

    }

    /**
     * isShown is false for a GONE or detached view, so a second call does nothing. The menu is
     * closed first so that item windows do not stay on screen without the button.
     */
    protected void hideFloatView() {

        if (mWindowManager != null && mRelativeLayout != null) {
            if (mRelativeLayout.isShown()) {
                hideMenu(0);
                mRelativeLayout.setVisibility(View.GONE);
            }

        }
    }

    protected void showFloatView() {
        if (mWindowManager != null && mRelativeLayout != null) {
            if (!mRelativeLayout.isShown()) {
                mRelativeLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * x and y are in pixels. After making the button visible it starts the blur timer, then hides
     * everything again if the tips web view is open; the position stays stored for a later
     * showFloatView().
     */
    protected void showFloatView(int x, int y) {
        if (mWindowManager == null || mRelativeLayout == null) {
            return;
        }
        windowParams.x = x;
        windowParams.y = y;
        if (!mRelativeLayout.isShown()) {
            mRelativeLayout.setVisibility(View.VISIBLE);
        }
        mWindowManager.updateViewLayout(mRelativeLayout, windowParams);
        changeDrawable();
        if (WebViewTipsManager.isShowWebView) {
            hideFloatView();
        }
    }

    /**
     * After removal both fields are null, so showFloatView and hideFloatView do nothing until
     * initUI runs again, which adds a new button window. The item windows go too, and a pending
     * blur is cancelled.
     */
    protected void removeFloatView() {
        if (mWindowManager != null && mRelativeLayout != null) {
            removeHandler();
            mWindowManager.removeViewImmediate(mRelativeLayout);
            if (items != null) {
                removeItems();
            }
            mRelativeLayout = null;
            mWindowManager = null;
            isLoad = false;
        }
    }


    protected void onFloatViewClick() {

        // 判断menu是否打开
        if (mIsMenuShow) {
            hideMenu(animateDuration);
        } else {
            showMenu();
        }

    }

    /**
     * With the menu open, it clears the main button's marks and puts a dot on each new item,
     * leaving the marks of other items as they are. With the menu closed, it recomputes the
     * platform model's isNew and shows or clears the main badge by that flag.
     */
    private void refleshRemind() {
        if (mIsMenuShow) {
            ((GBFloatButton)(mRelativeLayout)).remindInfo(false, false);
            for (int i = 0; i < mList.size(); i++) {
                GBButtonModel model = mList.get(i);
                GBFloatButton item = (GBFloatButton) items.get(i);
                if (model.isNew) {
                    item.remindInfo(true, false);
                }
            }
        } else {
            GameModel.getInstance().platformModel.checkHasNew();
            ((GBFloatButton)(mRelativeLayout)).remindInfo(GameModel.getInstance().platformModel.isNew, true);
        }
    }
    /**
     * Returns the system status bar height in pixels, or 0 when the platform has no such dimension
     * resource.
     */
    private int getStateBarHeight() {
        // 状态栏高度
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Each item is placed by accumulating 40dp plus fabSpacing; at density 2 that is 100px for the
     * first item and 200px for the second. With gravity RIGHT, x counts from the right screen
     * edge, so on the right side the offsets are used as they are, while on the left they are
     * added to the button's x. All items share the button's y.
     */
    private void showMenu() {

        mIsMenuShow = true;
        int scale = 0;
        RelativeLayout view;
        for (int i = 0; i < items.size(); i++) {
            GBButtonModel model = mList.get(i);
            view = items.get(i);
            view.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            if (mOrientation == 2) {
                layoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
            } else if (mOrientation == 1) {
                layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
            }
            layoutParams.width = dip2px(mActivity, 40);
            layoutParams.height = dip2px(mActivity, 40);
            scale += dip2px(mActivity, 40) + fabSpacing;
            layoutParams.y = windowParams.y;
            if (mOrientation == 2) {
                layoutParams.x = scale;
            } else {
                layoutParams.x = windowParams.x + (scale);
            }
            // ABSOLUTE为像素值; the animation is configured but never started
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -80,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -80);
            animation.setDuration(animateDuration);
            animation.setFillBefore(true);

            // Only this call applies the new gravity and position; changing layoutParams alone
            // does not move the window.
            mWindowManager.updateViewLayout(view, layoutParams);
        }

        // Reminder marks are refreshed after all items are placed. The blur timer is cancelled so
        // the button stays sharp while the menu is open.
        refleshRemind();

        removeHandler();
    }

    /**
     * Needs initUI to have run, since it uses mWindowManager, mActivity and the button's y. A key
     * missing from drawableMap leaves that item with no background. The index is stored as a
     * string tag and parsed back on click, so each item knows its row in mList.
     */
    public void addItems(List<GBButtonModel> list, Map<String, Drawable> drawableMap) {

        if (items == null) {
            items = new ArrayList<>();
        } else {
            // A rebuilt menu replaces the item windows of the last one.
            removeItems();
        }
        mList = list;
        for (int i = 0; i < list.size(); i++) {
            final GBButtonModel model = list.get(i);
            Drawable drawable = drawableMap.get(model.key);

            final RelativeLayout item = new GBFloatButton(mActivity);
            item.setBackground(drawable);

            item.setTag(i + "");

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            params.width = dip2px(mActivity, 40);
            params.height = dip2px(mActivity, 40);
            params.gravity = Gravity.TOP | Gravity.LEFT;// 基于左上角来了
            params.format = PixelFormat.TRANSLUCENT;// 透明
            // Starting slots use the same spacing as showMenu on the left side: item i sits i+1
            // widths plus gaps to the right of x 0.
            int scale = (params.width + fabSpacing) * (i + 1);
            params.x = scale;
            params.y = windowParams.y;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the item's content page first, then clears its new flag; gbsdkListener
                    // lets the web view report new content back to refleshRemind.
                    WebViewManager.getInstance().loadWithUrl(mActivity, model.contentUrl, gbsdkListener);

                    int index = Integer.parseInt((String) view.getTag());
                    onMenuItemClick(index);
                }
            });
            mWindowManager.addView(item, params);
            // The item is hidden right after it is attached, so showMenu only has to change its
            // visibility and layout.
            item.setVisibility(View.GONE);

            items.add(item);
        }
    }

    /**
     * Removes the item windows from the window manager and empties the list.
     */
    private void removeItems() {
        for (RelativeLayout item : items) {
            mWindowManager.removeViewImmediate(item);
        }
        items.clear();
    }

    /**
     * Sets the shared duration on the animator and starts it.
     */
    private void viewAnimate(Object view, ObjectAnimator objectAnimator) {
        objectAnimator.setDuration(animateDuration);
        objectAnimator.start();
    }

    /**
     * Marks the menu closed at once, so touches reach the button again. It then resets each item's
     * gravity, size and y in its params without pushing them to the window manager; showMenu
     * pushes them on the next open. The hiding itself is posted to a Handler on the calling
     * thread's looper.
     */
    private void hideMenu(int startDelay) {

        mIsMenuShow = false;
        RelativeLayout view;
        WindowManager.LayoutParams lp;
        for (int i = 0; i < items.size(); i++) {
            view = items.get(i);
            lp = (WindowManager.LayoutParams) view.getLayoutParams();
            if (mOrientation == 2) {
                lp.gravity = Gravity.TOP|Gravity.RIGHT;
            } else if (mOrientation == 1) {
                lp.gravity = Gravity.TOP|Gravity.LEFT;
            }
            lp.width = dip2px(mActivity, 40);
            lp.height = dip2px(mActivity, 40);

            lp.y = windowParams.y;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the items are hidden, reminders switch back to the main badge and the blur
                // timer starts.
                for (int i = 0; i < items.size(); i++) {
                    View view = items.get(i);
                    view.setVisibility(View.GONE);
                }

                refleshRemind();

                changeDrawable();
            }
        }, 0);
    }

    /**
     * The runnable is created once and shared, so removeCallbacks in removeHandler cancels every
     * pending post. It checks mIsMenuShow again when it fires, so opening the menu within the
     * 4000ms keeps the normal background.
     */
    private void changeDrawable() {
        if (mIsMenuShow) {
            mRelativeLayout.setBackground(mActivity.getResources().getDrawable(R.drawable.gb_float_btn));
        } else {
            if (handler == null) {
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (! mIsMenuShow) {
                            mRelativeLayout.setBackground(mActivity.getResources().getDrawable(R.drawable.gb_float_btn_blur));
                        }
                    }
                };
            }
            handler.postDelayed(runnable, 4000);
        }
    }

    /**
     * Called on a drag, when the menu opens and on removal. It puts back the normal background and
     * cancels any pending blur, and it requires mRelativeLayout and mActivity to be set.
     */
    private void removeHandler() {
        if (mRelativeLayout.getBackground() != mActivity.getResources().getDrawable(R.drawable.gb_float_btn)) {
            mRelativeLayout.setBackground(mActivity.getResources().getDrawable(R.drawable.gb_float_btn));
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Clears the item's new flag, stores its time under its key in shared preferences and hides
     * the item's marks; the main badge is refreshed when the menu closes.
     */
    public void onMenuItemClick(int position) {
        GBFloatButton button = (GBFloatButton)items.get(position);
        GBButtonModel model = mList.get(position);
        model.isNew = false;
        GBSharedPreferences.saveMenuTimeStamp(mActivity, model.key, model.time);
        button.remindInfo(false, false);
    }

    /**
     * Only a report of new content triggers a refresh; a false isNew leaves the marks as they are.
     */
    private GBSDKListener gbsdkListener = new GBSDKListener() {
        @Override
        public void message(boolean isNew) {
            super.message(isNew);
            if (isNew) {
                refleshRemind();
            }
        }
    };

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 3dp gives 8.25
     * + 0.5, so 8px, and 40dp gives exactly 110px.
     */
    public static int dip2px(Context context , float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 110px at density 2.75 gives 40dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses the same half-screen rule as the drag snap: 1 opens the items to the right of a
     * left-side button, and 2 lays them out from the right edge.
     */
    private void setLocalOrientation(int x) {
        if (x <= mActivity.getResources().getDisplayMetrics().widthPixels / 2) {
            mOrientation = 1;
        } else {
            mOrientation = 2;
        }
    }

}

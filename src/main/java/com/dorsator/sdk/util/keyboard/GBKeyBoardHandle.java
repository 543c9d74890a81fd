package com.dorsator.sdk.util.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class GBKeyBoardHandle {

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public static void hidenKeyboard(Activity context){
        InputMethodManager manager = ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (context.getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public static void initKeyboardEvent(final Activity context, View view){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (context.getCurrentFocus() != null
                            && context.getCurrentFocus().getWindowToken() != null) {
                        hidenKeyboard(context);
                    }
                }
                // Returning false lets the touch continue to the view's own handling.
                return false;
            }
        });
    }

    /**
     *
     * 自动滚动控件
     *
     * @param root :监听root
     * @param focusView:需要获得焦点移动的view
     *
     * */
    public void autoScrollView(final View root, final View focusView) {

        // The listener is never removed, so each call adds another one; each scrolls from its own
        // root's current scroll, so none adds to another's.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                int scrollToPosition;

                // Differences of 150 px or less count as no keyboard, and the scroll resets to 0.
                if (heightDifference > 150) {
                    int[] location = new int[2];
                    focusView.getLocationInWindow(location);
                    // Example: the view top is 900, its height is 100 and r.bottom is 800, so the
                    // difference is 200 and the scroll grows by 210. The location already includes
                    // the root's scrolling, so the value grows from it, and a negative difference
                    // scrolls back down.
                    int difference = location[1] + focusView.getHeight() - r.bottom;
                    scrollToPosition = root.getScrollY() + difference + 10;
                } else{
                    scrollToPosition = 0;
                }
                root.scrollTo(0, scrollToPosition);
            }
        });
    }
}

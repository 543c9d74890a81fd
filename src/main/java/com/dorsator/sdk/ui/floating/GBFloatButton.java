/*
 * Builds a floating-button view that can carry one of two reminder marks in its top-right corner:
 * a 16dp round badge with the text "1", or a smaller 8dp dot inset 3dp from the top and right
 * edges. Each constructor stores the context and calls init, which adds both marks hidden.
 * remindInfo then reveals the badge for the main button or the dot for a menu item, and hides both
 * when asked to clear.
 */
package com.dorsator.sdk.ui.floating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsator.sdk.R;

public class GBFloatButton extends RelativeLayout {

    private Context mContext;
    ImageView imageView;
    TextView textView;

    public GBFloatButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GBFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public GBFloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Both marks use the same rounded drawable and ALIGN_PARENT_RIGHT; the dot's margins keep it
     * off the corner, while the badge sits flush against it.
     */
    private void init() {
        textView = new TextView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = GBFloatMenu.dip2px(mContext, 16);
        params.height = GBFloatMenu.dip2px(mContext, 16);
        params.addRule(ALIGN_PARENT_RIGHT);
        textView.setBackground(mContext.getResources().getDrawable(R.drawable.gb_remind_icon_rounded));
        textView.setText("1");
        textView.setTextColor(Color.WHITE);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        textView.setTextSize(10);
        addView(textView, params);
        textView.setVisibility(View.GONE);

        imageView = new ImageView(mContext);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotParams.width = GBFloatMenu.dip2px(mContext, 8);
        dotParams.height = GBFloatMenu.dip2px(mContext, 8);
        dotParams.addRule(ALIGN_PARENT_RIGHT);
        dotParams.setMargins(0, GBFloatMenu.dip2px(mContext, 3), GBFloatMenu.dip2px(mContext, 3), 0);
        addView(imageView, dotParams);
        imageView.setBackground(mContext.getResources().getDrawable(R.drawable.gb_remind_icon_rounded));
        imageView.setVisibility(View.GONE);

    }

    /**
     * Showing one mark never hides the other, so switching a view between main and item use needs
     * a call with isShow false first; a false isShow always hides both marks.
     */
    public void remindInfo(boolean isShow, boolean isMain) {
        if(isShow) {
            if (isMain) {
                textView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
    }

}

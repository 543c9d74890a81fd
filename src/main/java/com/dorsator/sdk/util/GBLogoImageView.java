package com.dorsator.sdk.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorsator.sdk.model.GameModel;

public class GBLogoImageView extends ImageView {
    public GBLogoImageView(Context context) {
        super(context);
        hiddenImageView();
    }

    public GBLogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hiddenImageView();
    }

    public GBLogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hiddenImageView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GBLogoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        hiddenImageView();
    }

    /**
     * Any value other than 1 leaves the visibility as it was.
     */
    private void hiddenImageView(){
        if (GameModel.getInstance().configModel.copyrightIssue == 1) {
            setVisibility(View.INVISIBLE);
        }
    }
}

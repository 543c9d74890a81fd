/*
 * Shows a centered loading dialog with a spinning image, either as a dialog the caller owns or as
 * one shared dialog held in static state. The one-argument showWaitDialog builds the shared dialog
 * once and shows it again on later calls, closeDialog() dismisses and clears it, and the timed
 * overload waits before showing it. The isClose flag links the last two: closeDialog() sets it,
 * the timed overload clears it, and the delayed show runs only if no close came in between.
 */
package com.dorsator.sdk.util.dialogloading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorsator.sdk.R;

public class GBDialogLoading {

    /**
     * Shared dialog used by the one-argument showWaitDialog; null until built, and reset by
     * closeDialog() or a back-key cancel.
     */
    public static Dialog finalDialog;

    /**
     * Set by closeDialog() so a pending delayed show skips itself; cleared again by each call to
     * the timed showWaitDialog.
     */
    public static boolean isClose = false;

    public static void closeDialog(){
        isClose = true;
        // A built but hidden dialog is neither dismissed nor cleared here, so the next show call
        // reuses it.
        if(finalDialog != null && finalDialog.isShowing()){
            finalDialog.dismiss();
            finalDialog = null;
        }
    }

    /**
     * Closes a dialog returned by the three-argument showWaitDialog; the shared dialog and isClose
     * are left untouched.
     */
    public static void closeDialog(Dialog dialog){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * The returned dialog is not stored, so the caller owns it and must close it. Passing true for
     * cancelable lets the back key cancel it.
     */
    public static Dialog showWaitDialog(Context context, boolean isTransparent, boolean cancelable){

        View view = LayoutInflater.from(context).inflate(R.layout.gb_dialog_loading, null);
        RelativeLayout dialogView = view.findViewById(R.id.gb_dialog_view);
        ImageView dialogImg = view.findViewById(R.id.gb_dialog_img);

        Animation rotateAnimation = AnimationUtils.loadAnimation(context,R.anim.gb_dialog_rotate_animation);
        dialogImg.startAnimation(rotateAnimation);
        // Picks the transparent or white style; the shared dialog below always uses the
        // transparent one.
        int theme = isTransparent ? R.style.GBTransDialogStyle : R.style.GBWhiteDialogStyle;
        Dialog dialog = new Dialog(context, theme);
        dialog.setContentView(dialogView);

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Wrap content in both directions so the window is only as large as the spinner layout,
        // then centered on screen.
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT; //宽高
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.GBPopWindowAnimStyle);
        dialog.show();
        return dialog;
    }

    public static void showWaitDialog(Context context){

        // A stored dialog is shown again as it is, still tied to the context it was first built
        // with, and the context passed now goes unused.
        if(finalDialog != null){
            finalDialog.show();
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.gb_dialog_loading, null);
        RelativeLayout dialogView = view.findViewById(R.id.gb_dialog_view);
        ImageView dialogImg = view.findViewById(R.id.gb_dialog_img);

        Animation rotateAnimation = AnimationUtils.loadAnimation(context,R.anim.gb_dialog_rotate_animation);
        dialogImg.startAnimation(rotateAnimation);

        Dialog dialog = new Dialog(context, R.style.GBTransDialogStyle);
        dialog.setContentView(dialogView);

        // This dialog is cancelable with the back key; a cancelled one is dropped, so the next call
        // builds a new one on its own activity.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finalDialog = null;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT; //宽高
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.GBPopWindowAnimStyle);
        dialog.show();
        finalDialog = dialog;
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called from a thread that
     * has one, such as the main thread.
     */
    public static void showWaitDialog(Context context, long time){
        isClose = false;
        Handler handler = new Handler();
        // The show runs after time ms on this thread's Looper, so a closeDialog() called before
        // then prevents it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isClose == false){
                    showWaitDialog(context);
                }
            }
        }, time);
    }
}

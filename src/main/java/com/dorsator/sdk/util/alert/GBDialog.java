/*
 * Shows light-themed Android alert dialogs and reports each button press to a GBSDKListener as the
 * pressed button's DialogInterface constant. The shorter dialog overloads pass null for the
 * missing button texts down to the seven-argument form, which adds a button only for a non-null
 * text. One overload keeps the positive button from closing the dialog by replacing its click
 * handler once the dialog is shown. dialogExit differs from the main form in letting the back key
 * close the dialog without any callback.
 */
package com.dorsator.sdk.util.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.dorsator.sdk.GBSDKListener;

/**
 * 通知式对话框
 *
 * */
public class GBDialog {

    /**
     * With a single button; the listener receives DialogInterface.BUTTON_POSITIVE when it is
     * pressed.
     */
    public static void dialog(Context context, String title, String message, String confirmText, GBSDKListener listener){
        dialog(context, title, message, confirmText, null, null, listener);
    }

    public static void dialog(Context context, String title, String message, String confirmText, String cancalText, GBSDKListener listener){
        dialog(context, title, message, confirmText, cancalText, null, listener);
    }

    public static void dialog(Context context, String title, String message, String confirmText, String cancalText, String neutralText, GBSDKListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Not cancelable, so the back key does nothing and the dialog closes through a button
        // press, each of which reaches the listener with that button's constant.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.message(which);
            }
        });

        // A null text leaves the negative button out entirely; the neutral button below follows
        // the same rule.
        if(cancalText != null){
            builder.setNegativeButton(cancalText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.message(which);
                }
            });
        }

        if(neutralText != null){
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.message(which);
                }
            });
        }

        builder.show();
    }

    /*
     *
     * 不关闭对话框的方法只有监听了肯定按钮 .setButton(AlertDialog.BUTTON_POSITIVE 的事件
     * 自定义监听不会被dismiss事件
     * 需要手动执行dismiss
     *
     */
    public static void dialog(Context context, String title, String message, String confirmText, boolean falseForClose, GBSDKListener listener){

        // Built with create() rather than show() so the show listener can be attached before the
        // dialog appears.
        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The empty handler still matters: setButton makes the positive button exist, and the real
        // handler is put on that button after showing.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // getButton only returns the button once the dialog has been shown, which is why
                // the swap happens inside onShow.
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Replacing the button's own click listener skips the built-in dismiss, so with
                // falseForClose true the dialog stays open after every press; false closes it.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is told before any dismiss, and it hears every press while
                        // falseForClose keeps the dialog open.
                        listener.message(AlertDialog.BUTTON_POSITIVE);
                        if (!falseForClose) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     *
     * 游戏结束时候的对话框
     *
     * */

    public static void dialogExit(Context context, String title, String message, String confirmText, String cancelText, GBSDKListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Cancelable, so the back key closes this dialog without calling the listener, unlike the
        // dialog overloads above.
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.message(which);
            }
        });
        if(cancelText != null){
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.message(which);
                }
            });
        }

        builder.create().show();
    }
}

/*
 * Builds non-cancelable AlertDialogs with an OK button, and optionally Cancel, and hands each to
 * DialogQueue instead of showing it, so only one appears at a time. Variants that take a string
 * resource use "tag" plus the resource id as the queue tag, so asking again for the same message
 * is skipped while that message is showing. Variants that take text use the caller's tag, so the
 * caller decides which dialogs DialogQueue treats as the same.
 */
package com.dorrinia.android.robohome.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.dorrinia.android.robohome.R;

/**
 * 简易AlertDialog提示
 */
public class DialogHelper {
    public static void showTimeoutDialog(Activity activity) {
        // The default listener only dismisses, so OK just closes the dialog and lets DialogQueue
        // move on to the next one.
        showMessageDialog(activity, R.string.connect_timeout);
    }

    /**
     * The caller's listener runs on OK; since back cannot cancel these dialogs, OK is the only way
     * out of this one.
     */
    public static void showUnauthorizedDialog(Activity activity, DialogInterface.OnClickListener listener) {
        showMessageDialogWithListener(activity, R.string.unauthorized_failed, listener);
    }


    public static void showMessageDialog(Activity activity, int resId) {
        showMessageDialogWithListener(activity, resId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    public static void showTextDialog(Activity activity, String tag, String text) {
        showTextDialogWithListener(activity, tag, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static void showMessageDialogWithListener(Activity activity, int resId, DialogInterface.OnClickListener listener) {
        // For example, resource id 7 gives the tag "tag7", so every request for that message
        // shares one tag.
        DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(activity, "tag" + resId);
        holder.getBuilder()
                .setCancelable(false)
                .setMessage(resId)
                .setPositiveButton(R.string.button_ok, listener);

        DialogQueue.enqueueDialog(activity, holder);
    }

    /**
     * Because the tag comes from the caller, two different texts sent under one tag count as the
     * same dialog to DialogQueue.
     */
    public static void showTextDialogWithListener(Activity activity, String tag, String text, DialogInterface.OnClickListener listener) {
        DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(activity, tag);
        holder.getBuilder()
                .setCancelable(false)
                .setMessage(text)
                .setPositiveButton(R.string.button_ok, listener);

        DialogQueue.enqueueDialog(activity, holder);
    }

    /**
     * Same as the single-button variant, plus a Cancel button that runs listenerNegative; each
     * button leads to its own listener.
     */
    public static void showMessageDialogWithListeners(Activity activity, int resId, DialogInterface.OnClickListener listenerPositive,
                                                   DialogInterface.OnClickListener listenerNegative) {
        DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(activity, "tag" + resId);
        holder.getBuilder()
                .setCancelable(false)
                .setMessage(resId)
                .setPositiveButton(R.string.button_ok, listenerPositive)
                .setNegativeButton(R.string.button_cancel, listenerNegative);

        DialogQueue.enqueueDialog(activity, holder);
    }

    public static void showTextDialogWithListeners(Activity activity, String tag, String text, DialogInterface.OnClickListener listenerPositive,
                                                      DialogInterface.OnClickListener listenerNegative) {
        DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(activity, tag);
        holder.getBuilder()
                .setCancelable(false)
                .setMessage(text)
                .setPositiveButton(R.string.button_ok, listenerPositive)
                .setNegativeButton(R.string.button_cancel, listenerNegative);

        DialogQueue.enqueueDialog(activity, holder);
    }
}

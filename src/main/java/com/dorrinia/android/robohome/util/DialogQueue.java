/*
 * Shows one dialog at a time through static state: currentDialog is the one on screen and
 * pendingDialogs holds those waiting in arrival order. enqueueDialog shows a dialog at once only
 * when its activity is the top activity and no other dialog is showing; otherwise the dialog is
 * queued. Each shown dialog's dismiss listener clears currentDialog and passes the head of the
 * queue back to enqueueDialog. showPendingDialog lets an activity that comes back to the front
 * pick up a dialog queued for it.
 */
package com.dorrinia.android.robohome.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示多个Dialog时的队列控制，避免同时显示多个Dialog
 * Dialog堆积行为：放入等待队列，同时仅若Dialog所在Activity在最前端，则显示第一个Dialog
 * Dialog取消行为：显示队列第一个Dialog
 * TODO 若在不同Activity弹出了相同的Dialog，如何？
 */
public class DialogQueue {

    /**
     * Holders waiting to be shown; showDialog removes a holder from here when it takes that holder
     * as current.
     */
    private static List<DialogHolder> pendingDialogs = new ArrayList<>();

    /**
     * The holder last passed to showDialog; its dismiss listener resets this to null.
     */
    private static DialogHolder currentDialog;

    /**
     * Takes the holder as current and removes it from the queue, so it cannot be taken from the
     * queue a second time; it is shown only if its recorded activity name matches the top activity
     * and the passed activity is neither finishing nor destroyed.
     */
    private static void showDialog(final Activity activity, DialogHolder dialogHolder) {
        currentDialog = dialogHolder;
        if (pendingDialogs != null && pendingDialogs.size() != 0) {
            pendingDialogs.remove(currentDialog);
        }

        // A holder creates its AlertDialog once; a holder shown again keeps the same dialog and
        // gets a new dismiss listener.
        if (currentDialog.getDialog() == null) {
            currentDialog.createDialog();
        }
        currentDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing first lets enqueueDialog see no showing dialog, so it can show the head
                // at once if that head's activity is on top; otherwise the head is already queued
                // and stays there.
                currentDialog = null;
                if (pendingDialogs != null && pendingDialogs.size() != 0) {
                    DialogHolder head = pendingDialogs.get(0);
                    enqueueDialog(head.activity, head);
                }
            }
        });

        // show
        String topActivityName = getTopActivityName(activity);
        if (currentDialog.getActivityName().equals(topActivityName)) {
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (currentDialog != null) {
                    currentDialog.showDialog();
                }
            }
        }
    }

    /**
     * Background activity: the holder is added unless that same object is already queued;
     * DialogHolder defines no equals, so two holders with the same tag can both wait here.
     * Foreground with a dialog showing: the holder is dropped if its tag matches the showing
     * dialog or any queued holder, and appended otherwise. The activity is read for the top check
     * before any null test.
     */
    public synchronized static void enqueueDialog(Activity activity, DialogHolder dialogHolder) {
        // 先判断是否最前端为本activity
        if (!getTopActivityName(activity).equals(activity.getClass().getName())) {
            // 若不是，加入队列
            if (!pendingDialogs.contains(dialogHolder)) {
                pendingDialogs.add(dialogHolder);
            }
        } else {
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // 若是，则判断当前是否有显示中的Dialog
                if (dialogHolder != null) {
                    // 若当前有显示中的，判断是否与传入Dialog相同
                    if (currentDialog != null && currentDialog.isShowing()) {
                        // 若不同，加入队列
                        if (!currentDialog.getTag().equals(dialogHolder.getTag())) {
                            // 若pendingPool中有重复的，抛弃
                            if (pendingDialogs != null) {
                                // Tag matching keeps a message that is requested repeatedly while
                                // another dialog is up to a single queued copy.
                                boolean isExist = false;
                                if (pendingDialogs.size() != 0) {
                                    for (DialogHolder holder : pendingDialogs) {
                                        if (holder.getTag().equals(dialogHolder.getTag())) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isExist) {
                                    pendingDialogs.add(dialogHolder);
                                }
                            }
                        }
                    } else {
                        // 若没有，显示传入
                        showDialog(activity, dialogHolder);
                    }
                }
            }
        }
    }

    /**
     * Called when an activity comes to the front: shows the first dialog queued for it while it
     * was in the background, unless another dialog is showing.
     */
    public synchronized static void showPendingDialog(Activity activity) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            for (DialogHolder holder : pendingDialogs) {
                // Matches the activity instance, not its class, so a recreated activity does not
                // pick up holders queued by the instance it replaced.
                if (holder.activity == activity) {
                    showDialog(activity, holder);
                    return;
                }
            }
        }
    }

    /**
     * Class name of the top activity of the most recent task; get(0) throws if getRunningTasks
     * returns an empty list.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String topActivityClassName;
        topActivityClassName = manager.getRunningTasks(1).get(0).topActivity.getClassName();

        return topActivityClassName;
    }

    /**
     * Pairs an AlertDialog.Builder with the activity it was made for and a tag; the dialog is
     * built later, by createDialog or by the first showDialog.
     */
    public static class DialogHolder {
        private AlertDialog.Builder builder;
        private AlertDialog dialog;
        private String activityName;
        private String tag;

        private Activity activity;

        public DialogHolder(Activity activity, String tag) {
            this.activityName = activity.getClass().getName();
            this.builder = new AlertDialog.Builder(activity);
            this.tag = tag;

            this.activity = activity;
        }

        public AlertDialog.Builder getBuilder() {
            return builder;
        }

        public DialogHolder createDialog() {
            dialog = builder.create();
            return this;
        }

        public AlertDialog getDialog() {
            return dialog;
        }

        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public String getActivityName() {
            return activityName;
        }

        public String getTag() {
            return tag;
        }

        public boolean isShowing() {
            if (dialog != null) {
                return dialog.isShowing();
            } else {
                return false;
            }
        }

        /**
         * When no dialog exists yet, builder.show creates and shows one in a single step; nothing
         * happens once the activity is finishing or destroyed.
         */
        public void showDialog() {
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = builder.show();
                }
            }
        }
    }
}

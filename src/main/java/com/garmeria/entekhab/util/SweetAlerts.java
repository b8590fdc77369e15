package com.garmeria.entekhab.util;

import android.content.Context;
import android.graphics.Color;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * This class is a facade for {@link SweetAlertDialog} class to reuse alerts.
 *
 */
public class SweetAlerts {
    /**
     * This method returns an alert that shows a success message using
     * {@link SweetAlertDialog#SUCCESS_TYPE}.
     *
     * @param msgResId The message that you want this alert to show as its body
     * @return An alert dialog with OK button and a success message.
     */
    public static SweetAlertDialog successAlertRes(Context context, int msgResId) {
        // successAlertRes, successAlert, buildAlert and progressAlertWithContext use the caller's
        // context. The error and progress helpers below use MainActivity.instance, which must then
        // hold a live activity.
        return new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(context.getString(R.string.success_message))
                .setContentText(context.getResources().getString(msgResId))
                .setConfirmText(context.getString(R.string.ok_button));
    }

    /**
     * This method returns an alert that shows a success message using
     * {@link SweetAlertDialog#SUCCESS_TYPE}.
     *
     * @param msg The message that you want this alert to show as its body
     * @return An alert dialog with OK button and a success message.
     */
    public static SweetAlertDialog successAlert(Context context, String msg) {
        return new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(context.getString(R.string.success_message))
                .setContentText(msg)
                .setConfirmText(context.getString(R.string.ok_button));
    }

    /**
     * This method returns an custom alert.
     *
     * @param title       The title that you want this alert to show.
     * @param buttonText  The confirm button text
     * @param msg The body text that you want this alert to show.
     * @return A custom alert dialog.
     */
    public static SweetAlertDialog buildAlert(Context context, String title, String buttonText, String msg) {
        // The SUCCESS_TYPE icon is used whatever title is passed.
        return new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(msg)
                .setConfirmText(buttonText);
    }

    /**
     * This method returns an custom alert.
     *
     * @param title       The title that you want this alert to show.
     * @param msg The body text that you want this alert to show.
     * @return A custom alert dialog.
     */
    public static SweetAlertDialog buildAlertWithOk(Context context, String title, String msg) {
        return buildAlert(context, title, context.getString(R.string.ok_button), msg);
    }

    /**
     * This alert returns an alert dialog that shows an error message using
     * {@link SweetAlertDialog#ERROR_TYPE}.
     *
     * @param msgResId The message that you want to show.
     * @return A custom error alert dialog.
     */
    public static SweetAlertDialog errorAlertRes(int msgResId) {
        // errorAlertRes and errorAlert always pass true, so both always get the cancel button with
        // DismissListener.
        return errorAlertWithRetry(MainActivity.instance.getResources().getString(msgResId), true);
    }

    /**
     * This alert returns an alert dialog that shows an error message using
     * {@link SweetAlertDialog#ERROR_TYPE}.
     *
     * @param msg The message that you want to show.
     * @return A custom error alert dialog.
     */
    public static SweetAlertDialog errorAlert(String msg) {
        return errorAlertWithRetry(msg, true);
    }

    /**
     * This alert returns an alert dialog that shows an error message using
     * {@link SweetAlertDialog#ERROR_TYPE}.
     *
     * @param msg The message that you want to show.
     * @param withCancelButton Whether this alert shows a cancel button that dismisses it.
     * @return A custom error alert dialog.
     */
    public static SweetAlertDialog errorAlertWithRetry(String msg, boolean withCancelButton) {
        Context context = MainActivity.instance;
        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(R.string.error_message))
                .setContentText(msg)
                .setConfirmText(context.getString(R.string.try_button));
        // With false, only the try_button text is set, and no listener is attached to it here.
        if(withCancelButton)
            alert.showCancelButton(withCancelButton)
                    .setCancelText(context.getString(R.string.cancel_button))
                    .setCancelClickListener(new DismissListener());
        return alert;
    }

    /**
     * This method returns an alert dialog that has a custom loading body.
     *
     * @return A custom loading dialog
     */
    public static SweetAlertDialog connectingAlert() {
        return progressAlert("در حال ارتباط با مرکز...");
    }

    /**
     * This method returns an alert dialog that has a custom loading body.
     *
     * @param msg The body of the alert dialog
     * @return A custom loading dialog
     */
    public static SweetAlertDialog progressAlert(String msg) {
        return progressAlertWithContext(MainActivity.instance, msg);
    }

    /**
     * This method returns an alert dialog that has a custom loading body.
     *
     * @param context The context of the activity that needs to show this dialog
     * @param msg The body of the alert dialog
     * @return A custom loading dialog
     */
    public static SweetAlertDialog progressAlertWithContext(Context context, String msg) {
        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        alert.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        alert.setTitleText(msg);
        // The user can cancel this progress dialog, for example with Back, so callers cannot rely
        // on it staying open.
        alert.setCancelable(true);
        return alert;
    }

    /**
     * Only dismisses the dialog. It is attached in errorAlertWithRetry when withCancelButton is
     * true.
     */
    private static class DismissListener implements SweetAlertDialog.OnSweetClickListener {
        @Override
        public void onClick(SweetAlertDialog sweetAlert) {
            sweetAlert.dismiss();
        }
    }
}

/*
 * Builds and shows error popups with AlertDialog. Every public overload wraps its arguments in a
 * MessageAndTitle and passes them to the private builder, which sets a title only when one is
 * present and calls the callback when the dialog is dismissed. showPopupErrorAndThrow shows its
 * popup before it throws, so the dialog is already queued when the exception unwinds the caller.
 */
package com.belremex.sdk.android.common.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.callback.OnComplete;

/**
 * Error popups: a message, an optional title and an OK button.
 */
public class MessageHelper {

    public static void showPopupError(Context context, String message) {
        showPopupError(context, new MessageAndTitle(null, message), null);
    }

    /**
     * onComplete runs when the popup is dismissed.
     */
    public static void showPopupError(Context context, String message, OnComplete onComplete) {
        showPopupError(context, new MessageAndTitle(null, message), onComplete);
    }

    public static void showPopupError(Context context, MessageAndTitle messageAndTitle) {
        showPopupError(context, messageAndTitle, null);
    }

    public static void showPopupError(Context context, Throwable throwable) {
        // String.valueOf turns a null exception message into the text "null" instead of passing
        // null to the dialog.
        showPopupError(context, new MessageAndTitle(context.getString(R.string.unable_to_complete_request_title),
                String.valueOf(throwable.getMessage())), null);
    }

    /**
     * Shows the error, then throws it on as an unchecked exception: the caller cannot go on.
     */
    public static void showPopupErrorAndThrow(Context context, Throwable throwable) {
        showPopupError(context, throwable);
        // Checked throwables are wrapped in IllegalStateException, so the method needs no throws
        // clause; runtime exceptions are rethrown unchanged.
        throw throwable instanceof RuntimeException ? (RuntimeException) throwable : new IllegalStateException(throwable);
    }

    private static void showPopupError(Context context, MessageAndTitle messageAndTitle, final OnComplete onComplete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(messageAndTitle.getMessage())
                .setPositiveButton(R.string.ok, null);
        // A null or empty title leaves the dialog without any title set.
        if (messageAndTitle.getTitle() != null && !messageAndTitle.getTitle().isEmpty()) {
            builder.setTitle(messageAndTitle.getTitle());
        }
        if (onComplete != null) {
            // The listener runs on any dismissal, the OK button included.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onComplete.complete();
                }
            });
        }
        builder.show();
    }
}

/*
 * Wraps the platform alert dialog behind a builder that holds the message, button texts, listeners
 * and cancel settings until create() applies them to a new dialog.
 */
package net.caltano.conf.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/**
 * The system alert dialog with an HTML message. Its buttons reach the listeners with
 * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * Outside this package and its subclasses, a dialog can only be obtained from
     * AlertDialogBuilder.create().
     */
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class AlertDialogBuilder {
        private final Context context;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Stays true unless setCancelable(false) is called, so the back key can close the dialog
         * by default.
         */
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * A later call replaces the earlier text and listener.
         */
        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        /** The message is HTML, e.g. lines split by {@code <br/>}. */
        public void setMessage(String message) {
            this.message = message;
        }

        public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
        }

        /**
         * Each call builds a new dialog, so the builder can be reused.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            // With no message set, the dialog shows only its buttons.
            if (message != null) {
                dialog.setMessage(Html.fromHtml(message));
            }
            // A button appears only when its text was set; a listener given with null text is
            // dropped.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            // The listener is set even when null, which leaves the dialog with no cancel listener.
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }
}

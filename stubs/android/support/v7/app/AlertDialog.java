/*
 * Each Builder call goes to the framework builder, so show() returns android.app.AlertDialog
 * instead of the support library's compat AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's compat alert dialog. Its builder hands on to the
 * framework's AlertDialog.Builder.
 */
public class AlertDialog {

    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setIcon(int icon) {
            builder.setIcon(icon);
            return this;
        }

        public android.app.AlertDialog show() {
            return builder.show();
        }
    }
}

package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's compat alert dialog. Its builder hands on to the
 * framework's AlertDialog.Builder.
 */
public class c_2 {

    public static class a_2 {

        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_2 a(String title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 b(String message) {
            builder.setMessage(message);
            return this;
        }

        public a_2 a(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a_2 b(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public a_2 a(int icon) {
            builder.setIcon(icon);
            return this;
        }

        public AlertDialog c() {
            return builder.show();
        }
    }
}

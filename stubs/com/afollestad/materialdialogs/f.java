// Stand-in for material-dialogs' MaterialDialog (obfuscated com.afollestad.materialdialogs.f) and
// its Builder (f.a_2), ListCallback (f.e) and SingleButtonCallback (f.j), built on
// android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * f wraps an AlertDialog in its dialog field instead of being a Dialog, unlike MaterialDialog,
 * which extends Dialog.
 */
public class f {
    final AlertDialog dialog;

    f(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** Called with the tapped item's index and text. */
    public interface e {
        void a(f dialog, View itemView, int which, CharSequence text);
    }

    /** Called with the button that was pressed. */
    public interface j {
        void a(f dialog, b_2 which);
    }

    public static class a_2 {
        private final AlertDialog.Builder builder;
        private CharSequence[] items;
        private e itemsCallback;
        private j positiveCallback;
        private f shown;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 a(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public a_2 a(e callback) {
            itemsCallback = callback;
            return this;
        }

        public a_2 a(j callback) {
            positiveCallback = callback;
            return this;
        }

        public a_2 b(CharSequence content) {
            builder.setMessage(content);
            return this;
        }

        public a_2 c(CharSequence positiveText) {
            builder.setPositiveButton(positiveText, (d, w) -> {
                if (positiveCallback != null) {
                    positiveCallback.a(shown, b_2.POSITIVE);
                }
            });
            return this;
        }

        public a_2 d(CharSequence negativeText) {
            builder.setNegativeButton(negativeText, null);
            return this;
        }

        public f c() {
            if (items != null) {
                builder.setItems(items, (d, which) -> {
                    if (itemsCallback != null) {
                        // itemView is always null here, unlike MaterialDialog, which passes the
                        // tapped row's view.
                        itemsCallback.a(shown, null, which, items[which]);
                    }
                });
            }
            shown = new f(builder.create());
            shown.dialog.show();
            return shown;
        }
    }
}

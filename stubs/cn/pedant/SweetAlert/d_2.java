// Stand-in for SweetAlertDialog (obfuscated cn.pedant.SweetAlert.d_2): an AlertDialog with a title,
// a text and an OK button; type 1 is an error, 2 a success.
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;

public class d_2 extends AlertDialog {
    public d_2(Context context, int type) {
        super(context);
        // Every type except 1 gets the info icon, unlike SweetAlertDialog, which draws a distinct
        // view per type.
        setIcon(type == 1 ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
        setButton(BUTTON_POSITIVE, "OK", (OnClickListener) null);
    }

    public d_2 a(String title) {
        setTitle(title);
        return this;
    }

    public d_2 b(String content) {
        setMessage(content);
        return this;
    }
}

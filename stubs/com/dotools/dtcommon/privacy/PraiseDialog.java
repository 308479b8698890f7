// Stand-in for the maker's common library (com.dotools.dtcommon): the dialog that asks for a
// rating, with a "don't ask again" box, a complain, a thumbs-up and a close button.
package com.dotools.dtcommon.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;

public class PraiseDialog {

    public interface PraiseBtnClickListener {
        void onCloseClick();

        void onCheckedClick(boolean checked);

        void onComplainClick();

        void onThumbUpClick();
    }

    private final AlertDialog dialog;

    public PraiseDialog(Activity activity, PraiseBtnClickListener listener) {
        CheckBox box = new CheckBox(activity);
        box.setText("Don't ask again");
        box.setOnCheckedChangeListener((b, checked) -> listener.onCheckedClick(checked));
        dialog = new AlertDialog.Builder(activity)
                .setMessage("Do you like this app?")
                .setView(box)
                .setPositiveButton("Thumbs up", (d, w) -> listener.onThumbUpClick())
                .setNegativeButton("Complain", (d, w) -> listener.onComplainClick())
                .setNeutralButton("Close", (d, w) -> listener.onCloseClick())
                .create();
    }

    public void show() {
        dialog.show();
    }
}

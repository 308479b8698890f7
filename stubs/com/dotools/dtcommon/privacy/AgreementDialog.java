// Stand-in for the maker's common library (com.dotools.dtcommon): the privacy agreement dialog,
// the given text with an agree and a decline button.
package com.dotools.dtcommon.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AgreementDialog {

    public interface OnBtnClickListener {
        void onOkClick();

        void onUnOKClick();
    }

    private final AlertDialog dialog;
    private OnBtnClickListener listener;

    public AgreementDialog(Activity activity, String text) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("Agree", null)
                .setNegativeButton("Decline", null)
                .create();
        dialog.setOnShowListener(d -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onOkClick();
            });
            // Declining keeps the dialog up, so that the user can still agree.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                if (listener != null) listener.onUnOKClick();
            });
        });
    }

    public void setOkClick(OnBtnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}

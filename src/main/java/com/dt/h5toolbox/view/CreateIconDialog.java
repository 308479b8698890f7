/*
 * Shows a two-button dialog whose message is HTML-rendered text given at construction, and reports
 * the choice through OnCloseListener. Cancel reports false and then dismisses. Submit reports true
 * but leaves the dialog open, so the listener closes it when it wants.
 */
package com.dt.h5toolbox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dt.h5toolbox.R;

/** Asks whether to create a desktop shortcut; the listener hears the answer (cancel also closes). */
public class CreateIconDialog extends Dialog implements View.OnClickListener {
    private final String content;
    private final OnCloseListener listener;

    public CreateIconDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5b_dialog_create_icon);
        // Outside touches are ignored, but the back key still cancels the dialog without calling
        // the listener.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.h5b_content)).setText(Html.fromHtml(content));
        findViewById(R.id.h5b_cancel).setOnClickListener(this);
        findViewById(R.id.h5b_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than cancel counts as submit; only the two buttons are wired to
        // this method.
        if (v.getId() == R.id.h5b_cancel) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            // Dismissed even with no listener, so cancel always closes the dialog.
            dismiss();
        } else if (listener != null) {
            listener.onClick(this, true);
        }
    }

    /**
     * dialog is this dialog, so after a true answer the listener can dismiss it.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}

/*
 * Shows a full-screen translucent dialog with a message and one or two buttons, and reports the
 * left-button choice to the caller. The constructor stores the text, the Handler and the code.
 * onCreate binds them to the views and wires the clicks. The left button sends an empty message
 * with the given code to that Handler and then dismisses. The right button and the llAND layout
 * only dismiss. An empty right label hides the right button and the center divider, leaving a
 * one-button dialog.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevik.android.chungjucall.R;

public class ConfirmDialog extends Dialog {

    private TextView contentText;
    private Button leftButton;
    private Button rightButton;
    private View centerView;
    private LinearLayout andLayout;

    private String message = "";
    private String leftLabel = "";
    private String rightLabel = "";
    /**
     * Together with resultWhat, this decides whether the left button reports back. If either stays
     * at its default (null or 0), the left button only dismisses.
     */
    private Handler resultHandler = null;
    private int resultWhat = 0;

    public ConfirmDialog(Context context, Handler handler, int what, String msg, String left, String right)
    {
        // The translucent, title-less theme lets the window dim set in onCreate show the caller's
        // screen behind the dialog.
        super(context, android.R.style.Theme_Translucent_NoTitleBar );
        message = msg;
        leftLabel = left;
        rightLabel = right;
        resultHandler = handler;
        resultWhat = what;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window's attributes as a whole. FLAG_DIM_BEHIND with
        // dimAmount 0.8 darkens whatever is under the dialog.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.activity_alertnavicalldialog);

        contentText = (TextView)findViewById(R.id.tvContent);
        leftButton = (Button)findViewById(R.id.btnLeft);
        rightButton = (Button)findViewById(R.id.btnRight);
        centerView = findViewById(R.id.viewCenter);
        andLayout = (LinearLayout)findViewById(R.id.llAND);

        contentText.setText(message);
        leftButton.setText(leftLabel);
        // The right label must not be null, because length() is called on it; pass "" to get a
        // single-button dialog. For example, a right label of length 0 hides both btnRight and
        // viewCenter and never sets their text.
        if(0 == rightLabel.length())
        {
            rightButton.setVisibility(View.GONE);
            centerView.setVisibility(View.GONE);
        }
        else
        {
            rightButton.setText(rightLabel);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are needed, so code 0 works as "no report". The message is
                // queued on the Handler's looper before dismiss(), so the caller handles it after
                // the dialog is gone. For example, TaxiMoveActivity passes 21, and its handler
                // then cancels the call.
                if(null != resultHandler && 0 != resultWhat)
                {
                    resultHandler.sendEmptyMessage(resultWhat);
                }
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Tapping the llAND area closes the dialog the same way as the right button, without
        // notifying the Handler.
        andLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

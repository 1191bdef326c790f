/*
 * Shows a loading dialog whose text is fixed when it is constructed and set into the layout's text
 * view in onCreate, which runs on the first show. BaseCompatActivity makes a new one for each
 * showLoading, so the message is never changed on a dialog already made.
 */
package cn.lorlavel.wzlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.lorlavel.wzlibrary.R;

/**
 * A spinner with a message, shown while the screen waits.
 */
public class LoadingDialog extends Dialog {
    public final String message;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.SdkDialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_dialog_loading);
        ((TextView) findViewById(R.id.tv_loading_message)).setText(message);
    }
}

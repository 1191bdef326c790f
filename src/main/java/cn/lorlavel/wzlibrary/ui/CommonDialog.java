/*
 * Shows a message with up to two buttons, set up through a Builder. create() hands the whole
 * builder to the dialog. The constructor applies the two cancel flags at once, while the title,
 * message and buttons are read only in onCreate, when the dialog is first shown. So changes made
 * to the builder after create() still reach the text and the buttons before the first show, but
 * not the cancel flags.
 */
package cn.lorlavel.wzlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorlavel.wzlibrary.R;

/**
 * A message with up to two buttons; a button's listener decides whether the dialog closes.
 */
public class CommonDialog extends Dialog {
    public final Builder builder;

    /**
     * Package-private, so outside code builds the dialog through Builder.create.
     */
    CommonDialog(Builder builder) {
        super(builder.context, R.style.SdkDialog);
        this.builder = builder;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_dialog_common);
        // The title view is only shown or hidden here; its text comes from the layout.
        findViewById(R.id.tv_dialog_title).setVisibility(builder.showTitle ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(builder.message);
        bind(R.id.tv_dialog_positive, builder.positiveText, builder.positiveListener);
        bind(R.id.tv_dialog_negative, builder.negativeText, builder.negativeListener);
    }

    /**
     * A null text hides the button. The listener is attached as it is, so the dialog closes on a
     * click only if the listener dismisses it, and a null listener leaves the button doing
     * nothing.
     */
    private void bind(int id, String text, View.OnClickListener listener) {
        TextView button = findViewById(id);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public static class Builder {
        public final Context context;
        /**
         * By default the dialog can be cancelled with back and by a touch outside, and has no
         * title.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean showTitle = false;
        public CharSequence message;
        public String positiveText;
        public String negativeText;
        public View.OnClickListener positiveListener;
        public View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CommonDialog create() {
            return new CommonDialog(this);
        }
    }
}

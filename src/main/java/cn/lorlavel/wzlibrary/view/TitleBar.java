/*
 * A title bar built from its own layout. The constructor inflates sdk_view_title_bar into this
 * view and keeps its three text views, and the setters and the listener act only on these. The
 * constructor that takes an AttributeSet lets the bar be placed in XML layouts.
 */
package cn.lorlavel.wzlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorlavel.wzlibrary.R;
import unnamed.TitleBarListener;

/**
 * A back button on the left, the title in the middle and an optional close button on the right.
 */
public class TitleBar extends RelativeLayout {
    public final TextView leftView;
    public final TextView titleView;
    public final TextView rightView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sdk_view_title_bar, this, true);
        leftView = findViewById(R.id.tv_title_left);
        titleView = findViewById(R.id.tv_title);
        rightView = findViewById(R.id.tv_title_right);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setRightIcon(int iconRes) {
        // The icon goes in the right view's left drawable slot, and it also makes that view
        // visible; otherwise the view's visibility comes from the layout.
        rightView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        rightView.setVisibility(View.VISIBLE);
    }

    /**
     * Each view's click goes to the matching listener method, which receives the clicked view. A
     * null listener throws NullPointerException here, when the method references are made.
     */
    public void setOnTitleBarListener(TitleBarListener listener) {
        leftView.setOnClickListener(listener::onLeftClick);
        titleView.setOnClickListener(listener::onTitleClick);
        rightView.setOnClickListener(listener::onRightClick);
    }
}

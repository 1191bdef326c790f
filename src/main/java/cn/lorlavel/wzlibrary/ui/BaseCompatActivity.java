package cn.lorlavel.wzlibrary.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityStack;
import unnamed.ToastUtils;

/**
 * The SDK's screens: the layout, then initData and initView; each screen hears the SDK's events through
 * EventBus while it is open.
 */
public abstract class BaseCompatActivity extends AppCompatActivity {
    public Gson gson = new Gson();
    public Context context;
    private LoadingDialog loading;

    public abstract int getLayoutId();

    public abstract void initView();

    public void initData() {
    }

    /**
     * Every event posted while the screen is open; screens with their own subscribers leave it empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityStack.activities.add(this);
        EventBus.getDefault().register(this);
        setContentView(getLayoutId());
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        EventBus.getDefault().unregister(this);
        ActivityStack.activities.remove(this);
        super.onDestroy();
    }

    public void showLoading() {
        hideLoading();
        loading = new LoadingDialog(this, "加载中...");
        loading.show();
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }

    public void showToast(String message) {
        ToastUtils.show(message);
    }
}

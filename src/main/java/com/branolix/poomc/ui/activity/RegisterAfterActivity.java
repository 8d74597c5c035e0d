/*
 * Shows the registration-success screen under the same title as the register form; its button just
 * finishes this activity.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.widget.TitleBarView;

/**
 * 注册成功
 *
 */
@ContentView(R.layout.activity_after_register)
public class RegisterAfterActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills `titlebar` and binds the click handler, so it must precede `initView`.
        ViewUtils.inject(this);

        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titlebar.setText("新用户注册");
    }

    @OnClick(R.id.btnLogin)
    public void back(View v) {
        finish();
    }
}

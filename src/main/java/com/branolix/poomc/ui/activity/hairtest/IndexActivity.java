/*
 * Hair-test menu screen whose four buttons either close it or open the ID-card capture, sample
 * scan or test-result scan screen, each started through CommonFuncUtil with no arguments.
 */
package com.branolix.poomc.ui.activity.hairtest;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;

@ContentView(R.layout.activity_hairindex)
public class IndexActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @OnClick handlers below to their buttons, so none of them respond without this
        // call.
        ViewUtils.inject(this);
    }

    @OnClick(R.id.backl)
    private void backl(View view){
        // Closing this screen returns to whichever screen started it.
        finish();
    }


    @OnClick(R.id.hair_collect)
    private void collect(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(this, IdcardActivity.class, false);
    }

    @OnClick(R.id.qurey)
    private void query(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(this, ScanSampleActivity.class, false);
    }

    @OnClick(R.id.result)
    private void result(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(this, ScanTestResultActivity.class, false);
    }
}

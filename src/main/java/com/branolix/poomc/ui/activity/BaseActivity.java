/*
 * Base for the app's activities. In onCreate it colours the status bar on Lollipop and later,
 * looks up the application object and an ACache, and registers the activity in the application's
 * activity list. removeActivity and removeALLActivity call back into that same list. Subclasses
 * must call super.onCreate before they use mApplication or aCache.
 */
package com.branolix.poomc.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.branolix.poomc.R;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.util.ACache;

public class BaseActivity extends Activity {

	public PoomcApplication mApplication;
	public ACache aCache;

    private BaseActivity mContext;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // Any exception while colouring the status bar is only printed, so the activity still
        // starts.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.title_bkg));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	    // 应用全局变量初始化
	    if (null == mApplication) {
	        mApplication = (PoomcApplication) getApplication();
	    }
	    aCache = ACache.get(this);
	    mContext = this;
        // Must come last, because addActivity passes mContext to mApplication and both are set
        // just above.
        addActivity();
	}

    /**
     * True on Android 6.0 (API 23, M) and above, the levels where runtime permission checks apply.
     */
    public boolean needCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    public void addActivity() {
        mApplication.addActivity_(mContext);
    }

    public void removeActivity() {
        mApplication.removeActivity_(mContext);
    }

    public void removeALLActivity() {
        mApplication.removeALLActivity_();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Empty hook for subclasses; ApprovalLeaveActivity overrides it to set its title.
	 */
	public void initView(){
	}
}

/*
 * Menu screen for the intelligence section. Each button opens a separate screen (dynamics,
 * gathering, key persons, out list or key areas) through CommonFuncUtil with no extras, and back
 * finishes this activity.
 */
package com.branolix.poomc.ui.activity.intelligence;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;

@ContentView(R.layout.activity_information)
public class InformationActivity extends BaseActivity {
	@ViewInject(R.id.back)
	private ImageView ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the back field and all OnClick handlers below; without it no button reacts.
		ViewUtils.inject(this);
	}
	@OnClick(R.id.back)
	private void back(View view) {
		this.finish();
	}

	//动态
	@OnClick(R.id.dongtai)
	private void dongtai(View view) {
		CommonFuncUtil.goNextActivityWithNoArgs(this, InfoDynamicActivity.class, false);
	}
	//采集
	@OnClick(R.id.inf_gather)
	private void gather(View view) {
		CommonFuncUtil.goNextActivityWithNoArgs(this, SearchGatherMapListActivity.class, false);
	}
	//重点人员
	@OnClick(R.id.inf_freak)
	private void freak(View view) {
		CommonFuncUtil.goNextActivityWithNoArgs(this, InfoFreakIndexActivity.class, false);
	}
	@OnClick(R.id.out)
	private void out(View view) {
		CommonFuncUtil.goNextActivityWithNoArgs(this, SearchOutListActivity.class, false);
	}

	//重点区域
	@OnClick(R.id.inf_emphasis)
	private void place(View view) {
		CommonFuncUtil.goNextActivityWithNoArgs(this, InfoPlaceActivity.class, false);
	}

}

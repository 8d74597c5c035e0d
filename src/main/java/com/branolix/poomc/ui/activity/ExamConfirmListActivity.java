/*
 * Pages through urine-test work items fifteen at a time and opens ExamConfirmActivity for the
 * tapped one. onResume and pull-to-refresh reload from page 1, and load-more asks for the next
 * page. Each response appends its items to mConfirmListBeanList, and bindDataToUI either builds
 * the adapter over that list or tells the existing adapter that it changed. The search button
 * opens SearchExamConfirmListActivity with "from" set to "examConfirmList".
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.SignConfirmListBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_common_wrok_list)
public class ExamConfirmListActivity extends BaseActivity {
	@ViewInject(R.id.titleCommonWorklist) private TitleBarView mTitleCommonWorklist;
	@ViewInject(R.id.refreshContainer) private RefreshLayout mRefreshContainer;
	@ViewInject(R.id.lvCommonWorklist) private ListView mLvCommonWorklist;
	@ViewInject(R.id.no_result) private View tvNoResult;
	/**
	 * Sent as page_size with every request.
	 */
	private final int PAGE_SIZE = 15;
	/**
	 * 1-based page index, sent as page.
	 */
	private int mPageCount = 1;
	private CommonAdapter mAdapter;
	/**
	 * Null until the first response; the adapter holds this same list object, so it is filled or
	 * cleared in place.
	 */
	private List<SignConfirmListBean> mConfirmListBeanList = null;
	/**
	 * Request code used when opening ExamConfirmActivity for a result.
	 */
	public static final int REQUEST_CODE_EXAM = 0X201;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		initRefreshListeners();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 every time the screen becomes visible, including after returning
		// from ExamConfirmActivity. The list is cleared in place so the existing adapter still
		// points at it, and the adapter is told at once.
		if(mConfirmListBeanList != null) {
			mConfirmListBeanList.clear();
			if(mAdapter != null) mAdapter.notifyDataSetChanged();
		}
		mPageCount = 1;
		getExamConfirmList(mPageCount);
	}
	@Override
	public void initView() {
		super.initView();
		mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
		mTitleCommonWorklist.setText("尿检确认");
		mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("from", "examConfirmList");
				CommonFuncUtil.goNextActivityWithArgs(ExamConfirmListActivity.this, SearchExamConfirmListActivity.class, bundle, false);
			}
		});
	}
	
	/**
	 * Set by the load listener so the response callback knows it must stop the load-more
	 * indicator.
	 */
	private boolean mIsLoading = false;
	private void initRefreshListeners() {
		mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Dropping both the list and the adapter makes the next response build a fresh
				// list and set a new adapter, instead of appending page 1 to the old rows.
				mConfirmListBeanList = null;
				mPageCount = 1;
				mAdapter = null;
				getExamConfirmList(mPageCount);
			}
		});
		mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				mIsLoading = true;
				// Incremented before the request, so after page 1 a load asks for page 2.
				mPageCount++;
				getExamConfirmList(mPageCount);
			}
		});
	}
	private void getExamConfirmList(int pageIndex) {
		String url = GlobalSet.APP_SERVER_URL + "app.member/getUrineWork";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
		params.add(new NetWorkParam("page", pageIndex + "", false, "", ""));
		Net.post(this, url, params, new NetCallBack() {
			@Override
			public void excute(JSONObject response) {
				// Stops whichever indicator started this request before the rows are added.
				if(mRefreshContainer.isRefreshing())
					mRefreshContainer.setRefreshing(false);
				if(mIsLoading){
					mRefreshContainer.setLoading(false);
					mIsLoading = false;
				}
				// The items sit in an array at data.data.
				JSONArray jarr = response.optJSONObject("data").optJSONArray("data");
				if(mConfirmListBeanList == null)
					mConfirmListBeanList = new ArrayList<SignConfirmListBean>();
				// Appends, so rows from earlier pages stay in place.
				for(int i = 0; i < jarr.length(); i++) {
					mConfirmListBeanList.add(JSON.parseObject(jarr.optString(i), SignConfirmListBean.class));
				}
				bindDataToUI(mConfirmListBeanList);
			}
		});
	}
	private void bindDataToUI(List<SignConfirmListBean> mConfirmListBeanList) {
		// The parameter hides the field of the same name; a null or empty list shows the no_result
		// view.
		if(mConfirmListBeanList != null && mConfirmListBeanList.size() > 0)
			tvNoResult.setVisibility(View.GONE);
		else
			tvNoResult.setVisibility(View.VISIBLE);
		// The adapter is built once for each list object; later pages only notify it.
		if(mAdapter == null) {
			mAdapter = new CommonAdapter<SignConfirmListBean>(this,mConfirmListBeanList, R.layout.item_lv_exam) {
				@Override
				public void convert(ViewHolder holder, final SignConfirmListBean item) {
					holder.setImageByUrl(R.id.ivHeaderImg,GlobalSet.APP_IMAGE_URL+ item.getAvatar_url());
					holder.setText(R.id.tvName, item.getDrug_name());
					// Shows the deadline after a fixed label.
					holder.setText(R.id.tvTime1, "截止时间: " + item.getWork_time());
					holder.getConvertView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("id", item.getId());
							// Passes the item id as "id", the key ExamConfirmActivity reads, and
							// starts it for a result.
							CommonFuncUtil.goNextActivityWithArgsForResult(ExamConfirmListActivity.this, ExamConfirmActivity.class, bundle, REQUEST_CODE_EXAM);
						}
					});
				}
			};
			mLvCommonWorklist.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();	
		}
	}
}

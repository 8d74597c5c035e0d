/*
 * Shows all members as a paged list with pull-to-refresh and load-more. getMemberList posts the
 * page number and page size, and its callback stops any refresh or load indicator, appends the
 * parsed users to mDrugUserList, then calls bindDataToUI. bindDataToUI creates the adapter once
 * over that list, and on later pages it only notifies the adapter, because the adapter holds the
 * same list object. Refresh resets the list, page and adapter so the first page replaces
 * everything. Tapping a row opens DrugerInfoActivity with that member's details.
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
import com.branolix.poomc.bean.DrugUserSimpleBean;
import com.branolix.poomc.bean.NetWorkParam;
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
public class MemberListActivity extends BaseActivity{
	
	@ViewInject(R.id.titleCommonWorklist)
	private TitleBarView mTitleCommonWorklist;
	
	@ViewInject(R.id.lvCommonWorklist)
	private ListView mLvCommonWorklist;
	
	@ViewInject(R.id.refreshContainer)
	private RefreshLayout mRefreshContainer;

	//没有结果时显示的提示
	@ViewInject(R.id.no_result)
	private View tvNoResult;

	/**
	 * Sent as page_size on every request.
	 */
	private final int PAGE_SIZE = 15;
	
	/**
	 * The page last requested, starting at 1. Load-more raises it before the request, and refresh
	 * puts it back to 1.
	 */
	private int mPageCount = 1;
	
	//人员列表数据
	private List<DrugUserSimpleBean> mDrugUserList = null;
	private CommonAdapter mAdapter;
	/**
	 * True only between onLoad and the response that ends it, so the callback knows to stop the
	 * load indicator.
	 */
	private boolean mIsLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		// The first page is requested before the listeners exist, so a pull cannot start during
		// setup.
		getMemberList(mPageCount);
		initRefreshListeners();
	}
	
	@Override
	public void initView() {
		super.initView();
		mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
		mTitleCommonWorklist.setText("人员管理");
		mTitleCommonWorklist.setBtnSearchClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到搜索页面
				CommonFuncUtil.goNextActivityWithNoArgs(MemberListActivity.this, SearchListActivity.class, false);
			}
		});
	
	}
/**
 * 下拉刷新，上拉加载更多功能
 */
	private void initRefreshListeners(){
		mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With the list and the adapter both nulled, the next response starts a new list
                // and bindDataToUI builds a new adapter, so old rows are replaced rather than
                // added to.
                mDrugUserList = null;
                mPageCount = 1;
                mAdapter = null;
                getMemberList(mPageCount);
            }
        });
		mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
                mIsLoading = true;
				// Pre-increment sends the next page. For example, after the first load mPageCount
				// is 1, so this requests page 2.
				getMemberList(++mPageCount);
			}
		});
	}
	/**
	 * 从服务器请求所有的人员数据
	 * @param pageCount
	 */
	private void getMemberList(int pageCount){
		String url = GlobalSet.APP_SERVER_URL + "app.member/allUsers";
		List<NetWorkParam> param = new ArrayList<>();
		param.add(new NetWorkParam("page_size", PAGE_SIZE+"", false, "", ""));
		param.add(new NetWorkParam("page", pageCount+"", false, "", ""));
		Net.post(this, url, param, new NetCallBack() {

			@Override
			public void excute(JSONObject jsonObject) {
                // Both indicators are cleared before parsing, so they stop even when the page
                // comes back empty.
                if(mRefreshContainer.isRefreshing()){
                    mRefreshContainer.setRefreshing(false);
                }
                if(mIsLoading){
                	mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
				// The users are expected under data.data in the response.
				JSONObject data = jsonObject.optJSONObject("data");
				JSONArray userArray = data.optJSONArray("data");
				// A new list is created for the first response and again after a refresh.
				// Otherwise each page adds to the current list.
				if (mDrugUserList == null) {  
					mDrugUserList = new ArrayList<DrugUserSimpleBean>();
                }  
				DrugUserSimpleBean drugUser = null;
				// Each element is parsed on its own and appended. An empty page adds nothing and
				// leaves the list as it was.
				for(int i=0; i<userArray.length();i++){
					drugUser = JSON.parseObject(userArray.optString(i), DrugUserSimpleBean.class);
					mDrugUserList.add(drugUser);
				}
				bindDataToUI(mDrugUserList);
			}
		});
	}

	/**
	 * 绑定数据
	 * @param lists
	 */
	private void bindDataToUI(List<DrugUserSimpleBean> lists){
		// The no-result hint depends on the whole accumulated list, not only on the latest page.
		if(lists !=null && lists.size()>0){
			tvNoResult.setVisibility(View.GONE);
		}else{
			tvNoResult.setVisibility(View.VISIBLE);
		}
		// The adapter is built over the list passed in. Later pages add to that same object, so
		// notifyDataSetChanged is enough to show them.
		if (mAdapter==null) {  
			 mAdapter = new CommonAdapter<DrugUserSimpleBean>(MemberListActivity.this, lists, R.layout.item_lv_common_work_list) {

					@Override
					public void convert(ViewHolder helper,
							final DrugUserSimpleBean item) {

						// The server sends a relative avatar path, and APP_IMAGE_URL is put in
						// front of it.
						helper.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
						helper.setText(R.id.tvName, item.getDrug_name());
						helper.setText(R.id.tvTime1, "开始时间："+item.getReal_start_time());
						helper.setText(R.id.tvTime2, "结束时间："+item.getReal_end_time());
                        // The badge appears only for a positive count.
                        if (item.getCount() > 0){
                            helper.getView(R.id.badgeNum).setVisibility(View.VISIBLE);
                            helper.setText(R.id.badgeNum,item.getCount()+"");
                        }else{
                            helper.getView(R.id.badgeNum).setVisibility(View.GONE);
                        }
						// Only 0 and 1 set the label. Any other value leaves tvCommunity as it
						// was.
						switch (item.getSex()) {
							case 0:
								helper.setText(R.id.tvCommunity, "性别：女");
								break;
							case 1:
								helper.setText(R.id.tvCommunity, "性别：男");
								break;
						}
						// The listener is set again on each bind and captures this row's item, so
						// a reused row opens the member it currently shows.
						helper.getConvertView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle args = new Bundle();
								args.putInt("id", item.getDrug_user_id());
								args.putString("drug_name", item.getDrug_name());
								args.putString("station",item.getResidence_station());
								// Passes the full avatar URL, already prefixed, to the detail
								// screen.
								args.putString("avatar_url", GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
								CommonFuncUtil.goNextActivityWithArgs(MemberListActivity.this, DrugerInfoActivity.class,args,false);
							}
						});
					}

				};  
				mLvCommonWorklist.setAdapter(mAdapter);  
        }else {  
             mAdapter.notifyDataSetChanged();  
        }  
	}
}

/*
 * Searches community users by name, one page at a time, and keeps a cached list of past search
 * terms. On start the history is read from aCache and shown. A search-button press or a history
 * tap empties the results, resets mPageCount to 1 and calls getMemberList, which hides the history
 * and requests one page of PAGE_SIZE rows. Each response appends its rows to mDrugUserList, which
 * bindDataToUIMember wraps in one adapter; pull-to-refresh and load-more differ only in the page
 * number and whether the list is emptied first. Tapping a result opens DrugerInfoActivity for that
 * user.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.CommuityUser;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区帮教人员检索列表
 */
@ContentView(R.layout.activity_search_list)
public class SearchCommunityListActivity extends BaseActivity {

	@ViewInject(R.id.refreshContainer)
	private RefreshLayout mRefreshContainer;

	@ViewInject(R.id.lvSearchlist)
	private ListView mLvSearchList;

	@ViewInject(R.id.btnSearch)
	private Button mBtnSearch;

	@ViewInject(R.id.edtTxtSearch)
	private EditText mEdtTxtSearch;

	@ViewInject(R.id.ivBack)
	private ImageView mIvBack;

	@ViewInject(R.id.history_layout)
	private View historyLayout;

	@ViewInject(R.id.history)
	private ListView hisListview;

	@ViewInject(R.id.ivDelete)
	private ImageView delete;

	// 适配器
	private CommonAdapter mAdapter;

	// 封装吸毒人员信息的bean的集合
	private List<CommuityUser> mDrugUserList;

	// 是否处于加载更多中
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		initRefreshListeners();

	}

	@Override
	public void initView() {
		super.initView();
		mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
		// The history is stored in aCache under community_history. It is null on first use, and
		// initHistoryData then starts an empty list.
		items = (List<String>) aCache.getAsObject("community_history");
		initHistoryData();

	}

	@OnClick(R.id.ivBack)
	public void onIvBack(View view) {
		finish();
	}

	/**
	 * Search history, newest first. The search button and the delete icon each write it back to
	 * aCache after changing it.
	 */
	List<String> items;
	private CommonAdapter mHistoryAdapter;

	private void initHistoryData() {
		if (items == null) {
			items = new ArrayList<String>();
		}
		if (mHistoryAdapter == null) {
			mHistoryAdapter = new CommonAdapter<String>(this, items,
					R.layout.item_simple_text) {
				@Override
				public void convert(ViewHolder viewHolder, final String item) {
					viewHolder.setText(R.id.text1, item);
					viewHolder.getConvertView().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Old results are cleared (and the list view told) so page 1
									// of the new search replaces them instead of appending, and
									// paging starts again. The item is passed explicitly because
									// it is also the search term.
									if (mDrugUserList != null) {
										mDrugUserList.clear();
										if (mAdapter != null) {
											mAdapter.notifyDataSetChanged();
										}
									}
									// Filling the box keeps the term for later load-more and
									// refresh calls, which pass an empty search and so fall back
									// to the box text.
									mEdtTxtSearch.setText(item);
									mPageCount = 1;
									getMemberList(mPageCount, item);
								}
							});
				}
			};
			hisListview.setAdapter(mHistoryAdapter);
		} else {
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.ivDelete)
	public void deleteHistory(View view) {
		// Clearing in place keeps mHistoryAdapter on the same list. Saving the emptied list keeps
		// the history cleared on the next start.
		if (items == null) {
			items = new ArrayList<String>();
		}
		items.clear();
		aCache.put("community_history", (Serializable) items);
		mHistoryAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.btnSearch)
	public void onBtnSearchClick(View view) {
		// Blank or whitespace-only input shows a prompt toast and sends no request.
		if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
			CommonFuncUtil.getToast(this, "请输入搜索人姓名");
		} else {
			if (mDrugUserList != null) {
				mDrugUserList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			if (items == null) {
				items = new ArrayList<String>();
			}
			// The untrimmed text goes to the front, so the newest term lists first. An earlier
			// identical entry stays in the list as well.
			items.add(0, mEdtTxtSearch.getText().toString());
			aCache.put("community_history", (Serializable) items);

			mPageCount = 1;
			// The empty search argument makes getMemberList read the term from the box.
			getMemberList(mPageCount, "");
		}
	}

	/**
	 * mPageCount is the last page requested. It is 1 after a refresh or a new search and 3 after
	 * two load-mores.
	 */
	private final int PAGE_SIZE = 15;
	private int mPageCount = 1;

	/**
	 * 初始化刷新和加载监听
	 */
	private void initRefreshListeners() {
		// 刷新
		mRefreshContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Refresh reloads page 1 for the current box text. Setting mAdapter to
						// null makes bindDataToUIMember build and attach a new adapter over
						// mDrugUserList.
						mPageCount = 1;
						if (mDrugUserList != null) {
							mDrugUserList.clear();
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
						mAdapter = null;
						getMemberList(mPageCount, "");
					}
				});

		// 加载
		mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// mIsLoading tells the callback to close the load-more footer. The pre-increment
				// both sends the next page and records it as the last page requested.
				mIsLoading = true;
				getMemberList(++mPageCount, "");
			}
		});
	}

	private void getMemberList(int currentPage, String search) {
		// Every request switches the screen from the history list to the results list.
		historyLayout.setVisibility(View.GONE);
		mLvSearchList.setVisibility(View.VISIBLE);
		String url = GlobalSet.APP_SERVER_URL + "app.member/getCommunityUsers";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
		params.add(new NetWorkParam("page", currentPage + "", false, "", ""));
		// A non-empty search argument (from a history tap) wins; otherwise the trimmed box text is
		// sent.
		params.add(new NetWorkParam("search",
				search.equals("") ? mEdtTxtSearch.getText().toString().trim()
						: search, false, "", ""));
		Net.get(this, url, params, new NetCallBack() {

			@Override
			public void excute(JSONObject jsonRoot) {
				// 加载显示结束
				if (mRefreshContainer.isRefreshing()) {
					mRefreshContainer.setRefreshing(false);
				}

				if (mIsLoading) {
					mRefreshContainer.setLoading(false);
					mIsLoading = false;
				}

				JSONObject data = jsonRoot.optJSONObject("data");
				JSONArray dataArray = data.optJSONArray("data");
				// An empty page, such as one past the last result, only shows a toast and leaves
				// the earlier results on screen.
				if (dataArray.length() == 0) {
					CommonFuncUtil.getErrorToast(SearchCommunityListActivity.this,
							"无数据");
				} else {

					if (mDrugUserList == null) {
						mDrugUserList = new ArrayList<CommuityUser>();
					}
					// Rows are appended, not replaced. With PAGE_SIZE 15, a full page 1 followed
					// by a page 2 of 7 rows leaves 22 users in the list.
					for (int i = 0; i < dataArray.length(); i++) {
						CommuityUser drugUserInfo = JSON
								.parseObject(dataArray.optString(i),
										CommuityUser.class);
						mDrugUserList.add(drugUserInfo);
					}
					bindDataToUIMember(mDrugUserList);
				}
			}
		});
	}

	private void bindDataToUIMember(final List<CommuityUser> dataList) {

		// Built when mAdapter is null, meaning the first results or the first results after a
		// refresh. Later pages only notify it, since their rows go into mDrugUserList in place.
		if (mAdapter == null) {
			mAdapter = new CommonAdapter<CommuityUser>(this, dataList,
					R.layout.item_lv_common_work_list) {
				@Override
				public void convert(ViewHolder viewHolder, final CommuityUser item) {
					viewHolder.setImageByUrl(R.id.ivHeaderImg,
							GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
					viewHolder.setText(R.id.tvName, item.getDrug_name());
					viewHolder
							.setText(R.id.tvTime1, "开始时间：" + item.getReal_start_time());
					viewHolder.setText(R.id.tvTime2,
							"结束时间：" + item.getReal_end_time());
					viewHolder.getView(R.id.badgeNum).setVisibility(View.GONE);
					// sex values 0 and 1 set the female and male labels. Other values set nothing
					// in this call.
					switch (item.getSex()) {
					case 0:
						viewHolder.setText(R.id.tvCommunity, "性别：女");
						break;
					case 1:
						viewHolder.setText(R.id.tvCommunity, "性别：男");
						break;
					}
					viewHolder.getConvertView().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int drugId = item.getDrug_user_id();
									String name = item.getDrug_name();
									// The detail screen receives the full avatar URL rather than
									// the stored path.
									String headurl = GlobalSet.APP_IMAGE_URL
											+ item.getAvatar_url();
									Bundle bundle = new Bundle();
									bundle.putInt("id", drugId);
									bundle.putString("drug_name", name);
									bundle.putString("avatar_url", headurl);
									CommonFuncUtil.goNextActivityWithArgs(
											SearchCommunityListActivity.this,
											DrugerInfoActivity.class, bundle,
											false);

								}
							});
				}
			};
			mLvSearchList.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
}

/*
 * Searches the server's out-list endpoint by keyword and pages the matches into a list, with its
 * own cached list of past search terms. The search button or a history tap resets to page 1 and
 * calls getMemberList. Its callback appends parsed LostDruger rows to LostDrugerList and binds
 * them through bindDataToUIMember. Refresh asks for page 1 again and load-more asks for the next
 * page through the same request. Tapping a result opens a different screen depending on the
 * person's status code.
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
import com.branolix.poomc.bean.LostDruger;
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
 * 失联查询
 */
@ContentView(R.layout.activity_search_list)
public class SearchLostListActivity extends BaseActivity {

	@ViewInject(R.id.ivBack)
	private ImageView mIvBack;
	@ViewInject(R.id.edtTxtSearch)
	private EditText mEdtTxtSearch;
	@ViewInject(R.id.btnSearch)
	private Button mBtnSearch;
	@ViewInject(R.id.refreshContainer)
	private RefreshLayout mRefreshContainer;
	@ViewInject(R.id.lvSearchlist)
	private ListView mLvSearchList;

	@ViewInject(R.id.history)
	private ListView hisListview;
	@ViewInject(R.id.history_layout)
	private View historyLayout;
	/**
	 * Past terms, newest first; the history adapter wraps this same object, so it is changed in
	 * place.
	 */
	List<String> items;
	@ViewInject(R.id.ivDelete)
	private ImageView delete;
	private CommonAdapter mAdapter;

	private final int PAGE_SIZE = 15;
	/**
	 * Set back to 1 on any new search or refresh, and raised by one before each load-more request.
	 */
	private int mPageCount = 1;

	/**
	 * Gathers rows from every loaded page and is the list the result adapter wraps, so it is
	 * cleared rather than replaced.
	 */
	private List<LostDruger> LostDrugerList = null;
	/**
	 * Tells the response callback to end the load-more indicator.
	 */
	private boolean mIsLoading = false;

	public static final int SEARCH_REQUEST_CODE_SIGN = 514;

	private CommonAdapter mHistoryAdapter;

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
		// History uses the "lost-list-history" key, apart from the "history" key of the name
		// search, so the two term lists stay separate; the value is null before anything is saved.
		items = (List<String>) aCache.getAsObject("lost-list-history");
		initHistoryData();
	}

	@OnClick(R.id.ivBack)
	public void onIvBack(View view) {
		finish();
	}

	private void initHistoryData() {
		if (items == null)
			items = new ArrayList<>();

		if (mHistoryAdapter == null) {
			mHistoryAdapter = new CommonAdapter<String>(this, items,
					R.layout.item_simple_text) {
				@Override
				public void convert(ViewHolder holder, final String item) {
					holder.setText(R.id.text1, item);

					// A past term clears the results, resets to page 1 and searches that term
					// without adding it to history again.
					holder.getConvertView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (LostDrugerList != null)
										LostDrugerList.clear();
									if (mAdapter != null)
										mAdapter.notifyDataSetChanged();
									mPageCount = 1;
									mEdtTxtSearch.setText(item);
									getMemberList(1, item);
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
		if (items == null)
			items = new ArrayList<>();
		// The list is emptied in place and the empty list is saved, so the history adapter shows
		// no rows.
		items.clear();
		aCache.put("lost-list-history", (Serializable) items);
		mHistoryAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.btnSearch)
	public void onBtnSearchClick(View view) {

		// Only a box that is non-empty after trimming starts a search.
		if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim()))
			CommonFuncUtil.getToast(this, "请输入搜索人姓名");
		else {

			if (LostDrugerList != null)
				LostDrugerList.clear();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			mPageCount = 1;

			if (items == null)
				items = new ArrayList<>();
			// Added at the front untrimmed, duplicates included, then the whole list is saved.
			items.add(0, mEdtTxtSearch.getText().toString());
			aCache.put("lost-list-history", (Serializable) items);
			getMemberList(1, "");
		}
	}

	/**
	 * 初始化下拉和滑动加载更多的方法
	 */
	private void initRefreshListeners() {
		mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mPageCount = 1;
				if (LostDrugerList != null)
					LostDrugerList.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				// With the adapter dropped, the next bind builds a new one and sets it on the list
				// view.
				mAdapter = null;
				getMemberList(mPageCount,"");
			}
		});

		mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				mIsLoading = true;
				// Raised before the request, so the first load-more after a search asks for page
				// 2.
				mPageCount++;
				getMemberList(mPageCount,"");
			}
		});

	}

	/**
	 * 获取成员列表
	 * 
	 * @param page_num
	 *            页码
	 */
	private void getMemberList(int page_num,String keyword) {
		// Any request hides the history panel for good and shows the results list.
		historyLayout.setVisibility(View.GONE);
		mLvSearchList.setVisibility(View.VISIBLE);
		
		String url = GlobalSet.APP_SERVER_URL + "app.member/getOutList";
		List<NetWorkParam> list = new ArrayList<NetWorkParam>();
		NetWorkParam param = new NetWorkParam("page_size", PAGE_SIZE + "",
				false, "", "");
		list.add(param);

		param = new NetWorkParam("page", page_num + "", false, "", "");
		list.add(param);

		String input;
		// An empty keyword means read the trimmed search box; a history tap passes its term
		// instead.
		if(keyword.equals(""))
			input = mEdtTxtSearch.getText().toString().trim();
		else
			input = keyword;
		
		param = new NetWorkParam("search", input, false, "", "");
		list.add(param);

		Net.get(this, url, list, new NetCallBack() {
			@Override
			public void excute(JSONObject jsonObject) {
				// Indicators are stopped first, so they end even for an empty page.
				if (mRefreshContainer.isRefreshing()) {
					mRefreshContainer.setRefreshing(false);
				}

				if (mIsLoading) {
					mRefreshContainer.setLoading(false);
					mIsLoading = false;
				}

				// Rows come from data.data; each is parsed with fastjson into a LostDruger and
				// appended after earlier pages.
				JSONArray array = jsonObject.optJSONObject("data").optJSONArray("data");

				// An empty page leaves the rows of earlier pages and only shows a toast.
				if (array.length() == 0) {
					CommonFuncUtil.getErrorToast(SearchLostListActivity.this,
							"无数据");
					return;
				}

				if (LostDrugerList == null)
					LostDrugerList = new ArrayList<LostDruger>();

				for (int i = 0; i < array.length(); i++) {
					LostDruger member = JSON.parseObject(array.optString(i),
							LostDruger.class);
					LostDrugerList.add(member);
				}
				bindDataToUIMember(LostDrugerList);
			}
		});
	}

	/**
	 * 绑定数据到成员
	 * 
	 * @param memberList
	 */
	private void bindDataToUIMember(final List<LostDruger> memberList) {
		// Built once per bound list; later pages only notify it.
		if (mAdapter == null) {
			mAdapter = new CommonAdapter<LostDruger>(this, memberList,
					R.layout.item_lv_exam) {
				@Override
				public void convert(ViewHolder holder,final LostDruger item) {
					// Avatar, name and status text all come from the nested drug user object of
					// each row.
					holder.setImageByUrl(R.id.ivHeaderImg,
							GlobalSet.APP_IMAGE_URL
									+ item.getDrug_user().getAvatar_url());
					holder.setText(R.id.tvName, item.getDrug_user()
							.getDrug_name());

					holder.setText(R.id.tvTime1, "人员状态: "
							+ item.getDrug_user().getDrug_user_status_text());

					holder.getConvertView().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Status 18 or 19 opens WeifanActivity with the row id,
									// drug_user_id and drug_reg_id; 16 or 17 opens LostActivity
									// with the same ids plus the status; any other status makes
									// the tap do nothing.
									if(item.getDrug_user().getDrug_user_status() == 19 || item.getDrug_user().getDrug_user_status() == 18){
										Bundle args = new Bundle();
										args.putInt("id",item.getId());
										args.putInt("drug_user_id",item.getDrug_user().getDrug_user_id());
										args.putInt("drug_reg_id", item.getDrug_user().getDrug_reg_id());
										CommonFuncUtil.goNextActivityWithArgs(SearchLostListActivity.this,
												WeifanActivity.class, args, false);
									}
									if (item.getDrug_user().getDrug_user_status() == 17
										|| item.getDrug_user().getDrug_user_status() == 16){
										Bundle args = new Bundle();
										args.putInt("id",item.getId());
										args.putInt("drug_user_id", item.getDrug_user().getDrug_user_id());
										args.putInt("drug_reg_id", item.getDrug_user().getDrug_reg_id());
										args.putInt("status",item.getDrug_user().getDrug_user_status());
										CommonFuncUtil.goNextActivityWithArgs(SearchLostListActivity.this,
												LostActivity.class, args, false);
									}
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

/*
 * Searches people by name on the server and lists the matches page by page, while keeping a cached
 * list of past search terms. Pressing the search button with a term, or tapping a past term,
 * clears the result rows, resets the page to 1 and calls getMemberList. Its callback appends the
 * parsed page to mDrugUserList and passes it to bindDataToUIMember. Pull-to-refresh asks for page
 * 1 again and load-more asks for the next page through the same request. Both adapters wrap lists
 * held in fields, so changes appear by editing those lists in place and calling
 * notifyDataSetChanged.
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
import com.branolix.poomc.bean.DrugUser;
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
 * 姓名搜索
 * 
 */
@ContentView(R.layout.activity_search_list)
public class SearchListActivity extends BaseActivity {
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
	 * Past search terms, newest first; after initHistoryData the history adapter wraps this same
	 * list object, so it is changed in place rather than replaced.
	 */
	List<String> items;
	@ViewInject(R.id.ivDelete)
	private ImageView delete;
	private CommonAdapter mAdapter;

	/**
	 * Sent as page_size next to the page number on every request.
	 */
	private final int PAGE_SIZE = 15;
	/**
	 * Page of the latest request; set back to 1 before any new search or refresh, and raised by
	 * one on each load-more before the request goes out.
	 */
	private int mPageCount = 1;

	/**
	 * Gathers rows across pages and stays the same object once created, so the result adapter
	 * built on it sees later clears and appends.
	 */
	private List<DrugUser> mDrugUserList = null;
	/**
	 * Set by load-more so the response callback knows to end the loading indicator; the refresh
	 * indicator is checked through isRefreshing instead.
	 */
	private boolean mIsLoading = false;

	private CommonAdapter mHistoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before initView and initRefreshListeners, because it fills the view
		// fields both of them use.
		ViewUtils.inject(this);
		initView();
		initRefreshListeners();

	}

	@Override
	public void initView() {
		super.initView();
		mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
		// Terms saved under the "history" key; null when nothing has been saved yet, which
		// initHistoryData turns into an empty list.
		items = (List<String>) aCache.getAsObject("history");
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

					// Tapping a past term empties the results, resets to page 1 and searches that
					// exact term; unlike the search button, it does not add the term to history
					// again.
					holder.getConvertView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (mDrugUserList != null)
										mDrugUserList.clear();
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
		// Empties the list in place and saves the empty list, so the adapter that wraps it shows
		// no rows.
		if (items == null)
			items = new ArrayList<>();
		items.clear();
		aCache.put("history", (Serializable) items);
		mHistoryAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.btnSearch)
	public void onBtnSearchClick(View view) {

		// A search starts only if the box holds text after trimming; otherwise a toast asks for a
		// name.
		if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim()))
			CommonFuncUtil.getToast(this, "请输入搜索人姓名");
		else {

			if (mDrugUserList != null)
				mDrugUserList.clear();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			mPageCount = 1;

			if (items == null)
				items = new ArrayList<>();
			// The term goes in at the front, untrimmed, and even when already present, so
			// searching "Li" twice gives two "Li" entries; the whole list is then written back to
			// the cache.
			items.add(0, mEdtTxtSearch.getText().toString());
			aCache.put("history", (Serializable) items);
			// An empty term tells getMemberList to read the trimmed text from the search box.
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
				if (mDrugUserList != null)
					mDrugUserList.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				// Dropping the adapter makes the next bindDataToUIMember build a new one and set
				// it on the list view.
				mAdapter = null;
				getMemberList(mPageCount, "");
			}
		});

		mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				mIsLoading = true;
				// The page is raised before the request, so right after a first search the first
				// load-more asks for page 2.
				mPageCount++;
				getMemberList(mPageCount, "");
			}
		});

	}

	/**
	 * 获取成员列表
	 * 
	 * @param page_num
	 *            页码
	 */
	private void getMemberList(int page_num, String term) {
		// Once any request starts, the history panel is hidden and the results are shown; nothing
		// in this class shows the history again.
		historyLayout.setVisibility(View.GONE);
		mLvSearchList.setVisibility(View.VISIBLE);

		String url = GlobalSet.APP_SERVER_URL + "app.member/getAllDrugUsers";
		List<NetWorkParam> list = new ArrayList<NetWorkParam>();
		NetWorkParam param = new NetWorkParam("page_size", PAGE_SIZE + "",
				false, "", "");
		list.add(param);

		param = new NetWorkParam("page", page_num + "", false, "", "");
		list.add(param);

		String input;
		// An empty term falls back to the search box; a history tap passes its own term here.
		if (term.equals(""))
			input = mEdtTxtSearch.getText().toString().trim();
		else
			input = term;

		param = new NetWorkParam("search", input, false, "", "");
		list.add(param);

		Net.get(this, url, list, new NetCallBack() {
			@Override
			public void excute(JSONObject jsonObject) {

				// Both indicators are stopped before parsing, so they end even when the page is
				// empty.
				if (mRefreshContainer.isRefreshing()) {
					mRefreshContainer.setRefreshing(false);
				}

				if (mIsLoading) {
					mRefreshContainer.setLoading(false);
					mIsLoading = false;
				}

				// Rows sit under data.data in the response; each element is parsed with fastjson
				// into a DrugUser and appended, so later pages land below earlier rows.
				JSONObject data = jsonObject.optJSONObject("data");
				JSONArray array = data.optJSONArray("data");

				// On an empty page, existing rows stay and only a toast is shown; a new search or
				// refresh has already cleared them.
				if (array.length() == 0) {
					CommonFuncUtil.getErrorToast(SearchListActivity.this,
							"无数据");
					return;
				}

				if (mDrugUserList == null)
					mDrugUserList = new ArrayList<DrugUser>();

				for (int i = 0; i < array.length(); i++) {
					DrugUser member = JSON.parseObject(array.optString(i),
							DrugUser.class);
					mDrugUserList.add(member);
				}
				bindDataToUIMember(mDrugUserList);
			}
		});
	}

	/**
	 * 绑定数据到成员
	 * 
	 * @param memberList
	 */
	private void bindDataToUIMember(final List<DrugUser> memberList) {
		// The adapter is built once and bound to the accumulating list; after that, new pages only
		// need a notify.
		if (mAdapter == null) {
			mAdapter = new CommonAdapter<DrugUser>(this, memberList,
					R.layout.item_lv_common_work_list) {
				@Override
				public void convert(ViewHolder holder,
						final DrugUser itemMember) {
					holder.setImageByUrl(R.id.ivHeaderImg,
							GlobalSet.APP_IMAGE_URL
									+ itemMember.getAvatar_url());
					holder.setText(R.id.tvName, itemMember.getDrug_name());
					holder.getView(R.id.badgeNum).setVisibility(View.GONE);

					// Sex 0 shows as female and 1 as male.
					switch (itemMember.getSex()) {
					case 0:
						holder.setText(R.id.tvCommunity, "性别：女");
						break;

					case 1:
						holder.setText(R.id.tvCommunity, "性别：男");
						break;

					default:
						break;
					}

					// When is_community is 0, the second line is hidden and drug_user_level is
					// shown as a risk level (0 not assessed, 1 high, 2 medium, 3 low); any other
					// value shows the real start and end times on two lines.
					if (itemMember.getIs_community() == 0) {
						holder.getView(R.id.tvTime2).setVisibility(View.GONE);
						switch (itemMember.getDrug_user_level()) {
						case 0:
							holder.setText(R.id.tvTime1, "风险等级：未评估");
							break;
						case 1:
							holder.setText(R.id.tvTime1, "风险等级：高");
							break;
						case 2:
							holder.setText(R.id.tvTime1, "风险等级：中");
							break;
						case 3:
							holder.setText(R.id.tvTime1, "风险等级：低");
							break;

						default:
							break;
						}
					} else {
						holder.getView(R.id.tvTime2).setVisibility(View.VISIBLE);
						holder.setText(R.id.tvTime1, "开始时间："
								+ itemMember.getReal_start_time());
						holder.setText(R.id.tvTime2, "结束时间："
								+ itemMember.getReal_end_time());
					}

					holder.getConvertView().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Passes the user id, the name and the full avatar URL (image
									// base plus avatar path) to DrugerInfoActivity.
									Bundle args = new Bundle();
									args.putInt("id", itemMember.getDrug_user_id());
									args.putString("drug_name",
											itemMember.getDrug_name());
									args.putString("avatar_url",
											GlobalSet.APP_IMAGE_URL
													+ itemMember.getAvatar_url());

									CommonFuncUtil.goNextActivityWithArgs(
											SearchListActivity.this,
											DrugerInfoActivity.class, args, false);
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

/*
 * Screen that searches leave records by a person's name, lists them page by page with one
 * expandable row at a time, and lets the user approve a leave or close it. A search, a history
 * tap, a pull-to-refresh or a successful close each clears mConfirmListBeanList, resets the page
 * counter to 1 and calls getMemberList, whose network callback appends parsed rows and hands that
 * same list to OneExpandAdapter; a load-more request bumps the page and appends. Past search terms
 * are cached newest first in a list that backs the history ListView, which getMemberList hides
 * when a request starts. Closing a leave goes through a reused dialog whose submit calls postData,
 * a JSON PUT carrying the login token.
 */
package com.branolix.poomc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.LeaveConfirmListBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.DateTimeUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CenterDialog;
import com.branolix.poomc.widget.RefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去销假信息列表页面
 */
@ContentView(R.layout.activity_search_list)
public class SearchLeaveConfirmListActivity extends BaseActivity {

    @ViewInject(R.id.btnSearch)
    private Button mBtnSearch;
    @ViewInject(R.id.edtTxtSearch)
    private EditText mEdtTxtSearch;
    @ViewInject(R.id.lvSearchlist)
    private ListView mLvSearchList;

    @ViewInject(R.id.ivBack)
    private ImageView mIvBack;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;


    /**
     * Tapping this icon clears the saved search history through deleteHistory.
     */
    @ViewInject(R.id.ivDelete)
    private ImageView delete;
    @ViewInject(R.id.history)
    private ListView hisListview;
    /**
     * Container for the history list; getMemberList hides it and shows the result list instead.
     */
    @ViewInject(R.id.history_layout)
    private View historyLayout;

    private CenterDialog mDialog;
    /**
     * Search history with the newest term first; mHistoryAdapter is built over this same list
     * object, so inserting into it or clearing it changes the history ListView after a notify.
     */
    List<String> items;
    private CommonAdapter mHistoryAdapter;

    /**
     * Request and result pair checked in onActivityResult; that result for that request reloads
     * the list from page 1.
     */
    private static final int REQUEST_CODE_LEAVE = 0x101;
    public static final int RESULT_CODE_LEAVE = 0x102;

    private OneExpandAdapter oneExpandAdapter;

    private final int PAGE_SIZE = 15;// 默认加载条目数
    /**
     * Page number sent as "page", starting at 1; it is reset to 1 on every new search or refresh
     * and incremented before each load-more request.
     */
    private int mPageCount = 1;// 当前页数
    /**
     * Accumulates rows across pages; it is created on the first non-empty response and then
     * reused, so OneExpandAdapter, which keeps this same reference, sees cleared or appended rows
     * after notifyDataSetChanged.
     */
    private List<LeaveConfirmListBean> mConfirmListBeanList = null;
    /**
     * Set by onLoad so the response callback knows it must end the load-more indicator.
     */
    private boolean mIsLoading = false;


    /**
     * Position of the single expanded row, or -1 when none is open; reset to -1 when the list is
     * reloaded after a close or an approval, so a stale position does not expand a different row.
     */
    private int currentItem = -1;
    SweetAlertDialog pPostDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Field injection has to run before initView, which uses injected views such as
        // mRefreshContainer; in the other order those fields would still be null.
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        // Progress dialog shown while postData waits for the server; it is not cancelable, so only
        // postData's two callbacks close it.
        pPostDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pPostDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pPostDialog.setTitleText("正在提交...");
        pPostDialog.setCancelable(false);

        // Built once here and reused by showRemoveLeaveDialog for every row.
        mDialog = new CenterDialog(this, R.layout.dialog_remove_leave, new int[0]);
        // Restores the history saved by onBtnSearchClick and deleteHistory; when nothing is cached
        // this is null, and initHistoryData replaces it with an empty list.
        items = (List<String>) aCache.getAsObject("leave-confirm-history");
        initHistoryData();
    }

    @OnClick(R.id.ivBack)
    public void onIvBack(View view) {
        finish();
    }

    private void initHistoryData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new CommonAdapter<String>(this, items, R.layout.item_simple_text) {
                @Override
                public void convert(com.branolix.poomc.adapter.ViewHolder holder, final String item) {
                    holder.setText(R.id.text1, item);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A history tap clears the old rows and the page counter before the
                            // request so the response appends to an empty list; the term is passed
                            // explicitly, so getMemberList does not read it back from the edit
                            // box.
                            if (mConfirmListBeanList != null) {
                                mConfirmListBeanList.clear();
                            }
                            if (oneExpandAdapter != null) {
                                oneExpandAdapter.notifyDataSetChanged();
                            }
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
    public void deleteHistory(View v) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        aCache.put("leave-confirm-history", (Serializable) items);
        mHistoryAdapter.notifyDataSetChanged();
    }


    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View view) {
        // Input that is empty or only whitespace shows a prompt instead of searching.
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
        } else {
            if (mConfirmListBeanList != null) {
                mConfirmListBeanList.clear();
            }
            if (oneExpandAdapter != null) {
                oneExpandAdapter.notifyDataSetChanged();
            }
            mPageCount = 1;
            if (items == null) {
                items = new ArrayList<>();
            }
            // The new term goes to the front; it is stored untrimmed and equal terms are not
            // merged, so searching the same name twice adds two entries.
            items.add(0, mEdtTxtSearch.getText().toString());
            aCache.put("leave-confirm-history", (Serializable) items);
            // An empty keyword makes getMemberList read the trimmed edit text as the search term.
            getMemberList(1, "");
        }
    }

    /**
     * 刷新事件
     */
    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with whatever is currently in the edit box.
                mPageCount = 1;
                if (mConfirmListBeanList != null) {
                    mConfirmListBeanList.clear();
                }
                if (oneExpandAdapter != null) {
                    oneExpandAdapter.notifyDataSetChanged();
                }
                // Dropping the adapter makes bindDataToUIMember create and set a new one on the
                // next non-empty response; until then the ListView keeps the old adapter over the
                // now cleared list.
                oneExpandAdapter = null;
                getMemberList(mPageCount, "");
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The counter goes up before the request, so with 15 rows per page the first
                // load-more asks for page 2, which holds rows 16 to 30.
                mIsLoading = true;
                mPageCount++;
                getMemberList(mPageCount, "");
            }
        });
    }

    private void getMemberList(int page, String keyword) {
        // Each request swaps the history panel for the result list.
        historyLayout.setVisibility(View.GONE);
        mLvSearchList.setVisibility(View.VISIBLE);
        //应用的接口地址
        String mainUrl = GlobalSet.APP_SERVER_URL + "app.member/getLeaveList";
        List<NetWorkParam> mPostParamList = new ArrayList<>();

        mPostParamList.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        mPostParamList.add(new NetWorkParam("page", page + "", false, "", ""));

        // Search term is the explicit keyword when one is given, otherwise the trimmed text of the
        // edit box.
        mPostParamList.add(new NetWorkParam("search", keyword.equals("") ?
                mEdtTxtSearch.getText().toString().trim() : keyword, false, "", ""));

        Net.post(this, mainUrl, mPostParamList, new NetCallBack() {
            @Override
            public void excute(JSONObject mJSONObject) {
                // Both indicators are stopped before the data is checked, so they end even when
                // the page comes back empty.
                if (mRefreshContainer.isRefreshing()) mRefreshContainer.setRefreshing(false);
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // Rows are read from data.data of the response; an empty array only shows a toast
                // and leaves the rows already on screen, so a load-more past the last page keeps
                // the earlier pages.
                JSONArray mJSONArray = mJSONObject.optJSONObject("data").optJSONArray("data");
                if (mJSONArray.length() == 0) {
                    CommonFuncUtil.getErrorToast(SearchLeaveConfirmListActivity.this, "无数据");
                } else {
                    if (mConfirmListBeanList == null) {
                        mConfirmListBeanList = new ArrayList<>();
                    }
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        // Each element is parsed by fastjson from its JSON text and appended, so
                        // pages accumulate in the order the server returns them.
                        LeaveConfirmListBean leaveConfirmListBean = JSON.parseObject(mJSONArray.optString(i), LeaveConfirmListBean.class);
                        mConfirmListBeanList.add(leaveConfirmListBean);
                    }
                    bindDataToUIMember(mConfirmListBeanList);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 and collapses any open row, using the current edit text as the
        // search term.
        if (REQUEST_CODE_LEAVE == requestCode && RESULT_CODE_LEAVE == resultCode) {
            mConfirmListBeanList.clear();
            if (oneExpandAdapter != null) {
                oneExpandAdapter.notifyDataSetChanged();
            }
            mPageCount = 1;
            currentItem = -1;
            getMemberList(1, "");
        }
    }


    /**
     * Creates the adapter once over the shared list; later calls only notify it, because the
     * appended rows are already in the list it holds.
     */
    private void bindDataToUIMember(List<LeaveConfirmListBean> confirmListBeanList) {
        if (oneExpandAdapter == null) {
            oneExpandAdapter = new OneExpandAdapter(this, confirmListBeanList);
            mLvSearchList.setAdapter(oneExpandAdapter);
        } else {
            oneExpandAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows the leave-close dialog. The same dialog is reused for every row,
     * so its views are looked up and its listeners replaced on each call.
     */
    private void showRemoveLeaveDialog(String name, final int id) {
        // The dialog is shown before its views are looked up and filled with this row's name.
        mDialog.show();
        TextView tvName = (TextView) mDialog.findViewById(R.id.tvName);
        final EditText edtTxtLeaveDesc = (EditText) mDialog.findViewById(R.id.edtTxtLeaveDesc);
        TextView tvLeaveTime = (TextView) mDialog.findViewById(R.id.tvLeaveTime);
        Button btnSubmit = (Button) mDialog.findViewById(R.id.btnSubmit);
        ImageView cancel = (ImageView) mDialog.findViewById(R.id.cancel);
        // Shows the current date from DateTimeUtil.getDateEN; postData reads the date again when
        // submitting rather than taking this text.
        tvLeaveTime.setText(DateTimeUtil.getDateEN());
        tvName.setText(name);

        // Listeners are replaced on every call, so submit always uses the id of the row that
        // opened the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opinion is sent exactly as typed and may be empty.
                postData(id, edtTxtLeaveDesc.getText().toString());
            }
        });
    }

    /**
     * 提交销假
     */
    private void postData(int id, String opinion) {
        // Request body: the leave id, the close time as the current date, and the opinion typed in
        // the dialog.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);//请假id
            jsonObject.put("sick_time", DateTimeUtil.getDateEN());
            jsonObject.put("sick_opinion", opinion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the request and dismissed first thing in both callbacks.
        pPostDialog.show();
        String url = GlobalSet.APP_SERVER_URL + "app.member/removeLeave";

        // Sent as a PUT with a raw JSON body and the login token in the jwt-token header, unlike
        // the list query, which goes through Net.post.
        OkHttpUtils.put()//
                .url(url)//
                .addHeader("jwt-token", mApplication.getToken())
                .requestBody(RequestBody.create(MediaType.parse("application/json"),
                        jsonObject.toString()))
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        pPostDialog.dismiss();
                        // A timeout gets a fixed message; any other failure shows the exception's
                        // own message.
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(SearchLeaveConfirmListActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(SearchLeaveConfirmListActivity.this, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        pPostDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            // Codes 1 and 200 both mean success: the close dialog is dismissed and
                            // the list is rebuilt from page 1 with the current edit text, so the
                            // closed leave shows its new state.
                            if (json.getInt("code") == 1
                                    || json.getInt("code") == 200) {
                                CommonFuncUtil.getToast(SearchLeaveConfirmListActivity.this, "销假成功");
                                mDialog.dismiss();
                                if (mConfirmListBeanList != null) {
                                    mConfirmListBeanList.clear();
                                }
                                if (oneExpandAdapter != null) {
                                    oneExpandAdapter.notifyDataSetChanged();
                                }
                                mPageCount = 1;
                                currentItem = -1;
                                getMemberList(1, "");
                            } else {
                                // Codes 1005 and 1006 both clear the activity stack and open
                                // LoginActivity, 1006 with a prompt first; any other code gives no
                                // message and leaves the close dialog open.
                                if (json.getInt("code") == 1005) {
                                    removeALLActivity();
                                    CommonFuncUtil.goNextActivityWithNoArgs
                                            (SearchLeaveConfirmListActivity.this, LoginActivity.class, false);
                                } else if (json.getInt("code") == 1006) {
                                    CommonFuncUtil.getToast(SearchLeaveConfirmListActivity.this, "请重新登录");
                                    removeALLActivity();
                                    CommonFuncUtil.goNextActivityWithNoArgs
                                            (SearchLeaveConfirmListActivity.this, LoginActivity.class, false);
                                }
                            }

                        } catch (JSONException e) {
                            // A response that is not JSON or has no integer code ends here with
                            // only a stack trace, and the close dialog stays open.
                            e.printStackTrace();
                        }

                    }

                });
    }


    /**
     * 单项展开的列表适配器
     */
    public class OneExpandAdapter extends BaseAdapter {
        private Context context;
        private List<LeaveConfirmListBean> confirmListBeanList;


        /**
         * Keeps the activity's own result list rather than a copy, so changes made by the activity
         * show up after notifyDataSetChanged.
         */
        public OneExpandAdapter(Context context, List<LeaveConfirmListBean> confirmListBeanList) {
            this.context = context;
            this.confirmListBeanList = confirmListBeanList;
        }

        @Override
        public int getCount() {
            return confirmListBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return confirmListBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a given id names a different record after a reload.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views are looked up once; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_leave, parent, false);
                // 控件实例化
                holder = new ViewHolder();
                holder.hide = (LinearLayout) convertView.findViewById(R.id.hide_zone);
                holder.show = (RelativeLayout) convertView.findViewById(R.id.show);
                holder.vHide = (LinearLayout) convertView.findViewById(R.id.vHide);
                holder.avatar = (ImageView) convertView.findViewById(R.id.ivHeaderImg);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvTime1 = (TextView) convertView.findViewById(R.id.tvTime1);
                holder.tvCommunity = (TextView) convertView.findViewById(R.id.tvCommunity);

                holder.tvStart_time = (TextView) convertView.findViewById(R.id.tvStart_time);
                holder.tvEnd_time = (TextView) convertView.findViewById(R.id.tvEnd_time);
                holder.tvReason = (TextView) convertView.findViewById(R.id.tvReason);
                holder.tvDestination = (TextView) convertView.findViewById(R.id.tvDestination);
                holder.tvDestination_police_station = (TextView) convertView.findViewById(R.id.tvDestination_police_station);

                holder.tvOperation = (TextView) convertView.findViewById(R.id.tvOperation);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final LeaveConfirmListBean item = confirmListBeanList.get(position);
            // The position is stored on the row so the shared click listener below can read which
            // row was tapped.
            holder.show.setTag(position);
            PoomcApplication.getInstance();
            // The avatar path is appended to the image base URL and loaded by the application-wide
            // bitmap loader.
            PoomcApplication.mBitmapUtils.display(holder.avatar, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
            holder.tvName.setText(item.getDrug_name());
            holder.tvCommunity.setText(item.getPolice_name());
            // Type 1 shows as not yet approved in yellow, type 2 as approved.
            holder.tvTime1.setText(transStatus(item.getLeave_type()));
            if (item.getLeave_type() == 1) {
                holder.tvTime1.setTextColor(getResources().getColor(R.color.YELLOW_H));
            }
            holder.tvStart_time.setText(item.getStart_time());
            holder.tvEnd_time.setText(item.getEnd_time());
            holder.tvReason.setText(item.getReason());
            holder.tvDestination.setText(item.getDestination());
            holder.tvDestination_police_station.setText(item.getDestin_police());
            // Type 1 offers the approval screen, type 2 offers closing the leave.
            switch (item.getLeave_type()) {
                case 1:
                    holder.tvOperation.setBackgroundResource(R.drawable.sp_bg_btn_blue3);
                    holder.tvOperation.setText("去审批");
                    break;
                case 2:
                    holder.tvOperation.setBackgroundResource(R.drawable.sp_bg_btn_green);
                    holder.tvOperation.setText("去销假");
                    break;
            }
            // Only the row whose position equals currentItem shows its detail zone; every other
            // row hides it.
            if (currentItem == position) {
                holder.hide.setVisibility(View.VISIBLE);
            } else {
                holder.hide.setVisibility(View.GONE);
            }

            holder.show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open row collapses it, tapping any other row moves the expansion
                    // there; for example with row 2 open, tapping row 5 sets currentItem to 5 and
                    // the full refresh hides row 2's details.
                    int tag = (Integer) v.getTag();
                    if (tag == currentItem) {
                        currentItem = -1;
                    } else {
                        currentItem = tag;
                    }
                    notifyDataSetChanged();
                }
            });

            holder.tvOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens ApprovalLeaveActivity with the leave id in the bundle, type 2
                    // opens the close dialog, and any other type does nothing.
                    if (1 == item.getLeave_type()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", item.getLeave_id());
                        CommonFuncUtil.goNextActivityWithArgs(SearchLeaveConfirmListActivity.this,
                                ApprovalLeaveActivity.class, bundle, true);
                    }
                    if (2 == item.getLeave_type()) {
                        showRemoveLeaveDialog(item.getDrug_name(), item.getLeave_id());
                    }
                }
            });

            // Copied to a final local so the click listener can reach this row's detail zone.
            final ViewHolder finalHolder = holder;
            holder.vHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses this row directly without notifyDataSetChanged, since only its own
                    // visibility changes.
                    currentItem = -1;
                    finalHolder.hide.setVisibility(View.GONE);
                }
            });

            return convertView;
        }

        /**
         * Maps leave type 1 and 2 to their labels; any other value gives an empty label.
         */
        private String transStatus(int status) {
            String result = "";
            switch (status) {
                case 1:
                    result = "未审批";
                    break;
                case 2:
                    result = "已审批";
                    break;
            }
            return result;
        }

        /**
         * Caches one row's views so recycled rows skip repeated findViewById calls.
         */
        private class ViewHolder {

            private LinearLayout hide, vHide;
            private RelativeLayout show;
            private ImageView avatar;
            private TextView tvName, tvTime1;
            private TextView tvCommunity;//民警所在地

            private TextView tvStart_time, tvEnd_time, tvReason, tvDestination, tvDestination_police_station;

            private TextView tvOperation;
        }
    }
}

/*
 * Shows the current community's handover records in a paged, pull-to-refresh list, and opens the
 * add and detail screens from it. Every fetch goes through getHandoverList. Its callback stops the
 * refresh or load-more indicator, appends the parsed Handover items to handoverList and passes
 * that list to bindDataToUI. handoverList, mPageCount, mAdapter and mIsLoading are shared by
 * onResume, the two refresh listeners and that callback. onResume reloads from page 1, so it makes
 * the first load when the screen appears and reloads again on return from another screen.
 */
package com.branolix.poomc.ui.activity.handover;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.Handover;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.util.ToastCallBack;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_common_wrok_list)
public class HandoverListActivity extends BaseActivity {

    public final static int REQUEST_CODE_HANDOVER = 0x201;
    private final int PAGE_SIZE = 15;
    @ViewInject(R.id.no_result)
    private View tvNoResult;
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;

    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    // Adapter
    private CommonAdapter mAdapter;

    /**
     * Page number of the latest request. onLoad increments it before fetching, so after the first
     * page a pull-up requests page 2, then page 3, and so on.
     */
    private int mPageCount = 1;//页码

    /**
     * Null until the first response arrives, and set back to null by a pull-down refresh so the
     * old items are dropped.
     */
    private List<Handover> handoverList = null;
    /**
     * Set only by onLoad. The fetch callback clears it after it stops the load-more indicator.
     */
    private boolean mIsLoading = false;//是加载还是刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before initView, because initView and the listeners use the injected views,
        // which stay null until injection.
        ViewUtils.inject(this);

        initView();

        initRefreshListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared in place rather than set to null. The adapter keeps the same list
        // object, so the notify below shows an empty list at once and the callback then refills
        // that same list.
        if (handoverList != null)
            handoverList.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        mPageCount = 1;
        getHandoverList(mPageCount);
    }

    /**
     * 初始化界面
     */
    @Override
    public void initView() {

        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("工作交接");
        mTitleCommonWorklist.setRightBtnText("添加");
        mTitleCommonWorklist.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A nonzero flag starts a handover for the logged-in user's own id. Zero first
                // asks for a work account and looks up whose id to use.
                if(mApplication.getIsWorkChange() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mApplication.getUserID());
                    CommonFuncUtil.goNextActivityWithArgs(HandoverListActivity.this, AddHandoverActivity.class, bundle, false);
                } else{
                    final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(HandoverListActivity.this);
                    builder.setTitle("工作账号填写")
                            .setPlaceholder("请输入工作账号")
                            .setInputType(InputType.TYPE_CLASS_TEXT)
                            .addAction("取消", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .addAction("确定", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(final QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    // The text is read after the dialog is dismissed and is
                                    // trimmed before it is sent as the "temp" parameter.
                                    String identity = builder.getEditText().getText().toString().trim();
                                    String url = GlobalSet.APP_SERVER_URL + "app.member/searchMember";
                                    List<NetWorkParam> params = new ArrayList<>();
                                    params.add(new NetWorkParam("temp", identity, false, "", ""));
                                    Net.post(HandoverListActivity.this, url, params, new NetCallBack() {
                                        @Override
                                        public void excute(JSONObject result) {

                                            // optInt returns 0 when "data" is missing or not a
                                            // number, so any such reply is treated as "not found"
                                            // and shows the warning instead of opening the add
                                            // screen.
                                            int id = result.optInt("data");
                                            if (id != 0) {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("id", id);
                                                CommonFuncUtil.goNextActivityWithArgs(HandoverListActivity.this, AddHandoverActivity.class, bundle, false);
                                            } else {
                                                CommonFuncUtil.getWarnToast(HandoverListActivity.this, "未找到该人员", new ToastCallBack() {
                                                    @Override
                                                    public void callback(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismiss();
                                                    }
                                                });
                                            }

                                        }
                                    });
                                }
                            }).show();

                }
            }
        });
    }

    // 刷新事件
    private void initRefreshListeners() {

        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Refresh discards both the list and the adapter. The next response builds a new
                // list object, and the old adapter would still point at the old list, so clearing
                // mAdapter makes bindDataToUI create a new adapter and set it on the ListView.
                handoverList = null;
                mPageCount = 1;
                mAdapter = null;
                getHandoverList(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                mIsLoading = true;
                // Pre-increment, so the next page is requested and mPageCount keeps that number
                // for the following load.
                getHandoverList(++mPageCount);
            }
        });
    }

    // 联网获取交接列表数据
    private void getHandoverList(int page) {
        String url = GlobalSet.APP_SERVER_URL + "app.member/getList";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("type", "1", false, "", ""));
        // All parameters are sent as strings, so the community id and page numbers are joined with
        // an empty string.
        params.add(new NetWorkParam("community_id", mApplication.getCommunityId() + "", false, "", ""));
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {

                // A response may follow either gesture, so each indicator is stopped only if it is
                // running.
                if (mRefreshContainer.isRefreshing())
                    mRefreshContainer.setRefreshing(false);
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                // The items sit under data.data. Each element is turned back into a JSON string
                // and parsed by fastjson into a Handover.
                JSONArray handovers = result.optJSONObject("data").optJSONArray("data");


                if (handoverList == null) {
                    handoverList = new ArrayList<>();
                }

                // Items are appended, not replaced, so a second page's 15 records follow the first
                // page's 15 in the same list.
                for (int i = 0; i < handovers.length(); i++) {
                    Handover handover = JSON.parseObject(handovers.optString(i), Handover.class);
                    handoverList.add(handover);

                }

                bindDataToUI(handoverList);
            }
        });
    }

    /**
     * 绑定数据到界面
     */
    private void bindDataToUI(List<Handover> datas) {
        // The no-result view is shown whenever the list is null or empty, for example when a
        // refresh returns an empty array.
        if(datas != null && datas.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }
        // The adapter is created once over the given list. Later calls only notify it, which
        // depends on the callback adding to that same list object.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<Handover>(HandoverListActivity.this, datas, R.layout.item_handover) {
                @Override
                public void convert(ViewHolder helper, final Handover item) {

                    helper.setText(R.id.name, item.getMember().getRealname());
                    helper.setText(R.id.time, item.getHandover_time_txt());
                    // Status 1 is pending review, 2 is approved and 9 is rejected. Any other value
                    // sets no status text.
                    switch (item.getStatus()) {
                        case 1:
                            helper.setText(R.id.status, "待审核");
                            break;

                        case 2:
                            helper.setText(R.id.status, "审核通过");
                            break;

                        case 9:
                            helper.setText(R.id.status, "审核不通过");
                            break;
                    }

                    // The click listener is set on every bind, so a recycled row opens the id of
                    // the item it now shows.
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getId());
                            // The detail screen is opened for a result with REQUEST_CODE_HANDOVER.
                            // On return, onResume reloads page 1.
                            CommonFuncUtil.goNextActivityWithArgsForResult(HandoverListActivity.this, HandoverInfoActivity.class, bundle, REQUEST_CODE_HANDOVER);

                        }
                    });
                }
            };
            mLvCommonWorklist.setAdapter(mAdapter);
        } else {

            mAdapter.notifyDataSetChanged();
        }
    }
}

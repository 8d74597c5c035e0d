/*
 * Shows the comments of one task as a paged list with pull-to-refresh and load-more. onResume and
 * both refresh listeners call getData with a page number. Its network callback stops whichever
 * indicator is running, parses the returned array into CommentInfo objects, appends them to
 * commentList and passes the list to bindDataToUI. bindDataToUI toggles the empty view and either
 * builds the adapter or notifies it. commentList, mAdapter, mPageCount and mIsLoading are the
 * state shared between the listeners and the callback, and tapping a row opens that comment's
 * detail screen.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.CommentInfo;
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

/**
 * 评论列表
 */
@ContentView(R.layout.activity_common_wrok_list)
public class CommentsListActivity extends BaseActivity {

    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;

    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;

    private final int PAGE_SIZE = 15;
    private CommonAdapter mAdapter;
    /**
     * Page last requested. onResume and pull-to-refresh reset it to 1 and each load-more adds one,
     * so between resets it only counts up.
     */
    private int mPageCount = 1;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    private List<CommentInfo> commentList = null;
    /**
     * Set by load-more so the callback knows to turn off the RefreshLayout loading footer; a
     * pull-to-refresh is detected through isRefreshing() instead.
     */
    private boolean mIsLoading = false;

    @ViewInject(R.id.no_result)
    private View tvNoResult;

    /**
     * Task whose comments are listed; it is read once from the "id" Intent extra and sent as the
     * id parameter.
     */
    private int taskId;

    public static final int REQUEST_CODE_EXAM = 0x0201;

    @OnClick(R.id.fadd)
    private void onAddClick(View view){
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // The starting Intent must carry extras with an int "id"; without extras getExtras()
        // returns null and this line throws.
        taskId = getIntent().getExtras().getInt("id");

        initView();


        initRefreshListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is cleared in place rather than set to null, so the existing adapter still
        // holds it and just refreshes; it is notified of the clear at once. onResume also runs
        // right after onCreate, so the first load happens here.
        if (commentList != null) commentList.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        // Back to page 1, so the next load-more asks for page 2 again.
        mPageCount = 1;
        getData(1);
    }

    @Override
    public void initView() {
        super.initView();

        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("评论列表");
    }

    //下拉刷新
    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping both the list and the adapter makes the callback build a fresh list and
                // bindDataToUI attach a new adapter, instead of appending page 1 to the rows
                // already shown.
                commentList = null;
                mPageCount = 1;
                mAdapter = null;
                getData(mPageCount);

            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Example: after page 1 is shown, mPageCount becomes 2, the callback appends page
                // 2's rows to commentList (15 plus up to 15 rows), and since mAdapter exists it is
                // only notified.
                mIsLoading = true;
                mPageCount++;
                getData(mPageCount);
            }
        });
    }

    /**
     * 获取评论列表
     */
    private void getData(int page) {
        String url = GlobalSet.APP_SERVER_URL+"app.task/getComments";
        List<NetWorkParam> list = new ArrayList<NetWorkParam>();

        // All values are sent as strings: the task id, the fixed page size of 15 and the requested
        // page.
        list.add(new NetWorkParam("id", taskId+"", false, "", ""));
        list.add(new NetWorkParam("page_size",PAGE_SIZE + "", false, "", ""));
        list.add(new NetWorkParam("page", page + "", false, "", ""));

        Net.post(this, url, list, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // Both indicators are switched off before parsing, so they stop even when the
                // response holds no comments.
                if (mRefreshContainer.isRefreshing()) mRefreshContainer.setRefreshing(false);
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                // Comments are expected under data.data; fastjson re-reads each array element from
                // its JSON text into a CommentInfo.
                JSONObject data = result.optJSONObject("data");
                JSONArray array = data.optJSONArray("data");
                // A null list means a pull-to-refresh reset; otherwise the new rows are appended
                // after the pages already loaded.
                if (commentList == null) commentList = new ArrayList<CommentInfo>();
                for (int i = 0; i < array.length(); i++) {
                    CommentInfo comment = JSON.parseObject(array.optString(i),CommentInfo.class);
                    commentList.add(comment);
                }

                bindDataToUI(commentList);
            }
        });
    }

    /**
     * 绑定数据到UI
     *
     * @param commentList
     */
    private void bindDataToUI(final List<CommentInfo> commentList) {

        // The empty view shows only when no comment has been loaded on any page so far.
        if (commentList != null && commentList.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }

        if (mAdapter == null) {

            // The adapter is given commentList itself, so rows appended later by the callback
            // appear on notifyDataSetChanged without rebuilding it.
            mAdapter = new CommonAdapter<CommentInfo>(this, commentList, R.layout.item_comment) {
                @Override
                public void convert(ViewHolder holder, final CommentInfo item) {

                    // Rows are recycled, so the attachment area is hidden explicitly for a comment
                    // without files; otherwise a recycled row could keep another comment's
                    // attachment count.
                    if (item.getUpFiles()!=null&&item.getUpFiles().size()>0) {

                        holder.getView(R.id.filesView).setVisibility(View.VISIBLE);
                        holder.setText(R.id.filesnum,item.getUpFiles().size()+"个附件");
                    }else {
                        holder.getView(R.id.filesView).setVisibility(View.GONE);
                    }

                    holder.setText(R.id.comment, item.getComment_detail());
                    holder.setText(R.id.auther, item.getComment().getRealname());
                    holder.setText(R.id.time, "评论时间："+ item.getCreate_time());

                    // The listener is set again on every bind so a recycled row opens the comment
                    // it now shows; the CommentInfo goes to CommentDetailActivity as the
                    // Serializable extra "item".
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           Bundle b = new Bundle();
                            b.putSerializable("item",item);
                            CommonFuncUtil.goNextActivityWithArgs(CommentsListActivity.this,CommentDetailActivity.class,b,false);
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

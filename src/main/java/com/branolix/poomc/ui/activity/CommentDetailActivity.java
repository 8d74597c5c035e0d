/*
 * Shows one comment, passed in the Intent as the Serializable "item", and lists its attachments,
 * each row with a button that downloads that file through DownloadManagerUtil. onCreate reads the
 * comment and stops early if it is null; otherwise setView fills the name, time and text and
 * builds the list adapter once. All rows share downloadId, so starting a download first clears the
 * one started before.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.CommentInfo;
import com.branolix.poomc.bean.UpFilesBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.DownloadManagerUtil;
import com.branolix.poomc.widget.TitleBarView;

import java.math.BigDecimal;

/**
 * 评论详情
 */
@ContentView(R.layout.activity_comment_detail)
public class CommentDetailActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;

    @ViewInject(R.id.name)
    TextView tvName;
    @ViewInject(R.id.time)
    TextView tvTime;
    @ViewInject(R.id.content)
    TextView tvContent;
    @ViewInject(R.id.fujianview)
    View fujianView;
    @ViewInject(R.id.listview)
    ListView listview;

    private CommonAdapter mAdapter;
    CommentInfo commentInfo;
    DownloadManagerUtil downloadManagerUtil;

    private String title = CommonFuncUtil.getAppName(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleBarView.setText("评论详情");
        commentInfo = (CommentInfo) getIntent().getExtras().getSerializable("item");
        // Returning here skips building downloadManagerUtil and setView, so only the title is
        // shown.
        if (commentInfo == null)
            return;
        downloadManagerUtil = new DownloadManagerUtil(this);
        setView();
    }

    private void setView() {
        if (commentInfo != null) {
            tvName.setText(commentInfo.getComment().getRealname());
            tvTime.setText(commentInfo.getCreate_time());
            tvContent.setText(commentInfo.getComment_detail());
            // The attachment section is shown only when the list holds at least one file;
            // otherwise it is hidden.
            if (commentInfo.getUpFiles() != null && commentInfo.getUpFiles().size() > 0) {
                fujianView.setVisibility(View.VISIBLE);
                // The adapter is created on the first call only; later calls just refresh the rows
                // it already holds.
                if (mAdapter == null) {
                    mAdapter = new CommonAdapter<UpFilesBean>(this, commentInfo.getUpFiles(), R.layout.item_down_file) {
                        @Override
                        public void convert(ViewHolder holder, final UpFilesBean item) {
                            // doc_size is divided by 1024 and rounded half up to two places. For
                            // example, 1536 gives 1.5 ("文件大小:1.5M") and 1000 gives 0.9765625,
                            // shown as 0.98.
                            BigDecimal sizeDecimal = new BigDecimal(item.getDoc_size() / 1024.0F);
                            //保留2位小数，舍入模式为：四舍五入
                            double size = sizeDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            holder.setText(R.id.name, item.getDoc_name());
                            holder.setText(R.id.size, "文件大小:" + size + "M");
                            holder.getView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // One downloadId is shared by every row. A tap cancels the
                                    // download started before, if it is still under way, then
                                    // downloads this row's file.
                                    if(downloadId!=0){
                                        downloadManagerUtil.clearCurrentTask(downloadId);
                                    }
                                    // The download address is APP_IMAGE_URL followed by
                                    // doc_upname. The display name and the stored name are passed
                                    // along with it.
                                    String url = GlobalSet.APP_IMAGE_URL+item.getDoc_upname();
                                    downloadId =downloadManagerUtil.download(url,item.getDoc_name(),item.getDoc_upname());
                                }
                            });
                        }
                    };
                    listview.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                fujianView.setVisibility(View.GONE);
            }

        }
    }
    /**
     * 0 means no download has been started yet. Each tap stores the value returned by download()
     * here.
     */
    long downloadId=0;

}

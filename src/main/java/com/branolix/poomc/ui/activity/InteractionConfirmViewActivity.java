/*
 * Shows one home-visit record read-only. onCreate picks a layout from the application's talk-use
 * setting, injects the views, reads the work id from the intent and posts it to the visitsInfo
 * endpoint. The response's data object is parsed into drugVisitBean. bindDataToUI then fills the
 * text fields, shows or hides the photo, recording and relation sections, and renders the
 * questionnaire as converted HTML or as inflated question/answer rows. Tapping the photo previews
 * it from the same bean, and the play button streams the derived recording URL through a
 * MediaPlayer that onDestroy releases.
 */
package com.branolix.poomc.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.DrugVisitListBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.VisitTypeBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;
import com.branolix.poomc.widget.audio.AudioRecoderDialog;
import com.branolix.poomc.widget.audio.AudioRecoderUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies mApplication and the base initView called below.
 */
public class InteractionConfirmViewActivity extends BaseActivity {

    @ViewInject(R.id.titleInteractionConfirm)
    private TitleBarView mTitleInteractionConfirm;
    @ViewInject(R.id.edtTxtTheme)
    private TextView mEdtTxtTheme;
    @ViewInject(R.id.edtTxtContent)
    private TextView mEdtTxtContent;
    // 列表数据基本情况
    @ViewInject(R.id.edtTxtAddress)
    private TextView mEdtTxtAddress;
    @ViewInject(R.id.tvVisitType)
    private TextView mTvVisitType;
    @ViewInject(R.id.tvStartTime)
    private TextView mTvStartTime;
    @ViewInject(R.id.tvFinish)
    private TextView finish;

    @ViewInject(R.id.isDruger)
    private TextView isDruger;
    @ViewInject(R.id.edtTxtInterviewer)
    private TextView interviewerName;
    @ViewInject(R.id.tvRelationToDrug)
    private TextView etRelation;
    @ViewInject(R.id.btnSignature)
    private View mBtnSignature;
    @ViewInject(R.id.btnQuestionnaire)
    private View mBtnQuestionnaire;
    @ViewInject(R.id.iconBtnPlay)
    private ImageView mIconBtnPlay;// 录音播放按钮
    @ViewInject(R.id.tvQuestionnaireResult)
    private TextView mTvQuestionnaireResult;// 问卷结果
    @ViewInject(R.id.llQuestionnaireResult)
    private LinearLayout mLlQuestionnaireResult;//问卷结果
    @ViewInject(R.id.rlStartTime)
    private LinearLayout mRlStartTime;//开始时间
    @ViewInject(R.id.rlEndTime)
    private LinearLayout mRlEndTime;//结束时间
    @ViewInject(R.id.tvEndTime)
    private TextView mTvEndTime;//结束时间
    @ViewInject(R.id.llPhoto1)
    private LinearLayout mLlPhoto1;//照片虚线
    @ViewInject(R.id.rlPhoto1)
    private RelativeLayout mRlPhoto1;//照片
    @ViewInject(R.id.ivPhoto1)
    private ImageView mIvPhoto1;//照片
    @ViewInject(R.id.rlVisitType)
    private RelativeLayout mRlVisitType;//访问类型
    @ViewInject(R.id.tvRecordName)
    private TextView mTvRecordName;//录音名称
    @ViewInject(R.id.tvRecordTime)
    private TextView mTvRecordTime;//录音时长
    @ViewInject(R.id.rlAudioRecord)
    private RelativeLayout mRlAudioRecord;//录音区域
    @ViewInject(R.id.tvNoHistoryRecord)
    private TextView mTvNoHistoryRecord;//无历史录音提示
    @ViewInject(R.id.btnSave)
    private Button mBtnSave;//提交按钮

    @ViewInject(R.id.rlPhotoParent)
    private RelativeLayout mRlPhotoParent;//照片区域父布局

    private CommonAdapter mAdapter;

    private int mCommunityWorkId;//工作ID
    /**
     * Empty until bindDataToUI runs, and stays empty when the record has no wav_url; otherwise it
     * is the image base URL plus that path.
     */
    private String mWavUrl = "";//录音地址
    /**
     * Holds either HTML with span markup or a JSON array of question/answer objects; bindDataToUI
     * tells them apart by looking for a closing span tag.
     */
    private String mFormattedContent = "";//结构化数据
    private List<VisitTypeBean> mVisitTypeList;
    DrugVisitListBean drugVisitBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mApplication.getmTalkUse() == 1){
            setContentView(R.layout.activity_interaction_confirm_view_hezhou);
        }else {
            setContentView(R.layout.activity_interaction_confirm_view);
        }

        ViewUtils.inject(this);

        // This caller-supplied id is what the request sends; bindDataToUI later overwrites it with
        // the record's community_work_id.
        mCommunityWorkId = getIntent().getExtras().getInt("mCommunityWorkId");
        initView();
        getDrugVisitInfo();
    }

    @Override
    public void initView() {
        super.initView();

        mTitleInteractionConfirm.setText("家访记录");
        // Creating the recorder utility here lets the null check at the top of the play handler
        // pass; playback itself goes through MediaPlayer.
        recoderUtils = new AudioRecoderUtils();
    }


    private MediaPlayer player = null;
    /**
     * mPrepared turns true once prepareAsync finishes. mIsPlaying and mIsPause start paused and
     * are always set as opposites, so each click takes exactly one of the two branches below.
     */
    boolean mPrepared = false;
    boolean mIsPlaying = false;
    boolean mIsPause = true;

    @OnClick(R.id.iconBtnPlay)
    public void onIconBtnPlayClick(View view) {
        if (recoderUtils == null) {
            return;
        }
        // The player is created on the first click only and reused, so later clicks pause and
        // resume the same stream. The remote recording is prepared in the background and starts
        // once ready; a failure there ends through the completion listener.
        if (player == null) {
            player = new MediaPlayer();
            mPrepared = false;
            try {
                player.setDataSource(mWavUrl);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // A tap while it prepared has paused it; it then waits for the next tap.
                        mPrepared = true;
                        if (mIsPlaying) {
                            mp.start();
                        }
                    }
                });
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
                return;
            }

        }

        // Before preparation finishes, only the flags and icon change, and onPrepared reads
        // mIsPlaying to decide whether to start. Example: one tap sets the flags to playing,
        // preparation then completes, and playback begins without a second tap.
        if (mIsPlaying && !mIsPause) {// 播放时来暂停
            if (mPrepared) {
                player.pause();
            }
            mIconBtnPlay.setBackgroundResource(R.drawable.icon_play);
            mIsPlaying = false;
            mIsPause = true;
        } else if (!mIsPlaying && mIsPause) {// 暂停时点播放
            if (mPrepared) {
                player.start();
            }
            mIconBtnPlay.setBackgroundResource(R.drawable.icon_pause);
            mIsPlaying = true;
            mIsPause = false;
        }

        // Registered again on every click for the current player. On completion the reference is
        // dropped and the flags return to paused, so the next tap builds a new player and prepares
        // the URL again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                player = null;
                mIconBtnPlay.setBackgroundResource(R.drawable.icon_play);
                mIsPlaying = false;
                mIsPause = true;
            }
        });
    }

    @ViewInject(R.id.pic_layout)
    private View picLayout;
    @ViewInject(R.id.relation_layout)
    private View relationLayout;

    /**
     * Opens the preview only when the record has a photo path. The full URL is the image base URL
     * plus that path, the same one bindDataToUI loads into the thumbnail.
     */
    @OnClick(R.id.ivPhoto1)
    public void see(View v) {
        if (!TextUtils.isEmpty(drugVisitBean.getPhoto1_url())) {
            goToImagePreviewActivity(GlobalSet.APP_IMAGE_URL + drugVisitBean.getPhoto1_url());
        }
    }

    private void goToImagePreviewActivity(String photoPath) {
        Bundle bundle = new Bundle();
        bundle.putString("bmpPath", photoPath);
        CommonFuncUtil.goNextActivityWithArgs(InteractionConfirmViewActivity.this,
                ImagePreviewActivity.class, bundle, false);
    }

    /**
     * Posts the record id as the single parameter id. The callback receives the parsed response
     * body, maps its data field onto DrugVisitListBean and then binds it.
     */
    private void getDrugVisitInfo() {
        String url = GlobalSet.APP_SERVER_URL + "app.member/visitsInfo";

        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("id", mCommunityWorkId + "", false, "", ""));

        Net.post(InteractionConfirmViewActivity.this, url, params, new NetCallBack() {

            @Override
            public void excute(JSONObject jsonObjectBody) {
                String dataStr = jsonObjectBody.optString("data");
                drugVisitBean = JSON.parseObject(dataStr, DrugVisitListBean.class);

                bindDataToUI();
            }
        });

    }

    /**
     * 录音对话框
     */
    private AudioRecoderDialog recoderDialog;
    /**
     * 录音工具
     */
    private AudioRecoderUtils recoderUtils;

    private long downT;

    private void bindDataToUI() {
        if (drugVisitBean != null) {
            mCommunityWorkId = drugVisitBean.getCommunity_work_id();
            // Example: a relative wav_url becomes APP_IMAGE_URL followed by that path. An empty or
            // null wav_url leaves mWavUrl empty, and the recording section below then keeps its
            // layout state.
            mWavUrl = TextUtils.isEmpty(drugVisitBean.getWav_url()) ? "" : GlobalSet.APP_IMAGE_URL + drugVisitBean.getWav_url();
            mFormattedContent = drugVisitBean.getFormatted_content();

            // 内容部分
            mEdtTxtTheme.setText(drugVisitBean.getTopic());
            // The remark is written only when the talk-use setting is 0; when it is 1, onCreate
            // loaded the alternate layout.
            if(this.mApplication.getmTalkUse()==0) {
                mEdtTxtContent.setText(drugVisitBean.getRemark());
            }

            // 列表数据基本情况
            mEdtTxtAddress.setText(drugVisitBean.getAddress());
            mTvVisitType.setText(drugVisitBean.getVisits_type());
            mTvStartTime.setText(drugVisitBean.getStart_time());

            // A work_tag of 2 shows 是, and any other value shows 否. A target of 0 hides the
            // relation section and sets isDruger to 是; any other target shows the section and sets
            // 否.
            this.finish.setText(drugVisitBean.getWork_tag() == 2 ? "是" : "否");
            if (drugVisitBean.getTarget() == 0) {
                relationLayout.setVisibility(View.GONE);
            } else {
                relationLayout.setVisibility(View.VISIBLE);
            }
            this.isDruger.setText(drugVisitBean.getTarget() == 0 ? "是" : "否");
            this.interviewerName.setText(drugVisitBean.getRelation_name());
            this.etRelation.setText(drugVisitBean.getRelation());


            // 家访类型
            mTvVisitType.setText(drugVisitBean.getVisits_type());

            // With a photo path, the dashed placeholder is hidden and the thumbnail is loaded
            // through the shared bitmap utility. Without one, both the photo section and its
            // parent are hidden.
            if (!TextUtils.isEmpty(drugVisitBean.getPhoto1_url())) {
                picLayout.setVisibility(View.VISIBLE);
                mRlPhotoParent.setVisibility(View.VISIBLE);
                mLlPhoto1.setVisibility(View.GONE);
                mRlPhoto1.setVisibility(View.VISIBLE);
                PoomcApplication.mBitmapUtils.display(mIvPhoto1, GlobalSet.APP_IMAGE_URL
                        + drugVisitBean.getPhoto1_url());
            }else{
                picLayout.setVisibility(View.GONE);
                mRlPhotoParent.setVisibility(View.GONE);
            }


            // 录音部分
            if (!TextUtils.isEmpty(mWavUrl)) {
                mTvNoHistoryRecord.setVisibility(View.GONE);
                mRlAudioRecord.setVisibility(View.VISIBLE);

                mTvRecordName.setText("历史录音.mp3");
                mTvRecordTime.setText("");
            }

            // 问卷结果

            if (!TextUtils.isEmpty(mFormattedContent)) {
                mLlQuestionnaireResult.setVisibility(View.VISIBLE);

                // Span markup is turned into font tags that Html.fromHtml renders, and the red and
                // blue class attributes become color and size attributes. Example: <span
                // class='text-color-red'>A</span> becomes <font color='#FF9800'
                // size='30'>A</font>. Every occurrence of span is replaced, including any in the
                // text.
                if (mFormattedContent.contains("</span>")) {

                    String html = mFormattedContent.replace("span", "font")
                            .replace("class='text-color-red'", "color='#FF9800' size='30'")
                            .replace("class='text-color-blue'", "color='#3FD155' size='20'");

                    mTvQuestionnaireResult.setText(Html.fromHtml(html));
                } else {
                    // Otherwise the content is read as a JSON array. Each element adds one
                    // view_question row showing its question and answer strings, appended after
                    // any existing children. Content that is not a JSON array is logged and adds
                    // no rows.
                    try {
                        JSONArray array = new JSONArray(mFormattedContent);

                        for (int i = 0; i < array.length(); i++) {
                            View view = LayoutInflater.from(InteractionConfirmViewActivity.this).inflate(R.layout.view_question, null);
                            TextView tvQues = (TextView) view.findViewById(R.id.view_ques);
                            TextView tvAns = (TextView) view.findViewById(R.id.view_ans);
                            tvQues.setText(array.optJSONObject(i).optString("question"));
                            tvAns.setText(array.optJSONObject(i).optString("answer"));
                            mLlQuestionnaireResult.addView(view);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            } else {
                // With no questionnaire content, the section still shows, with 无 as the result
                // text.
                mLlQuestionnaireResult.setVisibility(View.VISIBLE);
                mTvQuestionnaireResult.setText("无");
            }
        }

    }

    /**
     * Leaving through back resets the application's questionnaire list to null and its done flag
     * to false; leaving by any other route skips this reset.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mApplication.setmQuestionList(null);
        mApplication.setmIsDidQuestionnaire(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, playing or still preparing, so no audio outlives the screen.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

/*
 * Shows a read-only record of one visit, fetched from the server by its id. onCreate reads the id
 * from the intent extras, getDrugVisitInfo posts it, and the response callback parses the data
 * field into drugVisitBean. bindDataToUI then fills the text fields and shows or hides the
 * interviewer, photo and audio sections. It renders the questionnaire result either as
 * question/answer rows or as HTML. The audio URL stored there is what the play button feeds to a
 * MediaPlayer, which is created on demand and released in onDestroy.
 */
package com.branolix.poomc.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.application.GlobalSet;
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

import org.json.JSONObject;

@ContentView(R.layout.activity_interaction_confirm_view_nocom)
public class NoComInteractionConfirmViewActivity extends BaseActivity {

    @ViewInject(R.id.titleInteractionConfirm)
    private TitleBarView mTitleInteractionConfirm;                      //标题
    @ViewInject(R.id.edtTxtAddress)
    private TextView mEdtTxtAddress;                                    //位置
    @ViewInject(R.id.edtTxtTheme)
    private TextView mEdtTxtTheme;                                  //主题
    @ViewInject(R.id.tvEndTime)
    private TextView mTvEndTime;                                    //结束时间
    @ViewInject(R.id.tvStartTime)
    private TextView mTvStartTime;                                  //开始时间
    @ViewInject(R.id.tvVisitType)
    private TextView mTvVisitType;                                  //走访方式
    @ViewInject(R.id.edtTxtContent)
    private TextView mEdtTxtContent;                                 //谈话内容
    @ViewInject(R.id.rlVisitType)
    private RelativeLayout mRlVisitType;                                //走访方式父布局
    @ViewInject(R.id.rlAudioRecord)
    private RelativeLayout mRlAudioRecord;                              //播放音频布局
    @ViewInject(R.id.iconBtnPlay)
    private ImageView mIconBtnPlay;                                     //播放音频控制
    @ViewInject(R.id.tvRecordName)
    private TextView mTvRecordName;                                     //显示录音文件名
    @ViewInject(R.id.tvRecordTime)
    private TextView mTvRecordTime;                                     //显示录音文件时长
    @ViewInject(R.id.tvNoHistoryRecord)
    private TextView mTvNoHistoryRecord;                                //无历史录音提示
    @ViewInject(R.id.btnSignature)
    private View mBtnSignature;                                      //签名选择
    @ViewInject(R.id.btnQuestionnaire)
    private View mBtnQuestionnaire;                                     //问卷调查
    @ViewInject(R.id.btnSave)
    private Button mBtnSave;                                            //保存
    @ViewInject(R.id.rlStartTime)
    private LinearLayout mRlStartTime;                                  //开始时间
    @ViewInject(R.id.rlEndTime)
    private LinearLayout mRlEndTime;                                    //结束时间
    @ViewInject(R.id.llQuestionnaireResult)
    private LinearLayout mLlQuestionnaireResult;                        //问卷调查结果
    @ViewInject(R.id.tvQuestionnaireResult)
    private TextView mTvQuestionnaireResult;                            //问卷调查结果
    @ViewInject(R.id.llPhoto1)
    private LinearLayout mLlPhoto1;                                     //照片
    @ViewInject(R.id.ivPhoto1)
    private ImageView mIvPhoto1;                                        //照片
    @ViewInject(R.id.rlPhoto1)
    private RelativeLayout mRlPhoto1;                                   //照片布局
    @ViewInject(R.id.rlPhotoParent)
    private RelativeLayout mRlPhotoParent;                              //图片父布局
    @ViewInject(R.id.isDruger)
    private TextView isDruger;                              //走访对象是否为吸毒人员本人
    @ViewInject(R.id.edtTxtInterviewer)
    private TextView interviewerName;                              //访谈人姓名
    @ViewInject(R.id.tvRelationToDrug)
    private TextView etRelation;                              //访谈人与吸毒人员的关系
    @ViewInject(R.id.tvFinish)
    private TextView finish;                              //是否走访完成
    @ViewInject(R.id.pic_layout)
    private View picLayout;                              //照片信息布局
    @ViewInject(R.id.relation_layout)
    private View relationLayout;                              //访谈人信息布局


    private CommonAdapter mAdapter;
    private List<VisitTypeBean> mVisitTypeList;

    /**
     * Set first from the intent extra and sent as the request id. bindDataToUI then overwrites it
     * with the record's community_work_id.
     */
    private int mCommunityWorkId;

    /*录音工具类*/
    private AudioRecoderUtils recoderUtils;
    /*录音弹窗*/
    private AudioRecoderDialog recoderDialog;
    private String mWavUrl = "";
    private String mFormattedContent="";
    /*录音播放*/
    private MediaPlayer player = null;



    /**
     * mPrepared turns true once prepareAsync has finished for the current player. mIsPlaying and
     * mIsPause start as not playing and paused, and every write below keeps them opposite.
     */
    boolean mPrepared = false;
    boolean mIsPlaying = false;
    boolean mIsPause = true;
    private long downT;

    /**
     * Null until the visit response has been parsed. bindDataToUI skips all binding while it is
     * null.
     */
    DrugVisitListBean drugVisitBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which writes to the injected title bar.
        ViewUtils.inject(this);

        Bundle intentBundle = getIntent().getExtras();
        // Read with getInt, so a missing key gives 0, and that is then posted as the id "0".
        mCommunityWorkId = intentBundle.getInt("mCommunityWorkId"); //每条稳工作编号

        initView();
        getDrugVisitInfo();

    }

    @Override
    public void initView() {
        super.initView();

        mTitleInteractionConfirm.setText("家访记录");

        // Only its non-null state is used here: the play handler returns at once while it is null.
        recoderUtils = new AudioRecoderUtils();


    }

    /**
     * Each tap toggles playback. The first tap, or the first after playback has completed, builds
     * a new player. Whether it then sounds at once depends on mPrepared; otherwise onPrepared
     * starts it if the flags still say playing. The icon swaps between play and pause to match the
     * flags.
     */
    @OnClick(R.id.iconBtnPlay)
    public void onIconBtnPlayClick(View view) {
        if (recoderUtils == null) {
            return;
        }

        if (player == null) {
            player = new MediaPlayer();
            // Reset for the new player, so taps before onPrepared only change the flags and the
            // icon.
            mPrepared = false;

            try {
                // mWavUrl is "" until bindDataToUI runs, and stays "" when the record has no
                // audio. The source is prepared in the background and starts once ready; a
                // failure there ends through the completion listener.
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
                // On a bad source the player is released and the field cleared, so the next tap
                // starts over with a new player.
                player.release();
                player = null;
                return;
            }
        }
        // Example: the first tap finds not playing and paused, takes the else branch and sets
        // playing; the second tap lands here and pauses. The two conditions cover both states the
        // flags can hold, so exactly one branch runs per tap.
        if (mIsPlaying && !mIsPause) {// 正在播放
            if (mPrepared) {
                player.pause();
            }
            mIconBtnPlay.setBackgroundResource(R.drawable.icon_play);
            mIsPlaying = false;
            mIsPause = true;
        } else if (!mIsPlaying && mIsPause) {
            if (mPrepared) {
                player.start();
            }
            mIconBtnPlay.setBackgroundResource(R.drawable.icon_pause);
            mIsPlaying = true;
            mIsPause = false;
        }

        //监听播放完成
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

    /**
     * ************************************查看照片***************************************
     */
    @OnClick(R.id.ivPhoto1)
    public void see(View view) {
        // Only a record with a photo path opens the preview. The URL is the image base plus that
        // path, the same one bindDataToUI loads into the thumbnail.
        if (!TextUtils.isEmpty(drugVisitBean.getPhoto1_url())) {
            goToImagePreviewActivity(GlobalSet.APP_IMAGE_URL + drugVisitBean.getPhoto1_url());
        }
    }

    /**
     * **************************** 跳转方法 ****************************
     */

    private void goToImagePreviewActivity(String bmpPath) {
        // Passes the full image URL to ImagePreviewActivity in the extras under "bmpPath".
        Bundle bundle = new Bundle();
        bundle.putString("bmpPath", bmpPath);
        CommonFuncUtil.goNextActivityWithArgs(this, ImagePreviewActivity.class, bundle, false);
    }

    private void getDrugVisitInfo(){
        String url = GlobalSet.APP_SERVER_URL + "app.member/visitsInfo";

        List<NetWorkParam> params = new ArrayList<>();
        //非空参数
        params.add(new NetWorkParam("id", mCommunityWorkId + "",false,"",""));

        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                // Only the data field is parsed into the bean. bindDataToUI runs in this same
                // callback, so the views fill as soon as the response is handled.
                String data = response.optString("data");
                drugVisitBean = JSON.parseObject(data, DrugVisitListBean.class);
                bindDataToUI();

            }
        });
    }

    private void bindDataToUI() {
        if (drugVisitBean != null) {
            mCommunityWorkId = drugVisitBean.getCommunity_work_id();
            // An empty or missing wav path keeps mWavUrl empty, so the audio row below stays as
            // the layout left it. Otherwise the path is appended to the image base URL.
            mWavUrl = TextUtils.isEmpty(drugVisitBean.getWav_url()) ? "" : GlobalSet.APP_IMAGE_URL + drugVisitBean.getWav_url();
            mFormattedContent = drugVisitBean.getFormatted_content();
            mEdtTxtTheme.setText(drugVisitBean.getTopic());
            mEdtTxtContent.setText(drugVisitBean.getRemark());
            mEdtTxtAddress.setText(drugVisitBean.getAddress());
            mTvVisitType.setText(drugVisitBean.getVisits_type());
            mTvStartTime.setText(drugVisitBean.getStart_time());
            // Only work_tag 2 reads as 是; any other value, including 0, shows 否.
            finish.setText(drugVisitBean.getWork_tag() == 2 ? "是" : "否");//是否完成走访

            //target 为 0 表示走访对象为吸毒人员本人
            if (drugVisitBean.getTarget() == 0) {
                relationLayout.setVisibility(View.GONE);//访谈人信息不显示
            } else {
                relationLayout.setVisibility(View.VISIBLE);//显示访谈人信息
            }
            // Same test as the visibility switch above: target 0 gives 是 and hides the interviewer
            // rows, and any other value gives 否 and shows them.
            isDruger.setText(drugVisitBean.getTarget() == 0 ? "是" : "否");

            interviewerName.setText(drugVisitBean.getRelation_name());//访谈人姓名
            etRelation.setText(drugVisitBean.getRelation());//访谈人与吸毒人员的关系

            mTvVisitType.setText(drugVisitBean.getVisits_type());//走访方式


            // With a photo path, the photo section and frame are shown and mLlPhoto1 is hidden.
            // The application's BitmapUtils loads the thumbnail from the image base URL plus the
            // path.
            if (!TextUtils.isEmpty(drugVisitBean.getPhoto1_url())) {
                picLayout.setVisibility(View.VISIBLE);
                mRlPhotoParent.setVisibility(View.VISIBLE);
                mLlPhoto1.setVisibility(View.GONE);
                mRlPhoto1.setVisibility(View.VISIBLE);

                mApplication.mBitmapUtils.display(mIvPhoto1, GlobalSet.APP_IMAGE_URL + drugVisitBean.getPhoto1_url());

            } else {
                picLayout.setVisibility(View.GONE);
                mRlPhotoParent.setVisibility(View.GONE);
            }

            // With audio, the no-record hint is hidden and the player row shown under a fixed file
            // name, with the duration left blank. Without audio, neither view is touched here.
            if (!TextUtils.isEmpty(mWavUrl)) {
                mTvNoHistoryRecord.setVisibility(View.GONE);
                mRlAudioRecord.setVisibility(View.VISIBLE);
                mTvRecordName.setText("历史录音.mp3");
                mTvRecordTime.setText("");

            }


            // Content is parsed as JSON only when it is non-empty and has no </span> tag. Content
            // holding that tag goes to the HTML branch, and empty or null content shows 无.
            if (!TextUtils.isEmpty(mFormattedContent) && !mFormattedContent.contains("</span>")) {
                // The JSON form that InteractionConfirmActivity posts: one question/answer row each.
                mLlQuestionnaireResult.setVisibility(View.VISIBLE);
                // Each element is read for its question and answer keys, and rows are appended in
                // array order, so a two-element array adds two rows.
                JSONArray array = JSON.parseArray(mFormattedContent);
                for (int i = 0; i < array.size(); i++) {
                    View row = View.inflate(NoComInteractionConfirmViewActivity.this, R.layout.view_question, null);
                    ((TextView) row.findViewById(R.id.view_ques)).setText(array.getJSONObject(i).getString("question"));
                    ((TextView) row.findViewById(R.id.view_ans)).setText(array.getJSONObject(i).getString("answer"));
                    mLlQuestionnaireResult.addView(row);
                }
            } else if (!TextUtils.isEmpty(mFormattedContent)) {
                mLlQuestionnaireResult.setVisibility(View.VISIBLE);
                // Html.fromHtml understands font tags with color and size. So every "span" becomes
                // "font", and the two class attributes become fixed colours and sizes.
                String tmp = mFormattedContent.replace("span", "font")
                        .replace("class='text-color-red'", "color='#FF9800' size='30'")
                        .replace("class='text-color-blue'", "color='#3FD155' size='20'");

                mTvQuestionnaireResult.setText(Html.fromHtml(tmp));
            } else {
                mLlQuestionnaireResult.setVisibility(View.VISIBLE);
                mTvQuestionnaireResult.setText("无");
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the questionnaire list and done flag kept on the application object. A later
        // QuestionnaireActivity then loads its questions from the server instead of reusing them.
        mApplication.setmQuestionList(null);
        mApplication.setmIsDidQuestionnaire(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and dropped when the screen is destroyed.
        if (player != null) {
            player.release();
            player = null;
        }
    }


}

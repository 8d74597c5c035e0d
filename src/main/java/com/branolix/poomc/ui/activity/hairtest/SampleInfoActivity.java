/*
 * Shows one hair sample looked up by the scanned code and lets the user record and upload videos
 * for it, or watch the videos already on file. onCreate reads the "code" extra and calls getData,
 * whose reply fills hairSampleInfo and uploadFileList before setView picks a mode from the
 * sample's status. With status 1 the grid is driven by MyAdapter over mBeans, and send starts a
 * chain: postFile sends each video, upload registers it, and then the next one follows until all
 * are sent. With any other status, MyVideoPlayAdapter shows thumbnails that background threads
 * build and mHandler places into bitmapList.
 */
package com.branolix.poomc.ui.activity.hairtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.HairSampleInfo;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.UploadFile;
import com.branolix.poomc.bean.VideoBean;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.ui.activity.VideoPlayerActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.FileUtils;
import com.branolix.poomc.util.ImageTools;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.util.NetWorkErrorUtil;
import com.branolix.poomc.util.ToastCallBack;
import com.branolix.poomc.widget.MyGridView;
import com.branolix.poomc.widget.RoundImageViewByBitmapShader;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.yixia.weibo.sdk.VCamera;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_sample_info)
public class SampleInfoActivity extends BaseActivity {
    @ViewInject(R.id.ivHeaderImg)
    private RoundImageViewByBitmapShader mIvHeader;
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;
    @ViewInject(R.id.circle)
    private TextView circle;
    @ViewInject(R.id.status)
    private TextView status;
    @ViewInject(R.id.tvAddress)
    private TextView tvAddress;
    @ViewInject(R.id.type)
    private TextView tvType;
    @ViewInject(R.id.sample_id)
    private TextView tvSampleid;
    @ViewInject(R.id.takeman)
    private TextView tvTakeman;
    @ViewInject(R.id.takeAddr)
    private TextView tvTakeAddr;
    @ViewInject(R.id.date)
    private TextView tvDate;
    @ViewInject(R.id.unit)
    private TextView tvUnit;
    @ViewInject(R.id.remark)
    private TextView tvRemark;
    @ViewInject(R.id.btnlayout)
    private View btnLayout;
    @ViewInject(R.id.btnSend)
    private Button btnSend;
    @ViewInject(R.id.grid)
    private MyGridView gridView;
    /**
     * Sample code passed in the "code" extra and sent to the server in getData.
     */
    String code;
    /**
     * Parsed sample record, set only when the server reply has type "1"; setView reads it for
     * display and upload reads it for the ids it sends.
     */
    HairSampleInfo hairSampleInfo;
    MyAdapter myAdapter;
    MyVideoPlayAdapter myVideoPlayAdapter;
    List<VideoBean> videoPreviewList;
    /**
     * Files already stored for this sample, replaced by the server list when that list is
     * non-empty; its indexes match the bitmapList slots and the positions in MyVideoPlayAdapter.
     */
    List<UploadFile> uploadFileList = new ArrayList<>();
    /**
     * Most videos that can be recorded; once mBeans holds this many plus its placeholder, the
     * record tile is hidden.
     */
    private final int MAXCOUNT = 4;
    /**
     * Index 0 holds an empty VideoBean that is never shown or uploaded, and recorded videos follow
     * from index 1, so the number of videos is size() - 1. The list is built only when the sample
     * status is 1.
     */
    List<VideoBean> mBeans;
    // 当前执行到第几个视频了
    private int curUpload = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        //检测当前版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        Bundle bundle = getIntent().getExtras();
        code = bundle.getString("code");
        getData();
    }

    @OnClick(R.id.back)
    private void back(View view) {
        finish();
    }

    @OnClick(R.id.btnSend)
    private void send(View view){
        if(mBeans.size()>1){
            uploadSingleFile(mBeans.get(1));
        }else{
            CommonFuncUtil.getWarnToast(this, "请添加视频", new ToastCallBack() {
                @Override
                public void callback(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends one recorded video as the multipart field "file" and, on a success reply, hands the
     * stored file description from its "data" object to upload. The progress text counts from 1;
     * with curUpload 0 and three videos it reads 1/3. A bean with an empty name or path is skipped
     * without any callback, so the chain stops there.
     */
    private void uploadSingleFile(VideoBean bean){
        String uploadUrl = GlobalSet.BASE_URL + "api/upload/add";
        // 执行 post 请求，上传视频
        if(!TextUtils.isEmpty(bean.getmFileNameVideo()) && !TextUtils.isEmpty(bean.getmVideoPath())){
            List<NetWorkParam> paramList = new ArrayList<>();
            paramList.add(new NetWorkParam("file", "", true, bean.getmFileNameVideo(), bean.getmVideoPath()));
            postFile(SampleInfoActivity.this, uploadUrl, paramList, "正在上传第" + (curUpload + 1) + "/" + (mBeans.size()-1)+"个视频", new NetCallBack() {
                @Override
                public void excute(JSONObject resultData) {
                    UploadFile uploadFile = JSON.parseObject(resultData.optJSONObject("data").toString(),
                            UploadFile.class);
                    upload(uploadFile);
                }
            });
        }
    }

    /**
     * Links an uploaded file to this sample by posting the sample's user, registration and record
     * ids along with the file description as a JSON string. Each success advances curUpload and
     * then either finishes or sends the next video. Trace with two videos (mBeans size 3): the
     * first success makes curUpload 1, which is not 2, so mBeans.get(2) is sent; the second makes
     * it 2, which equals size - 1, so a success toast shows and its callback ends the activity.
     */
    private void upload(UploadFile uploadFile){
        String url = GlobalSet.APP_SERVER_URL + "app.member/hairFileUpload";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("drug_user_id",""+hairSampleInfo.getDrug_user_id(),false,"",""));
        params.add(new NetWorkParam("community_drug_reg_id",""+hairSampleInfo.getCommunity_drug_reg_id(),false,"",""));
        params.add(new NetWorkParam("id",""+hairSampleInfo.getId(),false,"",""));
        params.add(new NetWorkParam("file",""+ JSON.toJSONString(uploadFile),false,"",""));
        Net.post(this, url, params, false,new NetCallBack() {
            @Override
            public void excute(JSONObject resultData) {
                curUpload++;
                if(curUpload == mBeans.size()-1){
                    CommonFuncUtil.getSuccessToast(SampleInfoActivity.this, "上传完成", new ToastCallBack() {
                        @Override
                        public void callback(SweetAlertDialog sweetAlertDialog) {
                            SampleInfoActivity.this.finish();
                        }
                    });
                }else{
                    if(curUpload+1>mBeans.size()){
                        return;
                    }
                    uploadSingleFile(mBeans.get(curUpload+1));
                }
            }
        });
    }

    /**
     * Looks up the sample by code with type "1". A reply whose data carries another type is
     * treated as a wrong code, and the activity closes after the toast. A reply without data only
     * shows an error. The record sits in data.data and the stored files in data.files.
     */
    private void getData() {
        String url = GlobalSet.APP_SERVER_URL + "hair/qrCode";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("type", "1", false, "", ""));
        params.add(new NetWorkParam("code", "" + code, false, "", ""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject resultData) {
                if (resultData.optJSONObject("data") != null) {
                    if (!resultData.optJSONObject("data").optString("type").equals("1")) {
                        CommonFuncUtil.getErrorToast(SampleInfoActivity.this, "错误的二维码", new ToastCallBack() {
                            @Override
                            public void callback(SweetAlertDialog sweetAlertDialog) {
                                SampleInfoActivity.this.finish();
                            }
                        });
                    } else {
                        String data = resultData.optJSONObject("data").optJSONObject("data").toString();
                        hairSampleInfo = JSON.parseObject(data, HairSampleInfo.class);
                        JSONArray array = resultData.optJSONObject("data").optJSONArray("files");
                        if (array != null) {
                            if (array.length() > 0) {
                                uploadFileList = JSON.parseArray(array.toString(), UploadFile.class);
                            }
                        }
                        setView();
                    }
                } else {
                    CommonFuncUtil.getErrorToast(SampleInfoActivity.this, "未获取到相关信息");
                }
            }
        });
    }

    /**
     * Fills the sample fields, then chooses the mode. Status 1 shows the send button and a grid
     * holding only the record tile. Any other status hides the button and, if stored files exist,
     * starts loading their thumbnails behind a loading dialog.
     */
    private void setView() {
        if (hairSampleInfo != null) {
            mApplication.mBitmapUtils.display(mIvHeader,
                    GlobalSet.APP_IMAGE_URL + hairSampleInfo.getAvatar_url());
            mTvUserName.setText(hairSampleInfo.getDrug_name());
            tvAddress.setText(hairSampleInfo.getCommunity_name());
            status.setText(hairSampleInfo.getDrug_user_status_text());
            circle.setText(hairSampleInfo.getDrug_user_level_text()+"风险");
            tvType.setText(hairSampleInfo.getHair_type());
            tvSampleid.setText(hairSampleInfo.getSample_number());
            tvTakeman.setText(hairSampleInfo.getTake_member());
            tvTakeAddr.setText(hairSampleInfo.getTake_address());
            tvDate.setText(hairSampleInfo.getTake_time());
            tvUnit.setText(hairSampleInfo.getTake_company());
            tvRemark.setText(hairSampleInfo.getRemark());
            // 未上传视频  显示上传按钮
            if (hairSampleInfo.getStatus()==1) {
                btnLayout.setVisibility(View.VISIBLE);
                mBeans = new ArrayList<>();
                mBeans.add(new VideoBean());
                setGrid();
            }else{
                btnLayout.setVisibility(View.GONE);
                if(uploadFileList != null && uploadFileList.size() > 0){
                    tipDialog = new QMUITipDialog.Builder(this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord("正在加载视频")
                            .create();
                    tipDialog.show();
                    // One background thread per file builds a 480x480 thumbnail from the server
                    // URL and posts message 1 with it and the file's position. The handler counts
                    // these messages to know when every file has reported.
                    for(int i=0;i<uploadFileList.size();i++){
                        int finalI = i;
                        // Reserves the slot first so that mHandler can set it by index in whatever
                        // order the threads finish; the tile shows no image until its bitmap
                        // arrives.
                        bitmapList.add(null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = ImageTools.createVideoThumbnail(GlobalSet.APP_IMAGE_URL + uploadFileList.get(finalI).getDoc_upname(), 480, 480);
                                mHandler.obtainMessage(1, finalI, 0, bitmap).sendToTarget();
                            }
                        }).start();
                    }
                }

            }
        }
    }
    /**
     * Attaches the playback adapter for the first thumbnail that arrives and only refreshes it for
     * later ones.
     */
    private void bindVideoData(){
        if(myVideoPlayAdapter == null){
            myVideoPlayAdapter = new MyVideoPlayAdapter();
            gridView.setAdapter(myVideoPlayAdapter);
        }else{
            myVideoPlayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Attaches MyAdapter once and refreshes it after each recording or deletion, so the tiles
     * follow mBeans.
     */
    private void setGrid() {
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
            gridView.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            if (requestCode == 111) {
                String path = data.getStringExtra("video_uri");
                String video_screenshot = data.getStringExtra("video_screenshot");
                String cacheVideoDir = VCamera.getVideoCachePath() + path.split("/")[path.split("/").length - 2];
                String mFileNameVideo = path.split("/")[path.split("/").length - 1];

                VideoBean bean = new VideoBean();
                bean.setVideoUri(path);
                bean.setVideoScreenshot(video_screenshot);
                bean.setmVideoPath(path);
                bean.setmVideoDirPath(cacheVideoDir);
                bean.setmFileNameVideo(mFileNameVideo);
                mBeans.add(bean);
                setGrid();
            }
        }
    }



    /**
     * Recording grid with one tile per recorded video and a final record tile. Position p shows
     * mBeans.get(p + 1) because of the placeholder at index 0, and the last position (size - 1) is
     * the record tile. With two videos mBeans has size 3: positions 0 and 1 show videos 1 and 2,
     * and position 2 records.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(SampleInfoActivity.this).inflate(R.layout.item_video, null);

            ImageView img = (ImageView) view.findViewById(R.id.img);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
            if (position == mBeans.size() - 1) {
                delete.setVisibility(View.GONE);
                // When MAXCOUNT videos are recorded, the size is 5, and the record tile is hidden
                // and made unclickable.
                if (mBeans.size() == MAXCOUNT + 1) {
                    view.setVisibility(View.GONE);
                    view.setClickable(false);
                } else {
                    img.setImageResource(R.drawable.record_bg);
                }
            } else {
                delete.setVisibility(View.VISIBLE);
                // The thumbnail comes from the screenshot path the recorder returned for that
                // video.
                mApplication.mBitmapUtils.display(img, mBeans.get(position+1).getVideoScreenshot());
            }
            if (position == mBeans.size() - 1) {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBeans.size() == MAXCOUNT + 1) {
                            return;
                        }
                        // Recorder limits: 640x480 frames, at most 5 * 60 * 1000 = 300000 ms and
                        // at least 10000 ms of recording, up to 25 frames per second, and a
                        // bitrate of 580000.
                        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                                .fullScreen(false)
                                .smallVideoWidth(640)
                                .smallVideoHeight(480)
                                .recordTimeMax(5 * 60 * 1000)
                                .recordTimeMin(10 * 1000)
                                .maxFrameRate(25)
                                .videoBitrate(580000)
                                .captureThumbnailsTime(1)
                                .build();
                        MediaRecorderActivity.goSmallVideoRecorder(SampleInfoActivity.this, SampleInfoActivity.class.getName(), config);
                    }
                });
            } else {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(mBeans.get(position + 1).getVideoUri())) {
                            return;
                        }
                        startActivity(new Intent(SampleInfoActivity.this, VideoPlayerActivity.class).putExtra("path",
                                mBeans.get(position + 1).getVideoUri()));
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the video's cache directory before dropping its bean, so both
                        // the files and the tile go away; position + 1 again skips the
                        // placeholder.
                        FileUtils.deleteDir(mBeans.get(position +1 ).getmVideoDirPath());
                        mBeans.remove(position + 1);
                        setGrid();
                    }
                });
            }
            return view;
        }
    }
    /**
     * Playback grid with one tile per bitmapList slot. It shows the thumbnail once it has arrived
     * and, on a tap, plays the file at the same position in uploadFileList from the image server
     * URL.
     */
    class MyVideoPlayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bitmapList.size();
        }

        @Override
        public Object getItem(int position) {
            return bitmapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(SampleInfoActivity.this).inflate(R.layout.item_video_play, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            img.setImageBitmap(bitmapList.get(position));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(uploadFileList.get(position).getDoc_upname())) {
                        return;
                    }
                    startActivity(new Intent(SampleInfoActivity.this, VideoPlayerActivity.class).putExtra("path",
                            GlobalSet.APP_IMAGE_URL+uploadFileList.get(position).getDoc_upname()));
                }
            });
            return view;
        }
    }



    /**
     * Number of thumbnail messages handled so far; the loading dialog closes when it reaches the
     * number of stored files.
     */
    int picnum = 0;
    /**
     * One slot per uploaded file, filled by mHandler at the file's position as its thumbnail
     * arrives.
     */
    List<Bitmap> bitmapList = new ArrayList<>();

    /**
     * Created on the main thread, so messages from the thumbnail threads are handled on the UI
     * thread, where bitmapList and the grid can be changed. Message 1 carries the file's position
     * in arg1 and its bitmap in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                picnum++;
                if (picnum == uploadFileList.size()) {
                    tipDialog.dismiss();
                }
                bitmapList.set(msg.arg1, (Bitmap) msg.obj);
                bindVideoData();
            }
        }
    };

    /**
     * Loading dialog for the thumbnails, shown in setView and dismissed by mHandler; postFile uses
     * a local dialog of its own.
     */
    QMUITipDialog tipDialog;


    /**
     * 通过OkHttpUtils 上传视频或者多个视频
     *
     * @param context  上下文
     * @param url      请求地址
     * @param netParam 请求参数
     * @param tips     提示文本
     * @param callBack 自己定义的返回参数回调类
     */
        private void postFile(Context context, String url, List<NetWorkParam> netParam, String tips, final NetCallBack callBack) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(tips)
                    .create();
            tipDialog.show();
            PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
            postFormBuilder.addHeader("jwt-token", ((PoomcApplication) ((Activity) context).getApplication()).getToken());
            if (netParam != null) {
                for (int i = 0; i < netParam.size(); i++) {
                    if (netParam.get(i).isFile()) {
                        if (TextUtils.isEmpty(netParam.get(i).getFileName()) || TextUtils.isEmpty(netParam.get(i).getFilePath())) {
                            CommonFuncUtil.getErrorToast(context, "参数错误");
                            return;
                        }
                        postFormBuilder.addFile(netParam.get(i).getKey(), netParam.get(i).getFileName(), new File(netParam.get(i).getFilePath()));
                    } else {
                        postFormBuilder.addParams(netParam.get(i).getKey(), netParam.get(i).getValue());
                    }
                }
            }
            postFormBuilder.build().execute(new StringCallback(){
                @Override
                public void onResponse(String response, int id) {
                    tipDialog.dismiss();
                    try {
                        JSONObject resultData = new JSONObject(response);
                        if (resultData.getInt("code") == 1 || resultData.getInt("code") == 200) {
                            callBack.excute(resultData);
                        } else {
                            NetWorkErrorUtil.handleResponseError(context, resultData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    tipDialog.dismiss();
                    NetWorkErrorUtil.handleError(context, e);
                }
            });
        }
}

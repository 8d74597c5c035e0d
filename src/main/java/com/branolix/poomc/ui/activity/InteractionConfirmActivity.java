/*
 * Lets a worker fill in and submit one home-visit record for the person named in the launch
 * extras: topic, address, type, free text, start and end times, a camera photo, a held-to-record
 * audio clip, questionnaire answers, who was interviewed and whether the visit is finished.
 * onCreate reads the extras, picks a layout from the application's talk-use flag, injects the
 * views, then runs initView and initDatePicker. The controls write into shared fields such as the
 * file paths, the dates and questionJson. onBtnSave validates these fields, and
 * doUploadDataCreateNew packs them into NetWorkParam entries and posts them. mOperation is
 * compared with "edit" and "create" to hide editing controls and to choose the audio source, and a
 * post that reaches its callback clears the application's questionnaire state and finishes.
 */
package com.branolix.poomc.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.DrugVisitListBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.VisitTypeBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.DateTimeUtil;
import com.branolix.poomc.util.FileUtils;
import com.branolix.poomc.util.ImageTools;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CenterDialog;
import com.branolix.poomc.widget.CustomDatePicker;
import com.branolix.poomc.widget.IconView;
import com.branolix.poomc.widget.RoundImageViewByBitmapShader;
import com.branolix.poomc.widget.TitleBarView;
import com.branolix.poomc.widget.audio.AudioRecoderDialog;
import com.branolix.poomc.widget.audio.Mp3RecoderUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能：新增，编辑走访
 */

public class InteractionConfirmActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks
{
	@ViewInject(R.id.rdoBtnNo)
	private RadioButton rbNo;
	@ViewInject(R.id.rdoBtnyes)
	private RadioButton rbYes;
	@ViewInject(R.id.edtTxtInterviewer)
	private EditText interviewerName;
	@ViewInject(R.id.tvRelationToDrug)
	private EditText etRelation;
	private static final int SCALE = 5;// 照片缩小比例
	@ViewInject(R.id.rdoGrpIsdruger)
	private RadioGroup rbIsDruger;
	@ViewInject(R.id.btnSave)
	private Button mBtnSave;// 提交
	@ViewInject(R.id.rlPhotoParent)
	private RelativeLayout mRlPhotoParent;// 照片父布局
	@ViewInject(R.id.llPhoto1)
	private LinearLayout mLlPhoto1;// 照片1布局
	@ViewInject(R.id.rlPhoto1)
	private RelativeLayout mRlPhoto1;// 照片1父布局
	@ViewInject(R.id.iconDel1)
	private IconView mIconDel1;// 删除
	@ViewInject(R.id.ivPhoto1)
	private ImageView mIvPhoto1;// 图片预览1
	@ViewInject(R.id.rlAudioRecord)
	private RelativeLayout mRlAudioRecord;
	@ViewInject(R.id.llBtnStartRecord)
	private LinearLayout mLlBtnStartRecord;// 按住录音
	@ViewInject(R.id.llQuestionnaireResult)
	private LinearLayout mLlQuestionnaireResult;// 填写问卷结果
	@ViewInject(R.id.tvQuestionnaireResult)
	private TextView mTvQuestionnaireResult;// 问卷结果
	@ViewInject(R.id.tvStartTime)
	private TextView mTvStartTime;// 开始时间
	@ViewInject(R.id.tvEndTime)
	private TextView mTvEndTime;// 结束时间
	@ViewInject(R.id.tvUserName)
	private TextView mTvUserName;// 吸毒人员姓名
	@ViewInject(R.id.ivHeaderImg)
	private RoundImageViewByBitmapShader mIvHeader;// 吸毒人员头像
	@ViewInject(R.id.btnSignature)
	private View mBtnSignature;//签名
	@ViewInject(R.id.edtTxtContent)
	private EditText mEdtTxtContent;// 走访内容
	@ViewInject(R.id.edtTxtAddress)
	private EditText mEdtTxtAddress;// 走访地址
	@ViewInject(R.id.edtTxtTheme)
	private TextView mEdtTxtTheme;// 走访主题
	@ViewInject(R.id.tvVisitType)
	private TextView mTvVisitType;
	@ViewInject(R.id.rlVisitType)
	private RelativeLayout mRlVisitType;
	@ViewInject(R.id.rlStartTime)
	private RelativeLayout mRlStartTime;//选择开始时间
	@ViewInject(R.id.rlEndTime)
	private RelativeLayout mRlEndTime;//选择结束时间
	@ViewInject(R.id.rlVisitTheme)
	private RelativeLayout mRlVisitTheme;//选择走访主题
	@ViewInject(R.id.btnQuestionnaire)
	private View mBtnQuestionnaire;//走访问卷
	@ViewInject(R.id.tvNoHistoryRecord)
	private TextView mTvNoHistoryRecord;//无历史录音
	@ViewInject(R.id.iconBtnPlay)
	private ImageView mIconBtnPlay;//录音播放
	@ViewInject(R.id.tvStartRecord)
	private TextView mTvStartRecord;//开始录音，结束录音
	@ViewInject(R.id.rdoBtnFinish)
	private RadioButton finish;//已完成
	@ViewInject(R.id.rdoBtnUnfinish)
	private RadioButton unfinish;//未完成
	@ViewInject(R.id.relation_layout)
	private View relationLayout;
	
	
	@ViewInject(R.id.tvRecordName)
	private TextView mTvRecordName;// 录音名
	@ViewInject(R.id.tvRecordTime)
	private TextView mTvRecordTime;// 录音时间

	@ViewInject(R.id.titleInteractionConfirm)
	private TitleBarView mTitleInteractionConfirm;
	/**
	 * Filled from the server response each time the type row is tapped. The same list object is
	 * cleared and refilled, because after the first call bindDataToUI only notifies the adapter it
	 * already built.
	 */
	private List<VisitTypeBean> mVisitTypeList;//类型
	/**
	 * Fixed choices for the theme dialog. Arrays.asList gives a fixed-size list, so adding or
	 * removing entries throws UnsupportedOperationException.
	 */
	private List<String> themes = Arrays.asList("个人访谈","家庭访谈","其他访谈");//主题
	private ListView mLvVisitType;
	private ListView mLvVisitTheme;
	private CommonAdapter mAdapter;
	private CommonAdapter mThemeAdapter;
	private CenterDialog mTypeDialog;// 类型对话框
	private CenterDialog mThemeDialog;// 主题对话框

	
	/**
	 * 常量与变量
	 */
	public static final int IMAGE_CAPTURE = 1; // 请求码-相机
	public static final int IMAGE_SELECT = 2; // 请求码-相册
	public static final int VIDEO_SELECT = 3; // 请求码-视频
	/**
	 * Passed to setResult after the upload callback runs, just before the screen finishes.
	 */
	public static final int RESULT_CODE_INTERACTION = 514;
	/**
	 * Matched in onActivityResult with result code 0x302, which is accepted but handled as a
	 * no-op.
	 */
	public static final int REQUEST_CODE_SIGNATURE = 0x301;//请求码-签名
	public static final int REQUEST_CODE_QUESTIONNAIRE = 0x401;//请求码-问卷
	/**
	 * Ties EasyPermissions.requestPermissions to checkPermission through its
	 * AfterPermissionGranted annotation. The library calls checkPermission again once every listed
	 * permission is granted.
	 */
	public static final int REQ_PERMISSION_CODE = 100;
	
	private boolean isPhoto1 = false;//照片1 初始没有
	/**
	 * Set just before the camera is launched. onActivityResult fills photo slot 1 only while this
	 * is true, and onCreate restores the photo from saved state only when the saved copy is true.
	 */
	private boolean isTakingPhoto1 = false;//是否拍照
	
	
	/**
	 * Empty means there is no photo, and onBtnSave refuses to submit while it is empty. Together
	 * with mAudioPath and mSignatureBmpPath, its emptiness chooses which files get attached. In
	 * edit mode it holds a remote URL rather than a local path.
	 */
	private String mBmpPath1 = "";// 路径
	private String mAudioPath = "";
	private String mSignatureBmpPath = "";
	private File mFileBmp1 = null;// 新文件
	private File mFileAudio = null;
	private File mFileSignatureBmp = null;
	private String mFileNameBmp1 = "";// 照片名称
	private String mFileNameAudio = "";// 录音名称
	private String mFileNameSignatureBmp =GlobalSet.IMG_SIGNATURE ;
	/**
	 * When it equals "edit", the delete, record, questionnaire and signature controls are hidden
	 * and playback uses mWavUrl. When it equals "create", playback uses the local recording.
	 */
	private String mOperation;//创建，修改 的 操作
	private Bitmap mBitmap1 = null; // bitmap
	
	private String uploadPhoto = "";
	
	
	private int mCommunityWorkId;
	private int mDrugUserId;
	private String mDrugName = "";
	private String mAvatar_url = "";
	
	
	
	/**
	 * Full remote audio URL that bindDataToUI builds from the image base URL and the record's
	 * relative path, or empty when the record has no audio. Only edit-mode playback reads it.
	 */
	private String mWavUrl = "";
	private String mFormattedContent  = "";
	/**
	 * Questionnaire answers as text, taken from QuestionnaireActivity2's result or from an
	 * existing record. It is sent unchanged as formatted_content and stays empty when no
	 * questionnaire was filled.
	 */
	private String questionJson  = "";
	private CustomDatePicker startDatePicker, endDatePicker;
	
	/**
	 * Parsed forms of the shown start and end times, which the picker handlers compare. Both start
	 * out as the same current second.
	 */
	private Date mDateStart = null;
	private Date mDateEnd = null;
	private String wraningInfo = "结束时间不能小于开始时间";
	
	 private  MediaPlayer player = null;
	 private AudioRecoderDialog recoderDialog;//录音对话框
	 private Mp3RecoderUtils recoderUtils;//录音工具
	 /**
	  * Wall-clock millisecond at ACTION_DOWN. The recorder's update callback shows the current
	  * time minus this value, so 2500 ms after pressing, the dialog shows 2500.
	  */
	 private long downT;//录音开始时间

	  /**
	   * State pair read by onIconBtnPlayClick. (false, true) means stopped or paused, so a tap
	   * starts playback; (true, false) means playing, so a tap pauses. Every assignment sets both
	   * flags to opposite values.
	   */
	  boolean mIsPlaying = false;//控制录音播放
	  boolean mIsPause = true;
	  

	  AlertDialog mPermissionDialog;
	  /**
	   * All four permissions are requested together. checkPermission asks only when at least one
	   * is still missing.
	   */
	  String[] permissions = {
          Manifest.permission.CAMERA,
          Manifest.permission.RECORD_AUDIO,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
  		};
	  
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A talk-use value of 1 selects the alternate layout. The same flag later drops the
		// content field from validation and blanks the uploaded remark.
		if(mApplication.getmTalkUse()==1){
			setContentView(R.layout.activity_interaction_confirm_hezhou);
		}else{
			setContentView(R.layout.activity_interaction_confirm);
			
		}
		// Fills every @ViewInject field from the chosen layout, so it must follow setContentView
		// and come before any use of those fields.
		ViewUtils.inject(this);
		if(needCheckPermission()){
			checkPermission();
		}
		
		// The extras must be read before initView, which uses mOperation, the name and the avatar
		// path.
		Bundle bundle = this.getIntent().getExtras();
		mOperation = bundle.getString("op");
		mCommunityWorkId = bundle.getInt("work_id");
		mDrugUserId = bundle.getInt("drug_user_id");
		mDrugName = bundle.getString("drug_name");
		mAvatar_url = bundle.getString("avatar_url");
		
		initView();
		// Sets both time texts to the current moment and builds the two pickers.
		initDatePicker();
		
		

		// When the activity is recreated and the saved isTakingPhoto1 is true, the preview, file
		// name and path are restored, and slot 1 is marked filled so the photo check in onBtnSave
		// passes.
		if (savedInstanceState != null)
		{
			isTakingPhoto1 =  savedInstanceState.getBoolean("isTakingPhoto1");
					if(isTakingPhoto1){
						mBitmap1 = savedInstanceState.getParcelable("bitmap");
						mFileNameBmp1 = savedInstanceState.getString("fileName");
						mBmpPath1 = savedInstanceState.getString("filePath");
						// 解析图片
						mIvPhoto1.setImageBitmap(mBitmap1);
						mLlPhoto1.setVisibility(View.GONE);
						mRlPhoto1.setVisibility(View.VISIBLE);
						isPhoto1 = true;
					}
		}
	}

	@Override
	public void initView()
	{
		super.initView();
		
		// 标题栏设置
		mTitleInteractionConfirm.setText("新增家访");
		mTitleInteractionConfirm.setRightBtnOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clears the questionnaire list and done flag held by the application before
				// leaving. The same reset happens on back press and in the upload callback.
				mApplication.setmQuestionList(null);
				mApplication.setmIsDidQuestionnaire(false);
				finish();	
			}
		});
		
		
		
		mTypeDialog = new CenterDialog(this, R.layout.dialog_visit_type);
		mThemeDialog = new CenterDialog(this, R.layout.dialog_visit_theme);
		   
		 
		mTvUserName.setText(mDrugName);
		// The avatar extra is a relative path joined to the image base URL.
		String path = GlobalSet.APP_IMAGE_URL + mAvatar_url ;
		mApplication.mBitmapUtils.display(mIvHeader, path);
		
		// In edit mode the delete, record, questionnaire and signature controls are hidden. In any
		// other mode the questionnaire result area starts hidden until answers come back.
		if(mOperation.equals("edit")){
			mIconDel1.setVisibility(View.GONE);
			mLlBtnStartRecord.setVisibility(View.GONE);
			mBtnQuestionnaire.setVisibility(View.GONE);
			mBtnSignature.setVisibility(View.GONE);
		}else{
			mLlQuestionnaireResult.setVisibility(View.GONE);
			mBtnQuestionnaire.setVisibility(View.VISIBLE);
		}
		
		//init audio recorder
		recoderDialog = new AudioRecoderDialog(this);
		recoderDialog.setShowAlpha(0.98f);
		recoderUtils = new Mp3RecoderUtils();
		//set audio recorder callback
		recoderUtils.setOnAudioStatusUpdateListener(new Mp3RecoderUtils.OnAudioStatusUpdateListener()
		{
			@Override
			public void onUpdate(double db)
			{
				if(recoderDialog!=null){
					// Runs on each recorder status update. The db level is ignored and only the
					// elapsed time is shown.
					recoderDialog.setTime(System.currentTimeMillis() - downT);
				}
			}
		});
		
		
		//interviewee is not the drug user, relation should be set
		rbIsDruger.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Visibility is decided by checking each button, not by checkedId. Yes hides the
				// relation fields and No shows them, and the same Yes state later blanks relation
				// and relation_name in the upload.
				if(rbYes.isChecked()){
					relationLayout.setVisibility(View.GONE);
				}
				if(rbNo.isChecked()){
					relationLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}

	/**
	 * 走访问卷
	 * @param view
	 */
	@OnClick(R.id.btnQuestionnaire)
	public void onBtnQuestionnaireClick(View view) {
		// Opens the questionnaire for a result. The answers come back in onActivityResult under
		// REQUEST_CODE_QUESTIONNAIRE.
		CommonFuncUtil.goNextActivityWithNoArgsForResult(this, QuestionnaireActivity2.class, REQUEST_CODE_QUESTIONNAIRE );
	}
	/**
	 * 点确认 保存后 完成
	 * @param view
	 */
	@OnClick(R.id.btnSave)
	public void onBtnSave(View view){
		// With talk-use 1 the content field is not required, matching the empty remark sent in
		// that mode. Otherwise theme, content and address must all be non-blank after trimming, so
		// a field holding only spaces fails.
		if(mApplication.getmTalkUse()==1){
		    if(TextUtils.isEmpty(mEdtTxtTheme.getText().toString().trim())||TextUtils.isEmpty(mEdtTxtAddress.getText().toString().trim())){
				CommonFuncUtil.getToast(this, "家访主题，地址必须填写，请检查后再提交");
				return;
			}
		}else{
		    if(TextUtils.isEmpty(mEdtTxtTheme.getText().toString().trim())||TextUtils.isEmpty(mEdtTxtContent.getText().toString().trim())||TextUtils.isEmpty(mEdtTxtAddress.getText().toString().trim())){
				CommonFuncUtil.getToast(this, "家访主题，内容，地址必须填写，请检查后再提交");
				return;
			}
		}
		
		
		// mBmpPath1 is non-empty only after a capture, a restore, or loading a record that has a
		// photo. Deleting the thumbnail empties it again.
		if(TextUtils.isEmpty(mBmpPath1)){
			CommonFuncUtil.getToast(this, "请拍摄照片");
			return;
		}
		doUploadDataCreateNew();
	}
	/**
	 * 选择走访类型
	 * @param view
	 */
	@OnClick(R.id.rlVisitType)
	public void onRlVisitTypeClick(View view) {
		getVisitTypeList();
	}
	/**
	 * 选择走访主题
	 * @param view
	 */
	@OnClick(R.id.rlVisitTheme)
	public void onRlVisitThemeClick(View view) {
		mThemeDialog.show();
		mLvVisitTheme = (ListView)mThemeDialog.findViewById(R.id.lvVisitType);
		bindDataToUITheme(this.themes);
	}
	/**
	 * 走访开始时间
	 * @param view
	 */
	@OnClick(R.id.rlStartTime)
	public void onRlStartTimeClick(View view) {
		SimpleDateFormat logSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);  
		// The picker opens on the current moment, not on the time already chosen.
		startDatePicker.show(logSdf.format(new Date()).replace('/', '-'));
	}
	/**
	 * 走访结束时间
	 * @param view
	 */
	@OnClick(R.id.rlEndTime)
	public void onRlEndTimeClick(View view) {
		SimpleDateFormat logSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);  
		endDatePicker.show(logSdf.format(new Date()).replace('/', '-'));
	}
	
	/**
	 * 照片1
	 * @param view
	 */
	@OnClick(R.id.llPhoto1)
	public void onLlPhoto1Click(View view) {
		// Marks slot 1 before launching so the camera result is routed into it.
		isTakingPhoto1 = true;
		captureImage(FileUtils.SDPATH);
	}
	/**
	 * 缩略图1关闭
	 * @param view
	 */
	@OnClick(R.id.iconDel1)
	public void onIconDel1Click(View view) {
		mLlPhoto1.setVisibility(View.VISIBLE);
		mRlPhoto1.setVisibility(View.GONE);
		
   	 // Deletes the local file and empties the path, which makes onBtnSave demand a new photo.
   	 FileUtils.deleteFile(new File(mBmpPath1));
		mBmpPath1 = "";
	}
	@OnClick(R.id.ivPhoto1)
	public void onIvPhoto1Click(View view) {
		goToImagePreviewActivity(mBmpPath1);
	}
	
	// 预览图片
	private void goToImagePreviewActivity(String bmpPath)
	{
		Bundle bundle = new Bundle();
		bundle.putString("bmpPath", bmpPath);
		CommonFuncUtil.goNextActivityWithArgs(this, ImagePreviewActivity.class, bundle, false);
	}
	
	
	/**
	 * 按住录音
	 * @param view
	 */
	@OnTouch(R.id.llBtnStartRecord)
	public boolean onLlBtnStartRecordTouch(View view, MotionEvent motionEvent) {
		// Press-and-hold recording: ACTION_DOWN starts the recorder, and ACTION_UP stops it and
		// keeps the file.
		switch(motionEvent.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Any playing clip is stopped and the play state is reset to idle before recording
			// starts.
			if(player!=null&&player.isPlaying()){
				player.stop();
				player = null;
				mIconBtnPlay.setBackgroundResource(R.drawable.icon_play);
				  mIsPlaying = false;
				  mIsPause = true;
			}
			recoderUtils.startRecord();
			downT = System.currentTimeMillis();
			recoderDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
			mTvStartRecord.setText("松开保存");
			// Returning true claims the gesture, so this view receives the later ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			recoderUtils.stopRecord();
			recoderDialog.dismiss();
			mTvStartRecord.setText("按住录音");
			// Copies the recorder's path, name and file into the upload fields. Each new recording
			// replaces the previous one's entries.
			mAudioPath = recoderUtils.getFilePath();//存放 录音路径
			mFileNameAudio = recoderUtils.getFileName();//存放 录音名称
			mFileAudio = recoderUtils.getFile();
			 mTvNoHistoryRecord.setVisibility(View.GONE);
			 mRlAudioRecord.setVisibility(View.VISIBLE);
			 mTvRecordName.setText(recoderUtils.getFileName());
			 mTvRecordTime.setText(DateTimeUtil.getDateEN2());
			
			
			return true;
		}
		// Other actions, such as move or cancel, are not consumed.
		return false;
	}
	
	
	/**
	 * 录音播放
	 * @param view
	 */
	@OnClick(R.id.iconBtnPlay)
	public void onIconBtnPlayClick(View view) {
		// Nothing plays until there is a source: the local recording in create mode, or mWavUrl in
		// edit mode.
		if(recoderUtils==null){
			return;
		}
		if(mOperation.equals("create")&&TextUtils.isEmpty(recoderUtils.getFilePath())){
			return;
		}
		if(mOperation.equals("edit")&&TextUtils.isEmpty(mWavUrl)){
			return;
		}
		
		// The player is built and prepared only when none exists. After completion, or after a
		// recording started during playback, it is null again and gets rebuilt here.
		if(player==null){
			player= new MediaPlayer();
			try {
			 
				if(mOperation.equals("edit")){
					player.setDataSource(mWavUrl);
				}else{
					player.setDataSource(recoderUtils.getFilePath());
				}
				
				player.prepare();
			} catch (IOException e) {
				// The recording can't be read: drop the unprepared player rather than start it.
				e.printStackTrace();
				player.release();
				player = null;
				return;
			}
		}
			// A playing clip pauses, and a stopped or paused clip starts or resumes. The flags are
			// only ever changed together, so these two cases cover every state.
			if(mIsPlaying==true&&mIsPause==false){
				player.pause();
				 mIconBtnPlay.setBackgroundResource(R.drawable.icon_play);
				  mIsPlaying = false;
				  mIsPause = true;
			}else
				
			{
				 if(mIsPlaying==false&&mIsPause==true){
					 player.start();
					 mIconBtnPlay.setBackgroundResource(R.drawable.icon_pause);
					 mIsPlaying = true;
					  mIsPause = false;
				 }
				
			}
			
			// Set again on every tap. On completion the player is stopped and dropped so the next
			// tap prepares it from the start, and the icon returns to play.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
				  @Override 
				public void onCompletion(MediaPlayer mp) { 
					player.stop();
				    player = null;
				    mIconBtnPlay.setBackgroundResource(R.drawable.icon_play);
					  mIsPlaying = false;
					  mIsPause = true;
				  } 
				}); 

	}
	
	
	/**
	 * 拍照
	 * 
	 * @param rootPath
	 *            - 根路径
	 */
	public void captureImage(String rootPath)
	{
		// Asks a camera app to write the picture to image.jpg in the external storage root.
		Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 创建文件对象
		File file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		// If no app handles the capture intent, nothing is launched and no message is shown.
		if (takePictureFromCameraIntent.resolveActivity(getPackageManager()) != null)
		{
			if (Build.VERSION.SDK_INT < 24)
			{

				takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(takePictureFromCameraIntent, IMAGE_CAPTURE);
			}
			else
			{
				takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(InteractionConfirmActivity.this, "com.branolix.poomc.fileProvider", file));
				startActivityForResult(takePictureFromCameraIntent, IMAGE_CAPTURE);
			}
		}
	}
	
	private void getVisitTypeList()
	{
	
		// 从服务器获取走访类型
		String url = GlobalSet.APP_SERVER_URL + "app.member/visitsView";
		Net.post(this, url, null, new NetCallBack()
		{
			@Override
			public void excute(JSONObject jsonObj)
			{
				// Expects data.visits_type_list as an array whose items fastjson maps onto
				// VisitTypeBean. The dialog opens only after the response arrives.
				JSONObject dataOJ = jsonObj.optJSONObject("data");
				JSONArray visitTypeArray = dataOJ.optJSONArray("visits_type_list");
				
				
				
				if(mVisitTypeList==null){
					mVisitTypeList = new ArrayList<VisitTypeBean>();
				}else{
					mVisitTypeList.clear();
				}
				for (int i = 0; i < visitTypeArray.length(); i++)
				{
					VisitTypeBean visitTypeBean = JSON.parseObject(visitTypeArray.optString(i), VisitTypeBean.class);
					mVisitTypeList.add(visitTypeBean);
				}
				mTypeDialog.show();
				mLvVisitType = (ListView)mTypeDialog.findViewById(R.id.lvVisitType);
				bindDataToUI(mVisitTypeList);
			}
		});
	}
	
	private void doUploadDataCreateNew()
	{ // 上传到服务器
		
		String url = GlobalSet.APP_SERVER_URL + "app.member/addVisits";
		List<NetWorkParam> netWorkParams = new ArrayList<NetWorkParam>();
		
		
		// Files are attached according to which of the photo, audio and signature paths are
		// non-empty. Each of the seven non-empty combinations has its own branch, and the order is
		// always photo, audio, signature. With all three paths empty, no file param is added.
		if(!TextUtils.isEmpty(mBmpPath1)||!TextUtils.isEmpty(mAudioPath)||!TextUtils.isEmpty(mSignatureBmpPath)){
			
			if (!TextUtils.isEmpty(mBmpPath1)&&TextUtils.isEmpty(mAudioPath)&&TextUtils.isEmpty(mSignatureBmpPath))
			{
				
				netWorkParams.add(new NetWorkParam("photo1_url", "", true, mFileNameBmp1, mBmpPath1));
			}else if (TextUtils.isEmpty(mBmpPath1)&&!TextUtils.isEmpty(mAudioPath)&&TextUtils.isEmpty(mSignatureBmpPath))
			{
				// Each branch that attaches audio first checks that the file still exists. If it
				// does not, a toast is shown and the whole submit stops; photo and signature files
				// get no such check.
				boolean isExist = new File(mAudioPath).exists();
				if(isExist==false){
					CommonFuncUtil.getToast(this, "录音文件丢失");
					return;
				}
				netWorkParams.add(new NetWorkParam("wav_url", "", true, mFileNameAudio, mAudioPath));
			}else if (TextUtils.isEmpty(mBmpPath1)&&TextUtils.isEmpty(mAudioPath)&&!TextUtils.isEmpty(mSignatureBmpPath))
			{
				netWorkParams.add(new NetWorkParam("signature_url", "", true, mFileNameSignatureBmp, mSignatureBmpPath)); 
			}else if (!TextUtils.isEmpty(mBmpPath1)&&!TextUtils.isEmpty(mAudioPath)&&TextUtils.isEmpty(mSignatureBmpPath))
			{
				boolean isExist = new File(mAudioPath).exists();
				if(isExist==false){
					CommonFuncUtil.getToast(this, "录音文件丢失");
					return;
				}
				netWorkParams.add(new NetWorkParam("photo1_url", "", true, mFileNameBmp1, mBmpPath1));
				netWorkParams.add(new NetWorkParam("wav_url", "", true, mFileNameAudio, mAudioPath));
			}else if (!TextUtils.isEmpty(mBmpPath1)&&TextUtils.isEmpty(mAudioPath)&&!TextUtils.isEmpty(mSignatureBmpPath))
			{  
				netWorkParams.add(new NetWorkParam("photo1_url", "", true, mFileNameBmp1, mBmpPath1));
				netWorkParams.add(new NetWorkParam("signature_url", "", true, mFileNameSignatureBmp, mSignatureBmpPath)); 
			}else if (TextUtils.isEmpty(mBmpPath1)&&!TextUtils.isEmpty(mAudioPath)&&!TextUtils.isEmpty(mSignatureBmpPath))
			{
				boolean isExist = new File(mAudioPath).exists();
				if(isExist==false){
					CommonFuncUtil.getToast(this, "录音文件丢失");
					return;
				}
				netWorkParams.add(new NetWorkParam("wav_url", "", true, mFileNameAudio, mAudioPath));
				netWorkParams.add(new NetWorkParam("signature_url", "", true, mFileNameSignatureBmp, mSignatureBmpPath));
			}else if (!TextUtils.isEmpty(mBmpPath1)&&!TextUtils.isEmpty(mAudioPath)&&!TextUtils.isEmpty(mSignatureBmpPath))
			{
				boolean isExist = new File(mAudioPath).exists();
				if(isExist==false){
					CommonFuncUtil.getToast(this, "录音文件丢失");
					return;
				}
				netWorkParams.add(new NetWorkParam("photo1_url", "", true, mFileNameBmp1, mBmpPath1));
				netWorkParams.add(new NetWorkParam("wav_url", "", true, mFileNameAudio, mAudioPath));
				netWorkParams.add(new NetWorkParam("signature_url", "", true, mFileNameSignatureBmp, mSignatureBmpPath));
			} 
		}
		
		
		
		/*表单数据*/
		if(mApplication.getmTalkUse()==1){
			// With talk-use 1 an empty remark is sent; otherwise the trimmed content text is sent.
			netWorkParams.add(new NetWorkParam("remark", "", false, "", ""));
		}else{
			netWorkParams.add(new NetWorkParam("remark", mEdtTxtContent.getText().toString().trim(), false, "", ""));
		}
		
		// Ids are sent as decimal strings, so a work id of 12 becomes "12".
		netWorkParams.add(new NetWorkParam("work_id", mCommunityWorkId + "", false, "", ""));
		netWorkParams.add(new NetWorkParam("drug_user_id", mDrugUserId + "", false, "", ""));
		
		// The start and end times are sent as the displayed text. This uses '-' until a date is
		// picked and '/' afterwards, because the picker handlers swap the separators.
		netWorkParams.add(new NetWorkParam("start_time", mTvStartTime.getText() + "", false, "", ""));
		netWorkParams.add(new NetWorkParam("end_time", mTvEndTime.getText() + "", false, "", ""));
		
		netWorkParams.add(new NetWorkParam("topic", mEdtTxtTheme.getText().toString().trim(), false, "", ""));
		netWorkParams.add(new NetWorkParam("address", mEdtTxtAddress.getText().toString().trim(), false, "", ""));
		// Sends the shown type text, which is the chosen item's parameter, or whatever the layout
		// shows if no item was picked.
		netWorkParams.add(new NetWorkParam("visits_type", mTvVisitType.getText()+"", false, "", ""));
		netWorkParams.add(new NetWorkParam("formatted_content", questionJson, false, "", ""));
		
		
		
		// target is "0" when Yes is checked and "1" otherwise. In the Yes case, relation and
		// relation_name are sent empty.
		netWorkParams.add(new NetWorkParam("target",  rbYes.isChecked() ? "0" : "1", false, "", ""));
		
		netWorkParams.add(new NetWorkParam("relation",  rbYes.isChecked() ? "" : etRelation.getText().toString(), false, "", ""));
		
		netWorkParams.add(new NetWorkParam("relation_name",  rbYes.isChecked() ? "" : interviewerName.getText().toString(), false, "", ""));
		
		// work_tag is "2" when finished is checked and "1" otherwise, including when neither
		// button is checked.
		netWorkParams.add(new NetWorkParam("work_tag", finish.isChecked() ? "2" : "1", false, "", ""));
		
		Net.post(this, url, netWorkParams, new NetCallBack()
		{
			@Override
			public void excute(JSONObject jsonObj)
		    {
				//删除 图片1
				FileUtils.deleteFile(new File((mBmpPath1)));
				//删除 签名图片
				FileUtils.deleteFile(new File((mSignatureBmpPath)));
				
				CommonFuncUtil.getToast(InteractionConfirmActivity.this, "提交成功");
				mApplication.setmQuestionList(null);
				mApplication.setmIsDidQuestionnaire(false);
				// The application's questionnaire state is cleared before this result is set and
				// the screen closes.
				setResult(RESULT_CODE_INTERACTION);
				finish();
				
			
			}
		});
		
	}
	/** 
	 * 初始化开始、结束时间选择器
	 */
	private void initDatePicker(){
		// Second-precision format used for the initial texts and by both handlers to parse the
		// picker's result.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);  
		String now = sdf.format(new Date());  
		
		// UI初始化
		mTvStartTime.setText(now);
		mTvEndTime.setText(now);
		try
		{
			// Parsing the text that was just formatted gives two equal dates truncated to the
			// second, so the first comparison starts from a zero gap.
			mDateStart = sdf.parse(now);
			mDateEnd = sdf.parse(now);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		startDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler()
		{
			@Override
			public void handle(String time)
			{
				// The picked time is shown with '/' but parsed in its original '-' form. The date
				// is stored before the check, so a rejected time stays shown and stored, and the
				// toast only warns.
				mTvStartTime.setText(time.replace('-', '/'));
				try
				{
					mDateStart = sdf.parse(time);
					// Integer division by a day's milliseconds truncates toward zero, so only a
					// gap of a whole day or more shows the toast. An end one hour before the start
					// gives -3600000 / 86400000 = 0, while an end two days before gives -2.
					if ((mDateEnd.getTime() - mDateStart.getTime()) / (24 * 60 * 60 * 1000) < 0)
					{
						CommonFuncUtil.getToast(InteractionConfirmActivity.this, wraningInfo);
						return;
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}, now, "2099-01-01 00:00:00");// 日期范围
		startDatePicker.showSpecificTime(false); // 设置是否显示时间
		startDatePicker.setIsLoop(false); // 设置是否循环滚动
		
		endDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler()
		{
			@Override
			public void handle(String time)
			{
				mTvEndTime.setText(time.replace('-', '/'));
				try
				{
					mDateEnd = sdf.parse(time);
					// Same whole-day check as the start handler, run after the end date is stored.
					if ((mDateEnd.getTime() - mDateStart.getTime()) / (24 * 60 * 60 * 1000) < 0)
					{
						CommonFuncUtil.getToast(InteractionConfirmActivity.this, wraningInfo);
						return;
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}, now, "2099-01-01 00:00:00");// 日期范围
		endDatePicker.showSpecificTime(false); // 设置是否显示时间
		endDatePicker.setIsLoop(false); // 设置是否循环滚动
				
	}
	
	/**
	 * 功能: 走访类型数据填充到布局
	 * 
	 * @param visitTypeList
	 */
	private void bindDataToUI(List<VisitTypeBean> visitTypeList)
	{ 
		
		// The adapter is built on the first call only. Later calls reuse it with
		// notifyDataSetChanged, which relies on mVisitTypeList being the same object that was
		// first passed in.
		if (mAdapter == null)
		{
			mAdapter = new CommonAdapter<VisitTypeBean>(this, visitTypeList, R.layout.item_lv_dialog_visit_type)
			{	
					@Override
					public void convert(ViewHolder holder, final VisitTypeBean item)
					{
						holder.setText(R.id.tvTypenName, item.getParameter());
						
						holder.getConvertView().setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Choosing a row copies its parameter into the type field, which
								// is later uploaded as visits_type, and closes the dialog.
								mTvVisitType.setText(item.getParameter());
								mTypeDialog.dismiss();
							}
						});
					}
			};
			mLvVisitType.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void bindDataToUITheme(final List<String> themes)
	{ 
		
		// Built once with the fixed themes; reopening the dialog only notifies it.
		if (mThemeAdapter == null)
		{
			mThemeAdapter = new CommonAdapter<String>(this, themes, R.layout.item_lv_dialog_visit_type)
			{	
					@Override
					public void convert(ViewHolder holder, final String item)
					{
						holder.setText(R.id.tvTypenName, item);
						
						holder.getConvertView().setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The chosen theme goes into the topic field, which validation
								// requires and the upload sends as topic.
								mEdtTxtTheme.setText(item);
								mThemeDialog.dismiss();
							}
						});
					}
			};
			mLvVisitTheme.setAdapter(mThemeAdapter);
		}
		else
		{
			mThemeAdapter.notifyDataSetChanged();
		}
	}
	
	private void bindDataToUI(DrugVisitListBean bean)
	{ 
		// Fills the form from an existing record. Relative photo and audio paths are joined to the
		// image base URL, and the record's work id replaces the one from the extras.
		mCommunityWorkId = bean.getCommunity_work_id();
		mWavUrl = TextUtils.isEmpty(bean.getWav_url())?"":GlobalSet.APP_IMAGE_URL+bean.getWav_url();
		questionJson = bean.getFormatted_content();
		// UI初始化
		mEdtTxtTheme.setText(bean.getTopic());
		
		// Content is filled only for talk-use 0, the mode in which it is validated and uploaded.
		if(this.mApplication.getmTalkUse()==0){
			mEdtTxtContent.setText(bean.getRemark());
		}
		
		mEdtTxtAddress.setText(bean.getAddress());
		mTvVisitType.setText(bean.getVisits_type());
		mTvStartTime.setText(bean.getStart_time());
		mTvEndTime.setText(bean.getEnd_time());
		mTvVisitType.setText(bean.getVisits_type());
 		if (!TextUtils.isEmpty(bean.getPhoto1_url()))
		{
			mRlPhotoParent.setVisibility(View.VISIBLE);
			mLlPhoto1.setVisibility(View.GONE);
			mRlPhoto1.setVisibility(View.VISIBLE);
			isPhoto1 = true;
			mApplication.mBitmapUtils.display(mIvPhoto1, GlobalSet.APP_IMAGE_URL + bean.getPhoto1_url());
			// Here mBmpPath1 holds the remote URL, which satisfies the photo check in onBtnSave.
			mBmpPath1 = GlobalSet.APP_IMAGE_URL + bean.getPhoto1_url();
		}else{
			mRlPhotoParent.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(mWavUrl)){
			mTvNoHistoryRecord.setVisibility(View.GONE);
			mRlAudioRecord.setVisibility(View.VISIBLE);
			mTvRecordName.setText("历史录音.mp3");
			mTvRecordTime.setText("");
		}
		  
		if(!TextUtils.isEmpty(questionJson)){
			mLlQuestionnaireResult.setVisibility(View.VISIBLE);
			// Answers stored as HTML are rendered by turning span tags into font tags with a color
			// and size, so <span class='text-color-red'>A</span> becomes <font color='#FF9800'
			// size='30'>A</font>. Any other value is parsed as a JSON array of question/answer
			// objects.
			if(questionJson.contains("</span>")){
				String sTmp = questionJson.replace("span", "font");
			    sTmp = sTmp .replace("class='text-color-red'", "color='#FF9800' size='30'" );
			    sTmp = sTmp .replace("class='text-color-blue'", "color='#3FD155' size='20'" );
				mTvQuestionnaireResult.setText(Html.fromHtml(sTmp));
			}else{
				try
				{
					// Each array item adds one inflated question/answer row. A malformed string
					// keeps the rows added so far and is only logged.
					JSONArray list = new JSONArray(questionJson);
					for(int i=0;i<list.length();i++){
						View view = LayoutInflater.from(this).inflate(R.layout.view_question, null);
						TextView viewQues = (TextView) view.findViewById(R.id.view_ques);
						TextView viewAns = (TextView) view.findViewById(R.id.view_ans);
						viewQues.setText(list.optJSONObject(i).optString("question"));
						viewAns.setText(list.optJSONObject(i).optString("answer"));
						mLlQuestionnaireResult.addView(view);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}
			
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap bm = null;
		String timeStamp;

		// Every RESULT_OK result goes to the switch, where only IMAGE_CAPTURE is handled. Any
		// other result falls through to the branches below.
		if (resultCode == RESULT_OK && resultCode != RESULT_CANCELED)
		{
			switch (requestCode)
			{
			case IMAGE_CAPTURE:// 相机拍照回来
				try
				{
					// Reads the image at GlobalSet.IMG_TEMP in external storage, then rotates it
					// by its EXIF angle when that angle is not 0.
					bm = ImageTools.revitionImageSize(Environment.getExternalStorageDirectory() + "/" + GlobalSet.IMG_TEMP);
					int degree = getBitmapDegree(Environment.getExternalStorageDirectory() + "/" + GlobalSet.IMG_TEMP);
					if (degree != 0)
					{
						bm = rotateBitmapByDegree(bm, degree);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// The stored name is the millisecond stamp plus .jpg, so a stamp of 12345 gives
				// 12345.jpg under FileUtils.SDPATH.
				timeStamp = String.valueOf(System.currentTimeMillis()); // 生成时间戳作为文件名
				ImageTools.savePhotoToSDCard(bm, FileUtils.SDPATH, timeStamp); // 保存图片

				// The picture goes into the form only when slot 1 was marked before capture. The
				// preview then replaces the add button.
				if (isTakingPhoto1)
				{
					mBitmap1 = bm;
					mFileNameBmp1 = timeStamp + ".jpg";
					mBmpPath1 = FileUtils.SDPATH + mFileNameBmp1;
					mFileBmp1 = new File(mBmpPath1);
					// 解析图片
					mIvPhoto1.setImageBitmap(bm);
					mLlPhoto1.setVisibility(View.GONE);
					mRlPhoto1.setVisibility(View.VISIBLE);
					isPhoto1 = true;
				}
				break;
			default:
				break;
			}
		
		}else if(requestCode==REQUEST_CODE_SIGNATURE&&resultCode == 0x302){//签名，不做处理
			
			
		}else if(requestCode==REQUEST_CODE_QUESTIONNAIRE&&resultCode==QuestionnaireActivity2.RESULT_CODE_QUESTIONNAIRE){//问卷
			// An empty returned json clears questionJson and hides the result area.
			questionJson = data.getStringExtra("json");
			//如果上一个页面传来的json非空 显示结果
			if(!TextUtils.isEmpty(questionJson)){
				mLlQuestionnaireResult.setVisibility(View.VISIBLE);
					try
					{
						JSONArray list = new JSONArray(questionJson);
						// Rows are appended to the result area, so answers from an earlier return
						// stay above the new ones.
						for(int i=0;i<list.length();i++){
							View view = LayoutInflater.from(this).inflate(R.layout.view_question, null);
							TextView viewQues = (TextView) view.findViewById(R.id.view_ques);
							TextView viewAns = (TextView) view.findViewById(R.id.view_ans);
							viewQues.setText(list.optJSONObject(i).optString("question"));
							viewAns.setText(list.optJSONObject(i).optString("answer"));
							mLlQuestionnaireResult.addView(view);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
			}else{
				mLlQuestionnaireResult.setVisibility(View.GONE);
			}
			
				
		}else if(requestCode==APP_SETTINGS_RC){
			// Coming back from the app settings screen checks again, and asks again if any
			// permission is still missing.
			checkPermission();
		}
	}

	/**
	 * 获取图片的旋转角度
	 * 
	 * @param path
	 *            - 路径
	 * @return 旋转角度
	 */
	private int getBitmapDegree(String path)
	{
		int degree = 0;
		try
		{
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Maps the EXIF orientation tag to clockwise degrees. Mirrored or missing
			// orientations, and unreadable files, give 0.
			switch (orientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照指定的角度进行旋转
	 * 
	 * @param bitmap
	 *            需要旋转的图片
	 * @param degree
	 *            指定的旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree)
	{
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
		Bitmap newBitmap = null;
		try
		{
			// A 90-degree rotation of a 400x300 bitmap yields a 300x400 one. If memory runs out,
			// the original is returned unrotated.
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		catch (OutOfMemoryError oom)
		{

		}
		if (newBitmap == null)
		{
			newBitmap = bitmap;
		}
		// The source is recycled only when a new bitmap replaced it, so a caller may keep using
		// the argument only if it was the one returned.
		if (bitmap != newBitmap)
		{
			bitmap.recycle();
		}
		return newBitmap;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			// Sets or clears only the translucent-status bit and leaves the other window flags as
			// they were.
			winParams.flags |= bits;
		}
		else
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 保存实例
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Clears the application's questionnaire state after the base class has handled back.
		mApplication.setmQuestionList(null);
		mApplication.setmIsDidQuestionnaire(false);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the player, if one exists, when the screen is destroyed.
		if(player!=null){
			player.stop();
			player = null;
		}
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the results to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied. When all permissions are granted, it also calls the
		// AfterPermissionGranted method.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@AfterPermissionGranted(REQ_PERMISSION_CODE)
	private void checkPermission() {
		if (!EasyPermissions.hasPermissions(InteractionConfirmActivity.this, permissions)) {
			EasyPermissions.requestPermissions(InteractionConfirmActivity.this, "为保证软件的正常运行，请允许以下权限",
					REQ_PERMISSION_CODE, permissions);
		}
	}

	private void showPermissionDialog(){
		if(mPermissionDialog==null){
			// Built once and reused. Settings opens this app's details page for a result matched
			// by APP_SETTINGS_RC; Cancel closes this screen and calls removeALLActivity.
			mPermissionDialog = new AlertDialog.Builder(InteractionConfirmActivity.this)
					.setMessage("已禁用权限，请手动授予")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPermissionDialog.cancel();
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
									.setData(Uri.fromParts("package", getPackageName(), null));
							startActivityForResult(intent, APP_SETTINGS_RC);

						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPermissionDialog.cancel();
							finish();
							removeALLActivity();
						}
					}).create();
		}


		mPermissionDialog.show();
	}


	/**
	 * Has the same value, 100, as REQ_PERMISSION_CODE. One is matched in onActivityResult and the
	 * other in permission results, so the two do not clash.
	 */
	private final int APP_SETTINGS_RC = 100;

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
		// A denial of any requested permission opens the settings dialog.
		showPermissionDialog();
	}



}

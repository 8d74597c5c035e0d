/*
 * Lists the document types the server returns for one registration and uploads up to three
 * pictures for the type the user taps. onCreate reads the person's ids from the intent extras and
 * creates the dialog, then getData fetches the type list and setView fills the header and the
 * list. Tapping a type records its id in workId and opens the dialog, where pictures come from the
 * camera or the gallery through onActivityResult. Chosen pictures live in two parallel lists,
 * display names and full paths, that postData sends and then empties. onActivityResult and
 * postData use the row views bound by showUploadDialog, so they rely on the dialog having been
 * opened at least once.
 */
package com.branolix.poomc.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.FileName;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.UploadFiles;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.FileUtils;
import com.branolix.poomc.util.ImageTools;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CenterDialog;
import com.branolix.poomc.widget.RoundImageViewByBitmapShader;
import com.branolix.poomc.widget.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_upload_file2)
public class UploadFilesActivity2 extends BaseActivity{
	private static final int SCALE = 5;
	private UploadFilesActivity2 mContext;
	@ViewInject(R.id.listview)
	ListView listview;
	@ViewInject(R.id.titleExamConfirm)
	TitleBarView titleBarView;
	@ViewInject(R.id.tvUserName)
	TextView tvName;//姓名
	@ViewInject(R.id.btnUserInfo)
	TextView tvSex;//性别
	@ViewInject(R.id.ivHeaderImg)
	RoundImageViewByBitmapShader avatarView;
	private CommonAdapter mAdapter;

	
	/**
	 * drugUserId and regId come from the intent extras, workId is the id of the last tapped list
	 * item, and sex 0 is shown as female while any other value is shown as male.
	 */
	private int drugUserId,regId,workId,sex;
	private int businessTypeId;
	private String name,avatar;
	public PoomcApplication mApplication;
	
	private CenterDialog mDialog;
	private CenterDialog mProcessDialog;
	
	TextView tName;//dialog姓名
	View file1layout;
	View file2layout;
	View file3layout;
	TextView file1;
	TextView file2;
	TextView file3;
	ImageView file1del;
	ImageView file2del;
	ImageView file3del;
	View takephoto;
	String picPath;
	UploadFiles uploadFiles;
	
	
    public static final int IMAGE_CAPTURE = 1;
    public static final int IMAGE_SELECT = 2;
    public static final int VIDEO_SELECT = 3;
    
    /**
     * Parallel lists where the same index is the same picture: photos holds the display name
     * (timestamp plus .jpg) and files the full path under FileUtils.SDPATH. The 3 is only an
     * initial capacity; onActivityResult enforces the limit of three.
     */
    List<String> photos=new ArrayList<String>(3);
    List<String> files=new ArrayList<String>(3);
    
    private boolean isPhoto = false; //保存头像前是否已经拍好照片
    private boolean isTakingPhoto = false;  //是否要重新拍头像照
    
    private String mBmpPath = "";  //第一张图片的路径
    private String mSignatureBmpPath = "";  //手写签名图片的路径
  
    /**
     * Set only by the camera branch of onActivityResult; the gallery branch leaves it unchanged.
     */
    private File mFileBmp = null;      //图片copy文件
    //用时间毫秒数作为图片文件名称
    private String mFileNameBmp = "";
    private Bitmap mBitmap = null;  //照片的bitmap
    List<FileName> fileNameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Colours the status bar on Lollipop and later; any failure here is only printed, so the
		// screen still opens.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.title_bkg));
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (mApplication == null) {
			mApplication = (PoomcApplication) getApplication();
		}
		ViewUtils.inject(this);
		// The launching intent must carry extras with the keys read below; a missing int key reads
		// as 0.
		Bundle bundle =getIntent().getExtras();
		regId=bundle.getInt("id");
		drugUserId=bundle.getInt("drug_id");
		name=bundle.getString("name");
		avatar=bundle.getString("avatar");
		sex=bundle.getInt("sex");
		// Created before getData because its network callback appends to this list.
		fileNameList=new ArrayList<FileName>();
		initView();
		getData();
		
		if (savedInstanceState == null) {
			return;
		}
		else { //保持样子
			// Camera state is restored only when the flag was saved as true; otherwise the fields
			// keep their defaults.
			isTakingPhoto = savedInstanceState.getBoolean("isTakingPhoto1");
			if (isTakingPhoto) {
				mBitmap = savedInstanceState.getParcelable("bitmap");
				mFileNameBmp = savedInstanceState.getString("fileName");
				mBmpPath = savedInstanceState.getString("filePath");
				isPhoto =  true;
			}
		}
		
	}


	
	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		titleBarView.setText("文书上传");
		// Built once and reused, so each opening of the dialog shows the same view hierarchy
		// again.
		mDialog=new CenterDialog(this, R.layout.dialog_upload_pic);
	}
	
	/**
	 * Rebinds every dialog view and listener each time it opens, and shows the pictures kept so
	 * far. The fields then point at the views of the dialog currently shown.
	 */
	private void showUploadDialog(String name){
		mDialog.show();
		
		tName=(TextView)mDialog.findViewById(R.id.textname);
		tName.setText("《"+name+"》");
		file1layout=mDialog.findViewById(R.id.file1layout);
		file2layout=mDialog.findViewById(R.id.file2layout);
		file3layout=mDialog.findViewById(R.id.file3layout);
		file1=(TextView)mDialog.findViewById(R.id.file1);
		file2=(TextView)mDialog.findViewById(R.id.file2);
		file3=(TextView)mDialog.findViewById(R.id.file3);
		file1del=(ImageView)mDialog.findViewById(R.id.file1del);
		file2del=(ImageView)mDialog.findViewById(R.id.file2del);
		file3del=(ImageView)mDialog.findViewById(R.id.file3del);
		takephoto=mDialog.findViewById(R.id.takephoto);
		
		Button btnDel=(Button)mDialog.findViewById(R.id.del);
		Button btnPost=(Button)mDialog.findViewById(R.id.post);
		ImageView ivCancel=(ImageView)mDialog.findViewById(R.id.cancel);
		// Closing the dialog hides the rows but keeps the chosen pictures in the lists, and the
		// next opening shows them again. Only the clear button or a successful post empties them.
		ivCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				file1layout.setVisibility(View.GONE);
				file2layout.setVisibility(View.GONE);
				file3layout.setVisibility(View.GONE);
			}
		});
		file1del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each delete button removes the same index from both lists, so they stay in step,
				// and the rows are redrawn from the lists. The size check ignores taps on an index
				// that no longer exists.
				if(photos.size()>0){
					photos.remove(0);
					files.remove(0);
					showFiles();
				}
			}
		});
		file2del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(photos.size()>1){
					photos.remove(1);
					files.remove(1);
					showFiles();
				}
			}
		});
		file3del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(photos.size()>2){
					photos.remove(2);
					files.remove(2);
					showFiles();
				}
			}
		});
		btnDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				photos.clear();
				files.clear();
				file1layout.setVisibility(View.GONE);
				file2layout.setVisibility(View.GONE);
				file3layout.setVisibility(View.GONE);
				takephoto.setVisibility(View.VISIBLE);
			}
		});
		file1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(files.size()>0){
					goToImagePreviewActivity(files.get(0));
				}
			}
		});
		file2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(files.size()>1){
					goToImagePreviewActivity(files.get(1));
				}
			}
		});
		file3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(files.size()>2){
					goToImagePreviewActivity(files.get(2));
				}
			}
		});
		btnPost.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before postData runs, and if postData finds no pictures it
				// only shows a toast, leaving the lists intact for the next opening.
				if (mDialog.isShowing()){
					mDialog.dismiss();
				}
				postData();
			}
		});
		takephoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Position 0 starts the camera and position 1 starts the gallery picker; the sheet
				// is dismissed in both cases.
				String[] mMenuTitleArray = {"拍照","从相册选择"};
				final ActionSheetDialog dialog=new ActionSheetDialog(UploadFilesActivity2.this, mMenuTitleArray, null);
				dialog.isTitleShow(false).show();
				dialog.setOnOperItemClickL(new OnOperItemClickL() {
					@Override
					public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0:
							//拍照
							takePhoto();
							break;
						case 1:
							//从图库选择
							Intent albumIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(albumIntent, IMAGE_SELECT);
							break;
						}
						dialog.dismiss();
					}
				});
			}
		});
		// Brings the rows back in line with the lists, since the cancel button hid them without
		// clearing anything.
		showFiles();
	}
	private void goToImagePreviewActivity(String bmpPath){
		Bundle bundle = new Bundle();
		bundle.putString("bmpPath", bmpPath);
		// The preview receives the full path from files, not the display name.
		CommonFuncUtil.goNextActivityWithArgs(this, ImagePreviewActivity.class, bundle, false);
	}
	/**
	 * Shows one row per chosen picture, in list order, and the add button while fewer than three.
	 */
	private void showFiles(){
		// For example, with two photos rows 0 and 1 are visible, row 2 is gone and the add button
		// stays visible; at three photos the add button is hidden.
		View[] rows={file1layout,file2layout,file3layout};
		TextView[] names={file1,file2,file3};
		for(int i=0;i<3;i++){
			rows[i].setVisibility(i<photos.size()? View.VISIBLE:View.GONE);
			if(i<photos.size()) names[i].setText(photos.get(i));
		}
		takephoto.setVisibility(photos.size()<3? View.VISIBLE:View.GONE);
	}
	
	private void getData(){
		// Posts regId as "id"; each element of the response's "data" array is parsed into a
		// FileName and appended. setView runs even when "data" is missing, so the header is still
		// filled.
		String url=GlobalSet.APP_SERVER_URL+"app.member/getWordNames";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("id", regId+"", false, "", ""));
		Net.post(this, url, params , new NetCallBack() {
			
			@Override
			public void excute(JSONObject jObj) {
				JSONArray jArray=JSON.parseArray(jObj.optString("data"));
				if(jArray!=null){
					for(int i=0;i<jArray.size();i++){
						FileName fileName=JSON.parseObject(jArray.get(i).toString(), FileName.class);
						fileNameList.add(fileName);
					}
				}
				setView();
			}
			
		});
	}
	
	//赋值
	private void setView(){
		tvName.setText(name);
		tvSex.setText(sex==0? "性别：女":"性别：男");
		String picUrl = GlobalSet.APP_IMAGE_URL + avatar;
		// The avatar is loaded from the image server only when a relative path was passed in;
		// otherwise the view keeps its default picture.
		if (!TextUtils.isEmpty(avatar))
		{
			mApplication.mBitmapUtils.display(avatarView, picUrl);
		}
		// The adapter is created on the first call and wraps fileNameList directly, so later calls
		// only need notifyDataSetChanged.
		if(mAdapter==null){
			mAdapter=new CommonAdapter<FileName>(this, fileNameList, R.layout.item_file_list) {
				@Override
				public void convert(ViewHolder holder, final FileName item) {
					holder.setText(R.id.upname, item.getBusiness_name());
					// isClick 0 draws the name in the normal colour and any other value in the
					// highlight colour.
					if(item.getIsClick()==0){
						((TextView)holder.getView(R.id.upname)).setTextColor(getResources().getColor(R.color.title_txt_color));
					}else{
						((TextView)holder.getView(R.id.upname)).setTextColor(getResources().getColor(R.color.title_bkg));
					}
					holder.getConvertView().setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// All flags are reset before the tapped id is marked, so only the last
							// tapped type (and any entry sharing its id) is highlighted. workId is
							// then read by postData as business_type_id.
							clearAll();
							for(FileName fileName:fileNameList){
								if(fileName.getId()==item.getId()){
									fileName.setIsClick(1);
								}
							}
							mAdapter.notifyDataSetChanged();
							workId=item.getId();
							showUploadDialog(item.getBusiness_name());
						}
					});
				}
			};
			listview.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	private void takePhoto(){
		mProcessDialog=new CenterDialog(this, R.layout.dialog_wap_loading);
		// Setting this flag makes the camera branch of onActivityResult store the capture in the m
		// fields.
		isTakingPhoto = true;
	    captureImage(FileUtils.SDPATH);      //启动相机拍照返回
	}
	private void clearAll(){
		for(FileName fileName:fileNameList){
			fileName.setIsClick(0);
		}
	}
	
	
	//启动相机拍照，拍照后返回
    public void captureImage(String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        // The camera is launched only when some app can handle the capture intent; otherwise the
        // tap does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
			// Before Android N a file Uri is passed; from N on a FileProvider content Uri is used,
			// and its authority string must match a provider declared for the app.
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(out ));
				startActivityForResult(intent, IMAGE_CAPTURE);
			} else {
				Uri uriForFile = FileProvider.getUriForFile(this, "com.branolix.poomc.fileProvider", out);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,uriForFile );
				startActivityForResult(intent, IMAGE_CAPTURE);
			}
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only RESULT_OK gets past this check, so a cancelled camera or picker leaves both lists
        // unchanged.
        if (resultCode==RESULT_OK && resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_CAPTURE:
                	
                    Bitmap tmpBitmap = null;
                    try {
                    	// Loads the temporary capture through ImageTools, reads its EXIF
                    	// orientation and rotates it when non-zero; for example an orientation of
                    	// ROTATE_90 gives 90, and the bitmap is turned by 90 degrees. An
                    	// IOException is only printed.
                    	tmpBitmap=ImageTools.revitionImageSize(Environment.getExternalStorageDirectory()+"/"+GlobalSet.IMG_TEMP);
                        int degree  = this.getBitmapDegree(Environment.getExternalStorageDirectory()+"/"+GlobalSet.IMG_TEMP);
                        if(degree!=0){
                        	tmpBitmap=rotateBitmapByDegree(tmpBitmap, degree);
                        }
					} catch (IOException e) {
						e.printStackTrace();
					}
                    // The millisecond timestamp is used as the file name, so a timestamp of 12345
                    // is saved under SDPATH and recorded below as "12345.jpg" with path SDPATH
                    // plus "12345.jpg".
                    String captureName = String.valueOf(System.currentTimeMillis());
     
                    ImageTools.savePhotoToSDCard(tmpBitmap, FileUtils.SDPATH, captureName);
                    if (isTakingPhoto) {
                        mBitmap = tmpBitmap;

                        mFileNameBmp = captureName + ".jpg";
                        mBmpPath = FileUtils.SDPATH + mFileNameBmp;
                        mFileBmp = new File(mBmpPath);
                        isPhoto =  true;
                    }
                    break;
                case IMAGE_SELECT:
                    // Resolves the picked content Uri to a file path through the DATA column,
                    // scales that image and saves a timestamp-named copy under SDPATH in the same
                    // way as the camera branch. Any exception, such as no result data or an empty
                    // cursor, shows a toast and returns before the lists change.
                    try {
                         Uri uri = data.getData();
                         String[] proj = { MediaStore.Images.Media.DATA };
                         Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                         cursor.moveToFirst();
                         int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                         
                         picPath=cursor.getString(idx);
                         cursor.close();
                         
                         
                         Bitmap pickedBitmap = ImageTools.revitionImageSize(picPath);
                         String pickedName = String.valueOf(System.currentTimeMillis());
                         ImageTools.savePhotoToSDCard(pickedBitmap, FileUtils.SDPATH, pickedName);
                         mBitmap = pickedBitmap;
                         mFileNameBmp = pickedName + ".jpg";
                         mBmpPath = FileUtils.SDPATH + mFileNameBmp;
                         
                     } catch (Exception e) {
                         e.printStackTrace();
                         CommonFuncUtil.getToast(this, "图片读取失败");
                         return;
                     }
                	break;
            }
            // A result is appended only while fewer than three are held; with three already, the
            // new picture is saved to SDPATH but not listed.
            if(photos.size()<=2){
            	photos.add(mFileNameBmp);
            	files.add(mBmpPath);
            }
            // Shows the rows for the new count; only a count of three hides the add button.
            if(photos.size()==1){
            	file1layout.setVisibility(View.VISIBLE);
            	file2layout.setVisibility(View.GONE);
            	file3layout.setVisibility(View.GONE);

            	file1.setText(photos.get(0));
            }else if(photos.size()==2){
            	file1layout.setVisibility(View.VISIBLE);
            	file2layout.setVisibility(View.VISIBLE);
            	file3layout.setVisibility(View.GONE);
            	file1.setText(photos.get(0));
            	file2.setText(photos.get(1));
            }else if(photos.size()==3){
            	file1layout.setVisibility(View.VISIBLE);
            	file2layout.setVisibility(View.VISIBLE);
            	file3layout.setVisibility(View.VISIBLE);
            	file1.setText(photos.get(0));
            	file2.setText(photos.get(1));
            	file3.setText(photos.get(2));
            	takephoto.setVisibility(View.GONE);
            }
            
        }

    }
    
    private void postData(){
    	String url=GlobalSet.APP_SERVER_URL+"app.member/addAnnexes";
    	List<NetWorkParam> param=new ArrayList<NetWorkParam>();
    	// With no pictures only a toast is shown and no request is made. Otherwise one multipart
    	// part named file1 to file3 is added per picture, carrying its display name and path, in
    	// list order.
    	if(files.size()==0){
    		CommonFuncUtil.getToast(this, "请至少上传一张照片");
    		return;
    	}else if(files.size()==1){
    		param.add(new NetWorkParam("file1", "", true, photos.get(0), files.get(0)));
    	}else if(files.size()==2){
    		param.add(new NetWorkParam("file1", "", true, photos.get(0), files.get(0)));
    		param.add(new NetWorkParam("file2", "", true, photos.get(1), files.get(1)));
    	}
    	else if(files.size()==3){
    		param.add(new NetWorkParam("file1", "", true, photos.get(0), files.get(0)));
    		param.add(new NetWorkParam("file2", "", true, photos.get(1), files.get(1)));
    		param.add(new NetWorkParam("file3", "", true, photos.get(2), files.get(2)));
    	}
    	// The three ids are sent as plain text fields; workId is 0 if no list item has been
    	// tapped.
    	param.add(new NetWorkParam("drug_user_id", drugUserId+"", false, "", ""));
    	param.add(new NetWorkParam("community_drug_reg_id", regId+"", false, "", ""));
    	param.add(new NetWorkParam("business_type_id", workId+"", false, "", ""));
    	Net.post(this, url, param, new NetCallBack() {
			
			@Override
			public void excute(JSONObject jObj) {
				// Once the server callback runs, the local copies under SDPATH are deleted and
				// both lists are cleared, so the dialog opens empty next time.
				for(int i=0;i<files.size();i++){
					FileUtils.deleteFile(new File(files.get(i)));
				}
				photos.clear();
				files.clear();
				file1layout.setVisibility(View.GONE);
            	file2layout.setVisibility(View.GONE);
            	file3layout.setVisibility(View.GONE);
            	takephoto.setVisibility(View.VISIBLE);
            	
				CommonFuncUtil.getToast(UploadFilesActivity2.this, "提交成功");
			}
		});
    }
    /**
     * 读取照片旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    private int getBitmapDegree(String path) {
        // Maps the EXIF orientation to 0, 90, 180 or 270 degrees. Any other orientation, including
        // the mirrored ones, and any IOException while reading give 0.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    /**
     * 将图片按照某个角度进行旋转
     *
     * @param bm     需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // If createBitmap runs out of memory, the original bitmap is returned unrotated. The
        // original is recycled only when a new bitmap replaced it, so a caller must use only the
        // returned bitmap afterwards.
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Turning on ORs the translucent status bit into the window flags, and turning off clears
		// only that bit with AND NOT, so other window flags are kept.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      	 super.onSaveInstanceState(outState);
    }
	
}

/*
 * Sets up the app's third-party services at process start: push, crash reporting, location, the
 * map SDK, QR scanning, video recording and bitmap loading. It then restores the signed-in user's
 * profile and feature flags from the private SharedPreferences file SP_NAME into fields. After
 * that it serves as a process-wide store: getters return the in-memory copy, and most setters
 * write the field and commit the same key at once, so the next onCreate reads the value back. A
 * few values live only in memory and reset on every launch. Static helpers return null or false
 * until onCreate has assigned application, and an activity list lets callers finish every tracked
 * screen together.
 */
package com.branolix.poomc.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.branolix.poomc.R;
import com.branolix.poomc.bean.ControllerUserInfo;
import com.branolix.poomc.bean.QuestionBean;
import com.branolix.poomc.service.DemoPushService;
import com.branolix.poomc.service.IntentService;
import com.branolix.poomc.service.LocationService;
import com.branolix.poomc.util.SaveObjectUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.yixia.camera.demo.service.AssertService;
import com.yixia.weibo.sdk.util.FileUtils;
import com.yixia.weibo.sdk.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 程序主应用程序入口
 *
 */
public class PoomcApplication extends Application {

    private final static String TAG = PoomcApplication.class.getName();

    /**
     * Assigned both by onCreate and, if still null, by getInstance, while application below is
     * assigned only in onCreate, so the static helpers that read application see null until the
     * framework has created this object.
     */
    private static PoomcApplication instance;
    private static PoomcApplication application;
    /**
     * Created in onCreate; addActivity_ keeps each activity in it at most once.
     */
    private List<Activity> mActivityList;
    private boolean isServiceRunning = false;
    private Handler handler;
    public LocationService locationService;
    public Vibrator mVibrator;
    /**
     * Built in onCreate with the same file name SP_NAME as the preferences below, and used to save
     * and load the whole user info object under KEY_USERINFO.
     */
    public static SaveObjectUtils utils;
    public static BitmapUtils mBitmapUtils;

    /** app_server的数据内容 */
    private String appServer = "";
    /** 用户消息Token */
    private String token;

    /**
     * False whenever the key is missing, so a fresh install starts as logged out.
     */
    private boolean isLogin = false;

    private String acc;
    private String pwd;

    private int userID;
    private String userName;
    private String realName;
    private int groupID;
    private String roleID;
    private String community;

    private String mobile;

    /**
     * Stored as float, which near a longitude of 113 has a step of about 2^-17, or 0.0000076
     * degrees, roughly one metre, so finer positions are rounded when saved.
     */
    private float longitude;
    private float latitude;

    private ControllerUserInfo userInfo;

    /**
     * Integer feature flags, each restored from its own KEY_ constant in onCreate and read back as
     * 0 when that key was never saved.
     */
    private int mIsUran;
    private int communityId;
    private String communityIds;
    private int mIsInteraction;
    private int mIsPolice;
    private int mIsLeave;
    private int mIsSign;
    private int mIsRisk;
    private int mIsTask;
    private int mIsEnclosure;
    private int mFuncIsSign;
    private int mHasGetOut;
    private int mTalkUse;
    private int isTianmen;
    private int isCommunity;
    private int isWorkChange;

    /**
     * These strings are the preference key names; renaming one means a value saved under the old
     * name is no longer read back by onCreate.
     */
    private static String KEY_TOKEN = "token";

    private static String KEY_ACC = "acc";
    private static String KEY_PWD = "pwd";

    private static String KEY_USER_ID = "userID";
    private static String KEY_USER_NAME = "userName";
    private static String KEY_REAL_NAME = "realName";
    private static String KEY_GROUP_ID = "groupID";
    private static String KEY_ROLE_ID = "roleID";
    private static String KEY_MOBILE = "mobile";
    private static String KEY_COMMUNITY = "community";

    private static String KEY_LONGITUDE = "longitude";
    private static String KEY_LATITUDE = "latitude";


    private static String KEY_IS_LOGIN = "isLogin";

    private static String KEY_APP_SERVER = "appserver";

    private static String KEY_IS_URAN = "isUran";
    private static String KEY_COMMUNITY_ID = "community_id";
    private static String KEY_COMMUNITY_IDS = "community_ids";
    private static String KEY_ISINTERACTION = "inInteraction";
    private static String KEY_IS_POLICE = "isPolice";
    private static String KEY_IS_LEAVE = "isLeave";
    private static String KEY_IS_SIGN = "isSign";
    private static String KEY_IS_RISK = "isRisk";
    private static String KEY_IS_TASK = "isTask";
    private static String KEY_IS_ENCLOSURE = "is_enclosure";
    private static String KEY_FUNCTION_IS_SIGN = "funcIsSign";
    private static String KEY_HAS_GET_OUT = "hasGetOut";
    private static String KEY_TALK_USE = "talkUse";
    private static String KEY_IS_TIANMEN = "is_tianmen";
    private static String KEY_IS_COMMUNITY = "is_community";
    private static String KEY_IS_WORK_CHANGE = "is_work_change";

    /**
     * The threshold isAvailableSpace compares against, and also the number inserted into its
     * warning toast.
     */
    public final static int AVAILABLE_SPACE = 200;
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";


    //用户问卷调查信息
    private List<QuestionBean> mQuestionList = null;
    /**
     * Held in memory only, so it is false again after every process start.
     */
    private boolean mIsDidQuestionnaire = false;


    /**
     * Returns the running Application once onCreate has set instance to this; the
     * preference-backed setters need the editor that only onCreate creates.
     */
    public static PoomcApplication getInstance() {
        if (instance == null) {
            instance = new PoomcApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are assigned before any other setup, so code run by the SDK initialisers
        // below can already reach this object through getContext or getInstance.
        instance = this;
        application = this;
        mActivityList = new ArrayList<>();

        // Sets the video cache path and initialises the recorder before the other services start;
        // it uses only static calls and needs no fields of this object.
        initSmallVideo();
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Uses the application context so the location service is not tied to any one activity's
        // lifetime.
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        /***
         * 初始化定位sdk，建议在Application中创建
         */
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
        // Starts AssertService once per process launch, after the map SDK has been initialised.
        startService(new Intent(this, AssertService.class));

        ZXingLibrary.initDisplayOpinion(this);

        // Must come before utils and every read below, and every setter depends on spEditor, so
        // none of them can run before this line.
        spRTApp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        spEditor = spRTApp.edit();

        utils = new SaveObjectUtils(this, SP_NAME);
        // Missing keys give "" for strings and 0 for numbers, so on a fresh install the user id
        // and group id read as 0 and the account as empty.
        token = spRTApp.getString(KEY_TOKEN, "");
        acc = spRTApp.getString(KEY_ACC, "");
        pwd = spRTApp.getString(KEY_PWD, "");
        userID = spRTApp.getInt(KEY_USER_ID, 0);
        realName = spRTApp.getString(KEY_REAL_NAME, "");
        userName = spRTApp.getString(KEY_USER_NAME, "");
        groupID = spRTApp.getInt(KEY_GROUP_ID, 0);
        roleID = spRTApp.getString(KEY_ROLE_ID, "");
        mobile = spRTApp.getString(KEY_MOBILE, "");
        community = spRTApp.getString(KEY_COMMUNITY, "");
        isLogin = spRTApp.getBoolean(KEY_IS_LOGIN, false);
        appServer = spRTApp.getString(KEY_APP_SERVER, "");

        mIsUran = spRTApp.getInt(KEY_IS_URAN, 0);
        mIsInteraction = spRTApp.getInt(KEY_ISINTERACTION, 0);
        mIsLeave = spRTApp.getInt(KEY_IS_LEAVE, 0);
        mIsPolice = spRTApp.getInt(KEY_IS_POLICE, 0);
        mIsRisk = spRTApp.getInt(KEY_IS_RISK, 0);
        mIsSign = spRTApp.getInt(KEY_IS_SIGN, 0);
        mIsTask = spRTApp.getInt(KEY_IS_TASK, 0);
        mFuncIsSign = spRTApp.getInt(KEY_FUNCTION_IS_SIGN, 0);
        mTalkUse = spRTApp.getInt(KEY_TALK_USE, 0);

        longitude = spRTApp.getFloat(KEY_LONGITUDE, 0);
        latitude = spRTApp.getFloat(KEY_LATITUDE, 0);
        mIsEnclosure = spRTApp.getInt(KEY_IS_ENCLOSURE, 0);

        communityId = spRTApp.getInt(KEY_COMMUNITY_ID, 0);
        mHasGetOut = spRTApp.getInt(KEY_HAS_GET_OUT, 0);
        isTianmen = spRTApp.getInt(KEY_IS_TIANMEN, 0);
        isCommunity = spRTApp.getInt(KEY_IS_COMMUNITY, 0);
        communityIds = spRTApp.getString(KEY_COMMUNITY_IDS, "");
        isWorkChange = spRTApp.getInt(KEY_IS_WORK_CHANGE, 0);

        // The two limits are 4 MB (4,194,304 bytes) and 20 MB (20,971,520 bytes), passed as the
        // memory and disk cache sizes.
        mBitmapUtils = new BitmapUtils(this, "", 1024 * 1024 * 4,
                1024 * 1024 * 20);

        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so decoded images
        // take half the memory but lose transparency.
        mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // The same header icon is shown while an image loads and when it fails.
        mBitmapUtils.configDefaultLoadingImage(R.mipmap.ic_default_header);
        mBitmapUtils.configDefaultLoadFailedImage(R.mipmap.ic_default_header);
    }

    /**
     * Erases every key in the file but leaves the fields as they are: isLogin() still returns true
     * after this until setLogin(false) is called or the process restarts and onCreate reads the
     * defaults.
     */
    public void clearSharePreferenceData(){
        spEditor.clear();
        spEditor.commit();
    }

    public String getToken() {
        return token;
    }

    /**
     * Pattern for the stored setters: update the field, then commit on the shared editor; commit
     * writes synchronously on the calling thread and its boolean result is ignored.
     */
    public void setToken(String token) {
        this.token = token;
        spEditor.putString(KEY_TOKEN, token);
        spEditor.commit();
    }

    public int getIsWorkChange() {
        return isWorkChange;
    }

    /**
     * Updates the in-memory value only; unlike the setters around it, nothing is put on the editor
     * here.
     */
    public void setIsWorkChange(int isWorkChange) {
        this.isWorkChange = isWorkChange;
    }

    public int getIsTianmen() {
        return isTianmen;
    }

    public void setIsTianmen(int isTianmen) {
        this.isTianmen = isTianmen;
        spEditor.putInt(KEY_IS_TIANMEN, isTianmen);
        spEditor.commit();
    }

    public int getIsCommunity() {
        return isCommunity;
    }

    public void setIsCommunity(int isCommunity) {
        this.isCommunity = isCommunity;
        spEditor.putInt(KEY_IS_COMMUNITY, isCommunity);
        spEditor.commit();
    }

    private SharedPreferences spRTApp;
    /**
     * One editor is reused by every setter, so each commit also writes anything still pending on
     * it.
     */
    private SharedPreferences.Editor spEditor;
    /**
     * Public so that other code can open the same preferences file.
     */
    public static String SP_NAME = "POO_Config";

    /**
     * Not persisted: it is "" after each launch until setClientId is called.
     */
    public String clientId = "";

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
        spEditor.putInt(KEY_USER_ID, userID);
        spEditor.commit();
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String acc) {
        this.acc = acc;
        spEditor.putString(KEY_ACC, acc);
        spEditor.commit();
    }

    public String getPwd() {
        return pwd;
    }

    /** Kept in memory only: the password is not stored, and a copy stored before is removed. */
    public void setPwd(String pwd) {
        // Because the key is removed, onCreate reads "" for pwd on the next launch, so a password
        // set here lasts only for the life of the process.
        this.pwd = pwd;
        spEditor.remove(KEY_PWD);
        spEditor.commit();
    }

    public float getLongitude() {
        return longitude;
    }

    /**
     * Latitude and longitude are saved by separate commits, so each update is two disk writes.
     */
    public void setLongitude(float longitude) {
        this.longitude = longitude;
        spEditor.putFloat(KEY_LONGITUDE, longitude);
        spEditor.commit();
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
        spEditor.putFloat(KEY_LATITUDE, latitude);
        spEditor.commit();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        spEditor.putString(KEY_USER_NAME, userName);
        spEditor.commit();
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
        spEditor.putString(KEY_REAL_NAME, realName);
        spEditor.commit();
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
        spEditor.putString(KEY_COMMUNITY, community);
        spEditor.commit();
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
        spEditor.putInt(KEY_GROUP_ID, groupID);
        spEditor.commit();
    }

    public static String KEY_USERINFO = "userInfo";

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
        spEditor.putString(KEY_ROLE_ID, roleID);
        spEditor.commit();
    }

    public int getmIsUran() {
        return mIsUran;
    }

    /**
     * Saved under KEY_IS_URAN and read back by onCreate on the next launch, like the other flag
     * setters below.
     */
    public void setmIsUran(int mIsUran) {
        this.mIsUran = mIsUran;
        spEditor.putInt(KEY_IS_URAN, mIsUran);
        spEditor.commit();
    }

    public int getCommunityId() {
        return communityId;
    }

    /**
     * The single community id is an int, while setCommunityIds below stores the plural form as a
     * string under its own key; neither setter updates the other.
     */
    public void setCommunityId(int communityId) {
        this.communityId = communityId;
        spEditor.putInt(KEY_COMMUNITY_ID, communityId);
        spEditor.commit();
    }

    public String getCommunityIds() {
        return communityIds;
    }

    public void setCommunityIds(String communityIds) {
        this.communityIds = communityIds;
        spEditor.putString(KEY_COMMUNITY_IDS, communityIds);
        spEditor.commit();
    }

    public int getmIsInteraction() {
        return mIsInteraction;
    }

    public void setmIsInteraction(int mIsInteraction) {
        this.mIsInteraction = mIsInteraction;
        spEditor.putInt(KEY_ISINTERACTION, mIsInteraction);
        spEditor.commit();
    }

    public int getmIsLeave() {
        return mIsLeave;
    }

    public void setmIsLeave(int mIsLeave) {
        this.mIsLeave = mIsLeave;
        spEditor.putInt(KEY_IS_LEAVE, mIsLeave);
        spEditor.commit();
    }

    public int getmIsPolice() {
        return mIsPolice;
    }

    public void setmIsPolice(int mIsPolice) {
        this.mIsPolice = mIsPolice;
        spEditor.putInt(KEY_IS_POLICE, mIsPolice);
        spEditor.commit();
    }

    public int getmIsRisk() {
        return mIsRisk;
    }

    public void setmIsRisk(int mIsRisk) {
        this.mIsRisk = mIsRisk;
        spEditor.putInt(KEY_IS_RISK, mIsRisk);
        spEditor.commit();
    }

    public int getmIsSign() {
        return mIsSign;
    }

    public void setmIsSign(int mIsSign) {
        this.mIsSign = mIsSign;
        spEditor.putInt(KEY_IS_SIGN, mIsSign);
        spEditor.commit();
    }

    public int getmHasGetOut() {
        return mHasGetOut;
    }

    public void setmHasGetOut(int mHasGetOut) {
        this.mHasGetOut = mHasGetOut;
        spEditor.putInt(KEY_HAS_GET_OUT, mHasGetOut);
        spEditor.commit();
    }

    public int getmIsTask() {
        return mIsTask;
    }

    public void setmIsTask(int mIsTask) {
        this.mIsTask = mIsTask;
        spEditor.putInt(KEY_IS_TASK, mIsTask);
        spEditor.commit();
    }

    public int getmIsEnclosure() {
        return mIsEnclosure;
    }

    public void setmIsEnclosure(int mIsEnclosure) {
        this.mIsEnclosure = mIsEnclosure;
        spEditor.putInt(KEY_IS_ENCLOSURE, mIsEnclosure);
        spEditor.commit();
    }

    public int getmFuncIsSign() {
        return mFuncIsSign;
    }

    public void setmFuncIsSign(int mFuncIsSign) {
        this.mFuncIsSign = mFuncIsSign;
        spEditor.putInt(KEY_FUNCTION_IS_SIGN, mFuncIsSign);
        spEditor.commit();
    }

    public int getmTalkUse() {
        return mTalkUse;
    }

    public void setmTalkUse(int mTalkUse) {
        this.mTalkUse = mTalkUse;
        spEditor.putInt(KEY_TALK_USE, mTalkUse);
        spEditor.commit();
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        spEditor.putString(KEY_MOBILE, mobile);
        spEditor.commit();
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Persisted, so the login state survives restarts until it is set to false or the file is
     * cleared.
     */
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
        spEditor.putBoolean(KEY_IS_LOGIN, isLogin);
        spEditor.commit();
    }

    public String getAppServer() {
        return appServer;
    }

    /**
     * Saved under KEY_APP_SERVER; onCreate restores it as "" when it was never set.
     */
    public void setAppServer(String appServer) {
        this.appServer = appServer;
        spEditor.putString(KEY_APP_SERVER, appServer);
        spEditor.commit();
    }

    public ControllerUserInfo getUserInfo() {
        // Reads the object back through utils on every call; the userInfo field written by
        // setUserInfo is never read in this class.
        return utils.getObject(KEY_USERINFO, ControllerUserInfo.class);
    }

    public void setUserInfo(ControllerUserInfo userInfo) {
        this.userInfo = userInfo;
        // Writes both the field and the stored copy, and getUserInfo returns the stored one.
        utils.setObject(KEY_USERINFO, userInfo);
    }

    public boolean isServiceRunning() {
        return isServiceRunning;
    }

    public void setServiceRunning(boolean isServiceRunning) {
        // Memory only, so it is false again after every process start.
        this.isServiceRunning = isServiceRunning;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return application;
    }

    /**
     * Gives the "gif" cache folder from FileUtils, or null before onCreate.
     */
    public static File getGifCacheDirectory() {
        if (application != null) {
            return FileUtils.getCacheDiskPath(application, "gif");
        }
        return null;
    }

    public List<QuestionBean> getmQuestionList() {
        return mQuestionList;
    }

    public void setmQuestionList(List<QuestionBean> mQuestionList) {
        this.mQuestionList = mQuestionList;
    }

    public boolean ismIsDidQuestionnaire() {
        return mIsDidQuestionnaire;
    }

    public void setmIsDidQuestionnaire(boolean mIsDidQuestionnaire) {
        this.mIsDidQuestionnaire = mIsDidQuestionnaire;
    }

    /**
     * 查看剩余空间是否可用
     */
    public static boolean isAvailableSpace() {
        // With a reading of 150 from showFileAvailable, 150 < 200 shows the toast with 200 in the
        // text and returns false; a reading of 200 passes and returns true. Before onCreate it
        // returns false and shows nothing.
        if (application == null) {
            return false;
        } else {
            if (FileUtils.showFileAvailable(application) < AVAILABLE_SPACE) {
                ToastUtils.showToast(application, application.getString(R.string.record_check_available_faild, AVAILABLE_SPACE));
                return false;
            }
        }
        return true;
    }

    /**
     * Like getGifCacheDirectory but for the "thumbs" folder.
     */
    public static File getThumbCacheDirectory() {
        if (application != null) {
            return FileUtils.getCacheDiskPath(application, "thumbs");
        }
        return null;
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity_(Activity activity) {
        // contains compares by equals, so adding the same activity twice keeps one entry.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    /**
     * 从容器中移除Activity并finish
     */
    public void removeActivity_(Activity activity) {
        // An activity that was never added is neither removed nor finished here.
        if (mActivityList.contains(activity)) {
            mActivityList.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes every tracked activity but leaves them in the list, so a later addActivity_ with
     * one of them is ignored as a duplicate.
     */
    public void removeALLActivity_() {
        // 通过循环，把集合中的所有Activity销毁
        for (Activity activity : mActivityList) {
            activity.finish();
        }
    }

    public static void initSmallVideo() {

        // File.toString returns getPath, so the string concatenations below append to the DCIM
        // path.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // 设置拍摄视频缓存路径
        if (DeviceUtils.isZte()) {
            // On a device where isZte() is true and the DCIM folder is missing, the path is
            // rewritten: "/sdcard/DCIM" becomes "/sdcard-ext/DCIM/Camera/POOMC/". A path without
            // "/sdcard/" is left unchanged before the suffix is added.
            if (file.exists()) {
                JianXiCamera.setVideoCachePath(file + "/Camera/POOMC/");
            } else {
                JianXiCamera.setVideoCachePath(file.getPath().replace("/sdcard/", "/sdcard-ext/") + "/Camera/POOMC/");
            }
        } else {
            JianXiCamera.setVideoCachePath(file + "/Camera/POOMC/");
        }
        // Runs after the cache path is set, so the recorder starts with that folder already
        // configured.
        JianXiCamera.initialize(false, null);
    }

}

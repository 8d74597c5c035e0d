/*
 * Shows one recorded position on a Baidu map, with a popup of person details taken from the
 * starting intent's extras. onCreate reads the extras, creates a GeoCoder that reports back to
 * this activity, then centers the map and starts an asynchronous reverse geocode. The
 * reverse-geocode callback clears the map, adds a single marker and keeps it in mMarker. The
 * marker-click listener shows the details popup only for that stored marker. Pause, resume and
 * destroy are passed on to the MapView, and destroy also releases the GeoCoder.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.widget.RoundImageViewByBitmapShader;
import com.branolix.poomc.widget.TitleBarView;

@ContentView(R.layout.activity_map)
public class MapActivity extends BaseActivity implements OnGetGeoCoderResultListener{
    /**
     * Created in onCreate and released in onDestroy; its results arrive in the two
     * OnGetGeoCoderResultListener methods below.
     */
    GeoCoder mSearch = null; 
    BaiduMap mBaiduMap = null;
    MapView mMapView = null;
    
    @ViewInject(R.id.titleMap)
    private TitleBarView mTitleMap;
    /**
     * Coordinates from the extras, used once by doReverseGeo to center the map and to query the
     * address.
     */
    private double mLongitude;
    private double mLatitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        
        // The starting intent must carry extras. A missing double key reads as 0.0 and a missing
        // string key as null, which the popup text would then show as "null".
        Bundle args = this.getIntent().getExtras();
        mLongitude = args.getDouble("longitude");
        mLatitude = args.getDouble("latitude");
        mDrugName = args.getString("drug_name");
        mSignAddress = args.getString("sign_address");
        mSignTime = args.getString("sign_time");
        mAvatarUrl = args.getString("avatar_url");
        
        // mBaiduMap and mSearch must be set before doReverseGeo and onMarkerClick run, because
        // both use them right away.
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        initView();
        doReverseGeo();
        onMarkerClick();
    }
    @Override
    public void initView() {
        super.initView();
        mTitleMap.setText("尿检位置");
    }
    /**
     * 执行反地理编码
     */
    private void doReverseGeo() {
        // LatLng takes latitude first, so the two extras are passed in the opposite order from how
        // they are read.
        LatLng tolatLng = new LatLng(mLatitude, mLongitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(tolatLng).zoom(18.0f);
        // The animation moves the camera even if geocoding later fails, so the map still shows the
        // area without a marker.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // Asynchronous; the marker appears only when onGetReverseGeoCodeResult succeeds.
        mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(tolatLng).newVersion(0));
    }
    /**
     * Popup views, rebuilt on every marker click from the inflated dialog layout.
     */
    private RoundImageViewByBitmapShader mIvHeaderImg;
    private TextView mTvDrugName;
    private TextView mTvSignAddress;
    private TextView mTvSignTime;
    
    private String mDrugName;
    private String mSignAddress;
    private String mSignTime;
    private String mAvatarUrl;
    /**
     * The only marker that opens the info window; set by each successful reverse geocode.
     */
    private Marker mMarker;
    private View mDialogMapOverlayPop;
    private InfoWindow mInfoWindow;
    /**
     * 地理位置覆盖物的Marker点击事件
     */
    private void onMarkerClick(){
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * @param marker 被点击的 marker
			 */
			@Override
			public boolean onMarkerClick(Marker marker) {
			    // Inflating anew on each click gives every InfoWindow a fresh view, filled from
			    // the current extra fields.
			    mDialogMapOverlayPop = LayoutInflater.from(MapActivity.this).inflate(R.layout.dialog_map_overlay_pop,null);
			    mIvHeaderImg = (RoundImageViewByBitmapShader) mDialogMapOverlayPop.findViewById(R.id.ivHeaderImg);
			    mTvDrugName = (TextView) mDialogMapOverlayPop.findViewById(R.id.tvDrugName);
			    mTvSignAddress = (TextView) mDialogMapOverlayPop.findViewById(R.id.tvSignAddress);
			    mTvSignTime = (TextView) mDialogMapOverlayPop.findViewById(R.id.tvSignTime);
			    PoomcApplication.mBitmapUtils.display(mIvHeaderImg, mAvatarUrl);
			    mTvDrugName.setText("人员姓名: " + mDrugName);
			    mTvSignAddress.setText("地址: " + mSignAddress);
			    mTvSignTime.setText("上传时间: " + mSignTime);
			    
			    // The info window opens only for mMarker, the marker placed by the reverse
			    // geocode result. Until that result arrives, mMarker is null and no marker
			    // matches.
			    if (marker == mMarker){
				    //获取Marker的坐标信息
                    LatLng latLng = marker.getPosition();
			        //创建InfoWindow，传入自定义view，地理坐标，y轴偏移量Offset
			        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mDialogMapOverlayPop),latLng,-100, null);
			        //使InfoWindow生效 
                    mBaiduMap.showInfoWindow(mInfoWindow);
				}
				// Returning true consumes the click.
				return true;
			}
		});
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the geocoder is released, and both happen before the
        // superclass call.
        mMapView.onDestroy();
        mSearch.destroy();
        super.onDestroy();
    }
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // Forward geocode results land here. A null or failed result shows the same toast as the
        // reverse path.
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址检索无结果，通过抛出toast 形式告知用户
            Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        } else {
            // This path does not set mMarker, so clicking the marker added here opens no info
            // window.
            mBaiduMap.clear();
            MarkerOptions markerOptions = new MarkerOptions().position(geoCodeResult.getLocation())
            .icon(BitmapDescriptorFactory
            .fromResource(R.mipmap.ic_loc));
            mBaiduMap.addOverlay(markerOptions);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(geoCodeResult.getLocation()));
        }
    }
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // On failure no marker is added and mMarker keeps its earlier value, so a click on an
        // older marker still works.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            //抱歉，未能找到结果
            Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        }else {
            // Uses the location returned by the service, not the raw extras, as the marker
            // position.
            MarkerOptions markerOptions = new MarkerOptions().position(reverseGeoCodeResult.getLocation())
            .icon(BitmapDescriptorFactory
            .fromResource(R.mipmap.ic_loc));
            // Clearing first removes the previous marker and any open info window, so only one
            // marker stays on the map. mMarker then points to the new marker.
            mBaiduMap.clear();
            mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
            // Jumps to the marker without animation, after the animated move started in
            // doReverseGeo.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(reverseGeoCodeResult.getLocation()));
        }
    }
}

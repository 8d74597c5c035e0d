/*
 * Shows a paged list of warning points from the server both as markers on a Baidu map and as rows
 * in a list, and keeps a periodic device location fix running. onCreate sets up the map and
 * location client, then the views and refresh listeners, and then requests page 1. searchPosition
 * posts one page; its callback parses the data.data array into DynamicPoint objects, passes them
 * to drawPoints for markers and to showCenterDialog for the list. Pull-to-refresh restarts at page
 * 1 by clearing the shared dynamicPointList, while load-more asks for the next page and appends to
 * it. Tapping a row opens InfoFreakResultActivity with that point's id.
 */
package com.branolix.poomc.ui.activity.intelligence;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.DynamicPoint;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_info_freak_index)
public class InfoFreakIndexActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.etSearch)
    private TextView etSearch;
    @ViewInject(R.id.hisView)
    private View hisView;
    @ViewInject(R.id.btn_float)
    private ImageView btnfloat;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.nodata)
    private View noData;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    /**
     * Taken from mapView in initMap; all overlay, centering and location-layer calls go through
     * it.
     */
    private BaiduMap baiduMap;
    int drugId;
    /**
     * Written by MyLocationListener on each fix, together with lat and lon below.
     */
    String locationAddr;
    private double lat;
    private double lon;

    @ViewInject(R.id.bmapView)
    private MapView mapView;
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Cleared by the first location callback and not set back to true anywhere in this class.
     */
    private boolean isFirstLocation = true;
    private final int SEARCH = 1;
    /**
     * Sent as the size parameter of every page request.
     */
    private final int PAGE_SIZE = 15;
    /**
     * 1-based number of the last page requested: onRefresh resets it to 1 and onLoad increments it
     * before asking.
     */
    private int mPageCount = 1;
    /**
     * Set only by a load-more, so the response handler knows to end the footer's loading state; a
     * pull refresh leaves it false.
     */
    private boolean mIsLoading = false;
    private CommonAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initMap();
        initView();
        initRefreshListeners();
        searchPosition(mPageCount);
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("人员异动预警");
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        //移除百度的LOGO
        View child = mapView.getChildAt(1);
        // Only the child at index 1 is checked; if it is an ImageView or ZoomControls it becomes
        // invisible but still takes its space.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    public void hideKeyboard(View v) {
        // Hiding with flags 0 closes the soft keyboard for the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is told of each lifecycle step so it can resume and pause its own drawing.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the 5000 ms fixes started in initMap, so the listener no longer writes into this
        // activity's fields.
        mLocationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView = null;
    }

    @OnClick(R.id.btnSearch)
    private void search(View v){
        // Opens SearchFreakListActivity with no extras.
        CommonFuncUtil.goNextActivityWithNoArgs(this, SearchFreakListActivity.class,false);
    }

    @OnClick(R.id.btn_cancel)
    private void hide(View v){
        // The reverse of showHis: the floating button comes back and the history panel is hidden.
        btnfloat.setVisibility(View.VISIBLE);
        hisView.setVisibility(View.GONE);
    }

    @OnClick(R.id.etSearch)
    private void showHis(View v){
        btnfloat.setVisibility(View.GONE);
        hisView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化刷新监听器
     */
    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts paging at page 1 and empties the shown list, so the
                // next response builds it again from the start.
                mPageCount = 1;
                dynamicPointList.clear();
                // mAdapter stays null until a first non-empty page has arrived, hence the check.
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                searchPosition(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Marks a load as running before the page advances; the pre-increment means that
                // after a refresh (mPageCount 1) the first load-more asks for page 2 and the next
                // for page 3.
                mIsLoading = true;
                searchPosition(++mPageCount);
            }
        });
    }

    /**
     * 初始化百度地图
     */
    public void initMap() {
        // The BaiduMap controller has to be taken before any of the settings below.
        baiduMap = mapView.getMap();
        //禁用俯视手势
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        //标准地图(1)
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //关闭地图交通信息
        baiduMap.setTrafficEnabled(false);
        //隐藏地图缩放按钮
        mapView.showZoomControls(false);
        // The client is built, given its listener and options, and only then started, so even the
        // first fix uses these options.
        mLocationClient = new LocationClient(this);
        //注册监听函数
        mLocationClient.registerLocationListener(myLocationListener);
        initLocation();
        mLocationClient.start();
    }


    //百度地图相关的内容
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs on every fix, about every 5000 ms as set in initLocation, and each call
            // overwrites the last address and coordinates.
            locationAddr = location.getAddrStr();
            lat = location.getLatitude();
            lon = location.getLongitude();
            if (isFirstLocation) {
                isFirstLocation = false;
            }
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        // LocationMode. Battery_Saving：低功耗；
        // LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(5000);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要

        option.setOpenGps(true);
        //可选，默认false,设置是否使用gps

        option.setLocationNotify(true);
        //可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
        //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”

        option.setIsNeedLocationPoiList(true);
        //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);
        //可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(false);
        //可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);
        //可选，默认false，设置是否需要过滤GPS仿真结果，默认需要

        mLocationClient.setLocOption(option);
    }


    /**
     * 定位到中心点
     *
     * @param baiduMap
     * @param location
     */
    private void setPosition2Center(BaiduMap baiduMap, BDLocation location,
                                    Boolean isShowLoc) {
        // 开启定位图层
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.getRadius()).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        // The location data is set on the map passed in, while the location layer is switched on
        // for this activity's own map field.
        baiduMap.setMyLocationData(locData);
        this.baiduMap.setMyLocationEnabled(true);
        // isShowLoc is a Boolean, so null throws NullPointerException on unboxing; when true the
        // view animates to the fix at zoom 18, otherwise only the location data changes.
        if (isShowLoc) {
            LatLng latLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * 定位到中心点（自定义）
     */
    private void setCenter(LatLng latLng) {
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(18)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        baiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * 分页查询点
     *
     * @param page
     */
    private void searchPosition(int page) {
        // Each call posts one page, and the reply is handled later in the callback below.
        String url = GlobalSet.APP_SERVER_URL + "Intelligence/getUserWarningInfo";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));
        params.add(new NetWorkParam("limit", "10", false, "", ""));
        params.add(new NetWorkParam("type","4",false,"",""));
        params.add(new NetWorkParam("community_id", mApplication.getCommunityIds() + "", false, "", ""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // Both indicators are reset before any parsing, so a reply without a data array
                // still ends a pull-refresh spinner or a load-more footer.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // The points are expected at data.data. If either is missing, nothing is drawn
                // and the list stays as it was.
                JSONObject jsonObject = result.optJSONObject("data");
                JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray("data");
                if (array != null) {
                    // fastjson maps each array element to a DynamicPoint; the same list feeds the
                    // map markers first and then the list rows.
                    List<DynamicPoint> dynamicPoints = JSON.parseArray(array.toString(), DynamicPoint.class);
                    drawPoints(dynamicPoints);//画点
                    showCenterDialog(dynamicPoints);
                }
            }
        });
    }

    /**
     * 根据列表绘制点
     *
     * @param dynamicPoints
     */
    private void drawPoints(List<DynamicPoint> dynamicPoints) {
        // A null or empty page draws nothing and leaves the map where it is.
        if(dynamicPoints!=null&&dynamicPoints.size()>0){
            List<OverlayOptions> options = new ArrayList<>();
            // One icon descriptor is shared by all markers of this page.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.item_gather_avatar);
            for (int i = 0; i < dynamicPoints.size(); i++) {
                // Coordinates arrive as strings; Double.parseDouble throws NumberFormatException
                // on text that is not a number and NullPointerException on null, which would end
                // the callback before addOverlays.
                LatLng latLng = new LatLng(Double.parseDouble(dynamicPoints.get(i).getLatitude()), Double.parseDouble(dynamicPoints.get(i).getLongitude()));
                options.add(new MarkerOptions().position(latLng).icon(icon));
            }
            // addOverlays puts this page's markers on top of those drawn for earlier pages.
            baiduMap.addOverlays(options);
            // Centers at zoom 18 on the first point of this page only, not of the whole list.
            setCenter(new LatLng(Double.parseDouble(dynamicPoints.get(0).getLatitude()),Double.parseDouble(dynamicPoints.get(0).getLongitude())));
        }
    }

    /**
     * Holds every row loaded since the last refresh: onRefresh clears it and showCenterDialog
     * appends each page to it.
     */
    List<DynamicPoint> dynamicPointList = new ArrayList<>();

    /**
     * 展示中心点列表
     */
    private void showCenterDialog(List<DynamicPoint> dynamicPoints) {
        // Each page is added to dynamicPointList, and the empty-data view follows the whole list.
        dynamicPointList.addAll(dynamicPoints);
        // Example: a refresh whose reply has an empty array leaves the list at size 0 and shows
        // noData, while an empty later page keeps noData hidden as long as earlier rows remain.
        if (dynamicPointList.size() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
        }
        // Only a non-empty page shows the panel that showHis also shows and builds a new adapter;
        // an empty page keeps the current adapter.
        if(dynamicPoints!=null&&dynamicPoints.size()>0){
            hisView.setVisibility(View.VISIBLE);
            // Each response gets a new adapter over dynamicPointList, which holds every page
            // loaded so far, so a loaded page adds to the rows.
            mAdapter=new CommonAdapter<DynamicPoint>(this,dynamicPointList,R.layout.item_gather) {
                @Override
                public void convert(ViewHolder holder, final DynamicPoint dp) {
                    holder.setText(R.id.name, dp.getDrug_name());
                    holder.setText(R.id.idcard, dp.getAddress());
                    holder.setText(R.id.time, dp.getReg_time());
                    // The click listener is set again each time a row view is bound, so a reused
                    // view opens the id of the point it now shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the point's id is passed on, under the key "id".
                            Bundle bundleArgs = new Bundle();
                            bundleArgs.putInt("id",dp.getId());
                            CommonFuncUtil.goNextActivityWithArgs(InfoFreakIndexActivity.this,InfoFreakResultActivity.class,bundleArgs,false);
                        }
                    });
                }
            };
            // The new adapter wraps the whole dynamicPointList, so all rows loaded so far are
            // shown again, not just this page.
            listView.setAdapter(mAdapter);
        }
    }
}

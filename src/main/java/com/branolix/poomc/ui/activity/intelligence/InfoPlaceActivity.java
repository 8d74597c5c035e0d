/*
 * Shows the warning records for a date range as markers on a Baidu map and as rows in a
 * pull-to-refresh list, fetched page by page from the server. onCreate binds the views, starts the
 * map and the location client, builds the date picker and refresh listeners, sets the default
 * range in initView and then requests page 1. Every request goes through searchPosition, whose
 * callback appends the parsed rows to dynamicPointList, redraws every marker from that list and
 * then creates or notifies the list adapter that wraps the same list. A range change or
 * pull-to-refresh resets the page to 1 and clears the list first, while load-more only increments
 * the page, so later pages accumulate.
 */
package com.branolix.poomc.ui.activity.intelligence;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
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
import com.branolix.poomc.util.DateTimeUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CustomDoubleDatePickerNoMinSec;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_info_place)
public class InfoPlaceActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.bmapView)
    private MapView mapView;
    @ViewInject(R.id.tvStartTime)
    private TextView tvStime;
    @ViewInject(R.id.tvEndTime)
    private TextView tvEndTime;
    @ViewInject(R.id.etSearch)
    private TextView etSearch;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.btn_float)
    private ImageView btnfloat;
    @ViewInject(R.id.hisView)
    private View hisView;
    @ViewInject(R.id.btm)
    private View dateView;
    private Date mDateStart = null;
    private Date mDateEnd = null;
    private CustomDoubleDatePickerNoMinSec customDatePicker;
    private String warningInfo = "结束时间不能小于开始时间";
    private double lat;
    private double lon;
    private BaiduMap baiduMap;

    /**
     * Created and started in initMap and stopped in onDestroy, so onDestroy relies on initMap
     * having run.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Only the first location fix moves the map, and the fixes after it update only lat, lon and
     * locationAddr.
     */
    private boolean isFirstLocation = true;
    String locationAddr;
    /**
     * These range strings, not mDateStart and mDateEnd, are what the request sends as start_time
     * and end_time and what the next screens receive; initView and the picker handler set them.
     */
    private String sTime = "";
    private String eTime = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before initMap, which reads mapView and would otherwise find it
        // null.
        ViewUtils.inject(this);
        initMap();
        initDatePicker();
        initRefreshListeners();

        titleBarView.setText("重点区域预警");
        // The child at index 1 is hidden only when its type matches, so a different view in that
        // slot stays visible.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        initView();
        //获取所有数据
        mPageCount = 1;
        // Dropping the adapter makes showCenterDialog build a fresh one on the first response.
        mAdapter = null;
        dynamicPointList.clear();
        searchPosition(mPageCount);

        // The picker opens with the range currently shown, and its handler reloads from page 1.
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDatePicker.show(sTime, eTime);
            }
        });

    }

    @Override
    public void initView() {
        super.initView();

        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        // The default range runs from the value of getCurrentMonthFirstDay to the value of
        // getDateEN3, and both labels and the query strings start from it.
        String startTime = DateTimeUtil.getCurrentMonthFirstDay();
        String endTime = DateTimeUtil.getDateEN3();
        sTime = startTime;
        eTime = endTime;
        tvStime.setText(sTime);
        tvEndTime.setText(endTime);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // The map view is destroyed before the location client stops, and the location layer is
        // then switched off on the same BaiduMap object.
        mLocationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView = null;
    }

    @OnClick(R.id.etSearch)
    private void search(View view) {
        // Leaving for the search screen hides both the float button and the list panel, and the
        // current range goes along as "start" and "end".
        btnfloat.setVisibility(View.GONE);
        hisView.setVisibility(View.GONE);

        Bundle bundle = new Bundle();
        bundle.putString("start", sTime);
        bundle.putString("end", eTime);
        CommonFuncUtil.goNextActivityWithArgs(InfoPlaceActivity.this, SearchPlaceListActivity.class, bundle, false);

    }

    @OnClick(R.id.btnHide)
    private void hide(View v) {
        // hide and showHis toggle the two views, so after either call exactly one of btnfloat and
        // hisView is visible.
        btnfloat.setVisibility(View.VISIBLE);
        hisView.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_float)
    private void showHis(View v) {

        btnfloat.setVisibility(View.GONE);
        hisView.setVisibility(View.VISIBLE);

    }

    /**
     * 刷新加载
     */
    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter notified before the request, so the old rows
                // are gone from the screen while page 1 loads.
                mPageCount = 1;
                dynamicPointList.clear();//刷新先清除原有数据
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                searchPosition(mPageCount);//传入1表示进行下拉刷新


            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // The flag tells the response callback to stop the load-more indicator as well;
                // the page number goes up before the request is sent.
                mIsLoading = true;
                mPageCount++;
                searchPosition(mPageCount);
            }
        });
    }


    /**
     * 初始化日期选择器
     */
    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String now = sdf.format(new Date());
        mDateStart = DateTimeUtil.getCurrentMonthFirstDayDate();
        mDateEnd = DateTimeUtil.getDateENToDate();


        customDatePicker = new CustomDoubleDatePickerNoMinSec(this, new CustomDoubleDatePickerNoMinSec.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        //默认设定的计算方式第一个是开始时间
                        String startTime = time.split(",")[0];
                        tvStime.setText(startTime);
                        sTime = startTime;
                        String endTime = time.split(",")[1];
                        tvEndTime.setText(endTime);
                        eTime = endTime;

                        //获取所有数据
                        mPageCount = 1;
                        // A new range discards every page loaded so far and starts again from page
                        // 1.
                        dynamicPointList.clear();
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                        searchPosition(mPageCount);
                    }
                }, "1970-01-01", "2099-01-01");
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false); // 不允许循环滚动
    }


    public void initMap() {
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        // 隐藏百度地图上的缩放图标
        mapView.showZoomControls(false);

        // 定位初始化
        mLocationClient = new LocationClient(this);
        // The listener is registered and the options are set before start at the end of initMap,
        // so the first fix already arrives with these options.
        mLocationClient.registerLocationListener(myLocationListener);
        initLocation();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 启动定位
        mLocationClient.start();
    }


    /**
     * 百度定位
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        /**
         * 设置定位模式 Battery_Saving 低功耗模式 Device_Sensors 仅设备（Gps）模式 Hight_Accuracy 高精度模式
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔时间，以ms为单位
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);// 是否模拟gps

        mLocationClient.setLocOption(option);
    }


    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix overwrites the address and coordinates, so they always hold the latest fix.
            locationAddr = location.getAddrStr();
            // 纬度
            lat = location.getLatitude();
            // 经度
            lon = location.getLongitude();

            // 首次定位时将地图移到当前位置
            if (isFirstLocation) {
                isFirstLocation = false;
                setPosition2Center(baiduMap, location, true);
            }
        }
    }

    private void setPosition2Center(BaiduMap mBaiduMap, BDLocation location, Boolean isShowLoc) {
        // The accuracy circle takes the fix radius in metres, and the location layer then shows
        // this data.
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                // 设置定位数据的精度信息，单位：米
                .direction(location.getRadius()).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        if (isShowLoc) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 18 is also used by setCenter, so both centring paths end at the same scale.
            builder.target(ll).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    private void setCenter(LatLng ll) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18.0f);
        // setMapStatus jumps straight to the position, while the first location fix uses
        // animateMapStatus.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }


    private CommonAdapter mAdapter;
    private boolean mIsLoading = false;

    private int mPageCount = 1;
    private final int SEARCH = 1;

    /**
     * 根据条件搜索预警记录
     * @param page 页码
     */
    private void searchPosition(int page) {
        String url = GlobalSet.APP_SERVER_URL + "Intelligence/getUserWarningInfo";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();

        // type is fixed at 5, and the page size goes out as both "size" and "limit", 15 each, so
        // page 3 asks for rows 31 to 45.
        params.add(new NetWorkParam("type", 5 + "", false, "", ""));
        params.add(new NetWorkParam("start_time", sTime, false, "", ""));
        params.add(new NetWorkParam("end_time", eTime, false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));
        params.add(new NetWorkParam("size", "15", false, "", ""));
        params.add(new NetWorkParam("limit", "15", false, "", ""));
        // String concatenation turns the community ids into text, and a null value would be sent
        // as the text "null".
        params.add(new NetWorkParam("community_id", mApplication.getCommunityIds() + "", false, "", ""));
        Net.post(InfoPlaceActivity.this, url, params, new NetCallBack() {

            @Override
            public void excute(JSONObject jsonObject) {
                // Both indicators are stopped before the body is read, so a request with no rows
                // still ends the spinner.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }

                // 加载更多
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }


                // The rows come in a "data" array inside a "data" object.
                JSONObject object = jsonObject.optJSONObject("data");//将data对象转换为jsonobject
                JSONArray array = object == null ? null : object.optJSONArray("data");//从data对象中获取data数组
                // A missing page counts as an empty one, so the map and the list show the rows kept.
                if (array == null) {//先判断是不是为空
                    array = new JSONArray();
                }

                // 解析数据
                List<DynamicPoint> points = JSON.parseArray(array.toString(), DynamicPoint.class);
                // Rows are appended and not replaced, so after three full pages the list holds 45
                // points, and each of them is drawn again.
                dynamicPointList.addAll(points);
                drawPoints();

                showCenterDialog();



            }
        });
    }

    private List<DynamicPoint> dynamicPointList = new ArrayList<>();

    private void drawPoints() {
        // Every overlay is removed and all points are re-added, so the map always mirrors
        // dynamicPointList and never shows stale markers from an earlier range.
        baiduMap.clear();
        if (dynamicPointList != null && dynamicPointList.size() > 0) {

            List<OverlayOptions> options = new ArrayList<>();
            OverlayOptions option;
            // One icon descriptor is shared by every marker in the batch.
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_gather);



            for (int i = 0; i < dynamicPointList.size(); i++) {
                // Latitude and longitude arrive as strings, and parseDouble throws on a null or
                // non-numeric value, which aborts the whole redraw.
                LatLng ll = new LatLng(Double.parseDouble(dynamicPointList.get(i).getLatitude()),
                        Double.parseDouble(dynamicPointList.get(i).getLongitude()));
                // 构建Marker图标
                option = new MarkerOptions()
                        .position(ll)
                        .icon(descriptor);
                options.add(option);
            }
            // All markers are added in a single call, after the loop has built every option.
            baiduMap.addOverlays(options);
            // The map centres on the first row of the list, so loading page 2 moves the view back
            // to page 1's first point.
            setCenter(new LatLng(Double.parseDouble(dynamicPointList.get(0).getLatitude()),
                    Double.parseDouble(dynamicPointList.get(0).getLongitude())));
        }

    }

    private void showCenterDialog() {
        // On an empty list nothing changes here: the panel keeps its current visibility and the
        // adapter is not touched.
        if (dynamicPointList != null && dynamicPointList.size() > 0) {

            // Any response with rows opens the list panel, even if the user had collapsed it to
            // the float button.
            hisView.setVisibility(View.VISIBLE);

            // The adapter wraps dynamicPointList itself. Later pages and resets only need a
            // notify.
            if (mAdapter == null) {
                mAdapter = new CommonAdapter<DynamicPoint>(this, dynamicPointList, R.layout.item_gather) {
                    @Override
                    public void convert(ViewHolder holder, final DynamicPoint item) {
                        // Each row shows the name, the ID card number and the address with their
                        // labels.
                        holder.setText(R.id.name, item.getDrug_name());
                        holder.setText(R.id.idcard, "身份证：" + item.getId_code());
                        holder.setText(R.id.time, "地址：" + item.getAddress());

                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Tapping a row collapses the panel to the float button and opens
                                // the result screen with the row id and the current range.
                                hisView.setVisibility(View.GONE);
                                btnfloat.setVisibility(View.VISIBLE);
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", item.getId());
                                bundle.putString("start", sTime);
                                bundle.putString("end", eTime);
                                CommonFuncUtil.goNextActivityWithArgs(InfoPlaceActivity.this, InfoPlaceResultActivity.class, bundle, false);

                            }
                        });
                    }
                };
                listView.setAdapter(mAdapter);
            } else {
                // The adapter already holds dynamicPointList, so a notify is enough to show the
                // appended rows.
                mAdapter.notifyDataSetChanged();
            }


        }
    }
}

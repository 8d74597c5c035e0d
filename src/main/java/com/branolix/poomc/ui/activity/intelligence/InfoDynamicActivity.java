/*
 * Shows where a chosen person has been within a date range on a Baidu map. Tapping the search
 * field opens SearchDynamicMapListActivity with the current range and the typed name. That screen
 * returns a person id, which searchPosition posts to the server along with the range and the
 * community ids. The reply's points are drawn by drawLine as a single marker or a polyline, and
 * showCenterDialog fills a collapsible history panel with the person's details and one row per
 * point. Choosing a new range refreshes the track for the stored id, while a location client
 * started in onCreate tracks the device itself and centres the map on its first fix.
 */
package com.branolix.poomc.ui.activity.intelligence;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.DrugUserBean;
import com.branolix.poomc.bean.DynamicPoint;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.DateTimeUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CustomDoubleDatePickerNoMinSec;
import com.branolix.poomc.widget.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// 人员动态追踪
@ContentView(R.layout.activity_info_dynamic)
public class InfoDynamicActivity extends BaseActivity {
    @ViewInject(R.id.etSearch)
    private TextView etSearch;

    @ViewInject(R.id.btn_float)
    private ImageView btnfloat;

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    /**
     * Obtained from mapView in initMap; every overlay, camera and location call goes through it,
     * so initMap must run before any drawing.
     */
    private BaiduMap baiduMap;
    @ViewInject(R.id.bmapView)
    private MapView mapView;

    @ViewInject(R.id.listview)
    private ListView listView;

    private CommonAdapter mAdapter;
    @ViewInject(R.id.item_name)
    private TextView dName;
    @ViewInject(R.id.item_age)
    private TextView dAge;
    @ViewInject(R.id.item_sex)
    private ImageView dSex;
    @ViewInject(R.id.item_idcard)
    private TextView dIdCard;
    @ViewInject(R.id.item_addr)
    private TextView dAddr;

    @ViewInject(R.id.tvStartTime)
    private TextView tvStime;
    @ViewInject(R.id.tvEndTime)
    private TextView tvEndTime;
    @ViewInject(R.id.btm)
    private View dateView;
    @ViewInject(R.id.hisView)
    private View hisView;

    private CustomDoubleDatePickerNoMinSec customDatePicker;
    /**
     * 开始时间为 Date类型
     */
    private Date mDateStart = null;
    /**
     * 结束时间为 Date类型
     */
    private Date mDateEnd = null;

    private String warningInfo = "结束时间不能小于开始时间";

    /**
     * Created and started in initMap and stopped in onDestroy, which assumes initMap has already
     * run.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();
    private boolean isFirstLocation = true; // 是否首次定位
    private double lat, lon;
    /**
     * Range strings sent with every query, shown in the two time labels, and handed to the picker
     * and the search screen; set by initView and the picker callback.
     */
    private String sTime = "";
    private String eTime = "";

    /**
     * Request code that onActivityResult matches to recognise the search screen's reply.
     */
    private final int SEARCH = 1;
    /**
     * Id of the person returned by the search screen; it stays 0 until the first result and is
     * reused when the date range changes.
     */
    int drugId;

    /**
     * Latest address from the location listener, overwritten on every fix.
     */
    String locationAddr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initMap, because mapView and the other views are filled in by
        // injection.
        ViewUtils.inject(this);
        initMap();
        initDatePicker();
        titleBarView.setText("人员动态追踪");
        // 隐藏百度地图的logo或缩放控件
        View child = mapView.getChildAt(1);
        // Only the map's second child is checked, and it is hidden only when it is an ImageView or
        // ZoomControls; any other view in that slot stays visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        // Runs after initDatePicker, so the picker exists before the labels and range strings get
        // their defaults.
        initView();
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens preset to the current range strings, not to mDateStart and
                // mDateEnd.
                customDatePicker.show(sTime, eTime);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        // Default range runs from the first day of the current month to the value
        // DateTimeUtil.getDateEN3 returns.
        sTime = DateTimeUtil.getCurrentMonthFirstDay();
        eTime = DateTimeUtil.getDateEN3();
        tvStime.setText(sTime);
        tvEndTime.setText(eTime);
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
        // The map view is destroyed before location updates stop; mapView is nulled afterwards, so
        // nothing may touch it after this method.
        mapView.onDestroy();
        // 定位
        mLocationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView = null;
    }

    /**
     * 人员姓名搜索
     * @param v
     */
    @OnClick(R.id.etSearch)
    private void search(View v) {
        // Both the history panel and its float button are hidden while searching; they reappear
        // only once a track loads.
        btnfloat.setVisibility(View.GONE);
        hisView.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putString("start", sTime);
        bundle.putString("end", eTime);
        bundle.putString("name", etSearch.getText().toString().trim());
        // The reply arrives in onActivityResult under the SEARCH request code.
        CommonFuncUtil.goNextActivityWithArgsForResult(this, SearchDynamicMapListActivity.class, bundle, SEARCH);
    }

    @OnClick(R.id.btn_hide)
    private void hide(View v) {
        // Collapses the history panel into the float button; showHis does the reverse.
        btnfloat.setVisibility(View.VISIBLE);
        hisView.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_float)
    private void showHis(View v) {
        btnfloat.setVisibility(View.GONE);
        hisView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化时间选择器
     * <p>
     * 开始时间为本月第一天
     * 结束时间为当前
     * <p>
     */
    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String now = sdf.format(new Date());

        mDateStart = DateTimeUtil.getCurrentMonthFirstDayDate();
        mDateEnd = DateTimeUtil.getDateENToDate();
        // Dates can be picked only between the two bounds passed at the end of this call.
        customDatePicker = new CustomDoubleDatePickerNoMinSec(this, new CustomDoubleDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间，格式为"开始,结束"
                // The callback delivers "start,end", so index 0 is the start and index 1 the end;
                // a string without a comma would make index 1 throw.
                String startTime = time.split(",")[0];
                tvStime.setText(startTime);
                sTime = startTime;
                String endTime = time.split(",")[1];
                tvEndTime.setText(endTime);
                eTime = endTime;

                // Re-queries only while the panel or its button is on screen, which happens after
                // a track has loaded; search() hides both, so changing the range mid-search
                // fetches nothing.
                if(btnfloat.isShown() || hisView.isShown()){
                    searchPosition(drugId);
                }
            }
        }, "1970-01-01", "2099-01-01");

        // 是否显示时和分
        customDatePicker.showSpecificTime(false);
        // 不允许循环滚动
        customDatePicker.setIsLoop(false);
    }

    /**
     * 百度地图初始化
     */
    public void initMap() {
        baiduMap = mapView.getMap();
        // 不允许3D
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // 设置为普通图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        mapView.showZoomControls(false); //默认显示， false不显示
        // -----------定位-----------
        // 定位初始化
        mLocationClient = new LocationClient(this);
        // 注册定位监听
        mLocationClient.registerLocationListener(myLocationListener);
        // 设置定位参数
        initLocation();
        // My-location display is switched on before the client starts, so the first fix can be
        // drawn at once.
        baiduMap.setMyLocationEnabled(true);
        mLocationClient.start();
    }

    /**
     * 设置定位参数
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        option.setScanSpan(5000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，默认false，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(true);// 可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    /**
     * 设置定位标识，是否跟着定位走
     *
     * @param baiduMap
     * @param location
     * @param isAlignCenter
     */
    private void setPosition2Center(BaiduMap baiduMap,
                                    BDLocation location, Boolean isAlignCenter) {
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(location.getRadius()).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
        // Animates the camera to the fix at zoom 18; setCenter uses the same zoom but jumps
        // without animation.
        if (isAlignCenter) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));
        }
    }

    private void setCenter(LatLng latLng) {
        MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(18).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
    }


    // 获取轨迹
    private void searchPosition(int id) {
        // Posts the range, person id and community ids; the callback draws the track and fills the
        // panel.
        String url = GlobalSet.APP_SERVER_URL + "Intelligence/getUserAllPositions";
        List<NetWorkParam> list = new ArrayList<>();
        list.add(new NetWorkParam("start_time", sTime, false, "", ""));
        list.add(new NetWorkParam("end_time", eTime, false, "", ""));
        list.add(new NetWorkParam("id", id + "", false, "", ""));
        // The community ids are concatenated with an empty string, so whatever getCommunityIds
        // returns is sent in its string form.
        list.add(new NetWorkParam("community_id", mApplication.getCommunityIds()+"", false, "", ""));

        Net.post(this, url, list, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                JSONObject info = result.optJSONObject("data");
                // A reply without data, or with an empty user_address array, returns early and
                // leaves the previous track and panel unchanged.
                if (info == null)
                    return;
                JSONArray array = info.optJSONArray("user_address");
                if (array == null || array.length() == 0)
                    return;
                // fastjson maps each array element onto DynamicPoint; latitude and longitude stay
                // strings and are parsed later.
                List<DynamicPoint> points = JSON.parseArray(array.toString(), DynamicPoint.class);
                drawLine(points);
                DrugUserBean person = JSON.parseObject(info.optJSONObject("user_info").toString(), DrugUserBean.class);
                // Runs after drawLine, so the panel appears over an already centred map.
                showCenterDialog(points, person);
            }
        });
    }

    private void drawLine(List<DynamicPoint> list) {
        // 绘制地图
        if (list != null && list.size() > 0) {
            // The earlier track and the markers of tapped rows go, so the map shows this track only.
            baiduMap.clear();
            // A single point cannot form a line, so it gets a red marker instead.
            if (list.size() == 1) {
                LatLng latLng = new LatLng(Double.parseDouble(list.get(0).getLatitude()), Double.parseDouble(list.get(0).getLongitude()));
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_red);
                OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmap);
                baiduMap.addOverlay(overlayOptions);
                setCenter(latLng);
            } else {
                List<LatLng> points = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    LatLng latLng = new LatLng(Double.parseDouble(list.get(i).getLatitude()), Double.parseDouble(list.get(i).getLongitude()));
                    points.add(latLng);
                }
                // A 10-pixel, semi-opaque red polyline through the points in server order.
                OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
                baiduMap.addOverlay(ooPolyline);

                // Centres on the first point returned, not on the middle of the track.
                setCenter(new LatLng(Double.parseDouble(list.get(0).getLatitude()), Double.parseDouble(list.get(0).getLongitude())));
            }
        }
    }

    private void showCenterDialog(List<DynamicPoint> points, DrugUserBean userBean) {

        // Guard against an empty list; searchPosition already returns before calling here in that
        // case.
        if (points == null || points.size() <= 0)
            return;
        hisView.setVisibility(View.VISIBLE);
        dName.setText(userBean.getDrug_name());
        dAge.setText(userBean.getAge()+"岁");
        dIdCard.setText("身份证：" + userBean.getId_code());
        dAddr.setText("居住地：" + userBean.getLive_address());
        // Only sex 1 gets icon_nan; every other value, including 0, gets icon_nv.
        if (userBean.getSex() == 1) {
            dSex.setImageResource(R.drawable.icon_nan);
        } else {
            dSex.setImageResource(R.drawable.icon_nv);
        }

        // A new adapter is built for each query, so the list always matches the latest track.
        mAdapter = new CommonAdapter<DynamicPoint>(this, points, R.layout.item_dynamic) {
            int rowPosition;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // convert receives no position, so the row index is stored here before delegating,
                // and convert reads it to pick the row's icon.
                rowPosition = position;
                return super.getView(position, convertView, parent);
            }

            @Override
            public void convert(final ViewHolder holder, final DynamicPoint item) {
                holder.setText(R.id.addr, item.getAddress());
                holder.setText(R.id.time, item.getReg_time());
                // The three checks pick the timeline icon: with 3 points, row 0 gets icon_zhong,
                // row 1 icon_middle, and row 2 icon_qi with its line hidden. With 1 point, row 0
                // is both first and last, so the second check overrides the first and it ends as
                // icon_qi with the line hidden.
                if (rowPosition == 0) {
                    ImageView imageView = holder.getView(R.id.icon);
                    imageView.setImageResource(R.drawable.icon_zhong);
                    holder.getView(R.id.shuxian).setVisibility(View.VISIBLE);
                }
                if (rowPosition == points.size() - 1) {
                    ImageView imageView = holder.getView(R.id.icon);
                    imageView.setImageResource(R.drawable.icon_qi);
                    holder.getView(R.id.shuxian).setVisibility(View.INVISIBLE);
                }
                if (rowPosition != 0 && rowPosition != points.size() - 1) {
                    ImageView imageView = holder.getView(R.id.icon);
                    imageView.setImageResource(R.drawable.icon_middle);
                    holder.getView(R.id.shuxian).setVisibility(View.VISIBLE);
                }

                // Each bound row gets a new listener capturing its own item, so a tap always acts
                // on the point shown in that row.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Collapses the panel so the pinned point is visible on the map.
                        hisView.setVisibility(View.GONE);
                        btnfloat.setVisibility(View.VISIBLE);
                        // 在地图上显示对话框
                        LatLng latLng = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_red);
                        OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmap);
                        // Each tap adds another marker without clearing; they accumulate until the
                        // next query redraws the map.
                        baiduMap.addOverlay(overlayOptions);
                        TextView textView = new TextView(getApplicationContext());
                        textView.setText("姓名：" + userBean.getDrug_name() + "\n证件号码：" + userBean.getId_code() +
                                "\n时间：" + item.getReg_time() + "\n地点：" + item.getAddress());
                        textView.setTextColor(getResources().getColor(R.color.black));
                        textView.setBackgroundResource(R.drawable.infowindow_bkg);
                        // The third argument is the window's vertical offset from the point,
                        // lifting it clear of the marker.
                        InfoWindow infoWindow = new InfoWindow(textView, latLng, -30);
                        baiduMap.showInfoWindow(infoWindow);

                        setCenter(latLng);
                    }
                });
            }
        };
        listView.setAdapter(mAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches and other request codes are ignored.
        if (requestCode == SEARCH && resultCode == RESULT_OK) {
            // 人员Id  &&  人员名字
            int id = data.getIntExtra("id", 0);
            // Stored so a later range change can re-query this same person.
            drugId = id;
            String name = data.getStringExtra("name");
            etSearch.setText(name);
            // Queries the track right away with the current range.
            searchPosition(id);
        }
    }

    // 定位回调
    public class MyLocationListener implements BDLocationListener {

        /**
         * With the 5000 ms scan span set in initLocation, this runs repeatedly rather than once.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 记录地址和经纬度
            locationAddr = location.getAddrStr();
            lat = location.getLatitude();
            lon = location.getLongitude();

            // Only the first fix moves the camera. Later fixes just refresh locationAddr, lat and
            // lon, so the user can pan freely.
            if (isFirstLocation) {
                // 当前位置在地图中心
                isFirstLocation = false;
                // Sets the location dot and animates the camera to it at zoom 18.
                setPosition2Center(baiduMap, location, true);
            }
        }
    }

}

/*
 * Shows the positions tied to one gathering warning as separate red markers on a Baidu map, with a
 * list beneath, for the warning whose "id" arrives as an intent extra. onCreate injects views,
 * sets up the map and a repeating location client, then posts the id and community ids to the
 * server. The callback reads the top-level data array into DynamicPoint objects, marks every
 * point, centres on the first, and fills the panel. The panel (hisView) and the floating button
 * (btnfloat) toggle against each other, and location fixes are only kept in fields.
 */
package com.branolix.poomc.ui.activity.intelligence;

import android.os.Bundle;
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
import com.baidu.mapapi.map.InfoWindow;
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
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_info_gather)
public class InfoGatherActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.bmapView)
    private MapView mapView = null;
    private BaiduMap baiduMap;
    /**
     * Created and started in initMap and stopped in onDestroy.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Set to false by the first location callback and never reset in this class.
     */
    private boolean isFirstLocation = true;
    /**
     * lat, lon and locationAddr are overwritten on every fix from the listener.
     */
    private double lat;
    private double lon;
    String locationAddr;
    @ViewInject(R.id.btn_float)
    private ImageView btnfloat;
    @ViewInject(R.id.listview)
    private ListView listView;
    private CommonAdapter mAdapter;
    int drugId;
    private final int SEARCH = 1;
    /**
     * Panel with the address header and the list; row clicks, btn_hide and btn_search hide it.
     */
    @ViewInject(R.id.hisView)
    private View hisView;

    @ViewInject(R.id.etSearch)
    private TextView etSearch;

    @ViewInject(R.id.item_addr)
    private TextView dAddr;

    /**
     * inject must run before initMap, which reads mapView. The intent must carry extras, and the
     * id falls back to 0 when "id" is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initMap();
        initView();

        searchPosition(getIntent().getExtras().getInt("id", 0));
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("人员聚集预警");

        // Hides the map view's second child only when it is an ImageView or ZoomControls.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 在activity执行onResume时必须调用mMapView. onResume ()
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 在activity执行onPause时必须调用mMapView. onPause ()
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is torn down before the location client stops, and the field is nulled last.
        mapView.onDestroy();

        mLocationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView = null;
    }

    @OnClick(R.id.btn_search)
    private void search(View view) {
        btnfloat.setVisibility(View.GONE);
        hisView.setVisibility(View.GONE);
        // Hides both widgets, then finish returns to the calling screen.
        finish();
    }

    @OnClick(R.id.btn_hide)
    private void hide(View view) {
        // Collapses the panel and leaves the floating button to reopen it.
        btnfloat.setVisibility(View.VISIBLE);
        hisView.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_float)
    private void showHis(View view) {
        btnfloat.setVisibility(View.GONE);
        hisView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化地图设置
     */
    public void initMap() {
        // Needs the injected mapView, so this must follow ViewUtils.inject.
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        mapView.showZoomControls(false);
        //定位初始化
        mLocationClient = new LocationClient(this);
        //通过LocationClientOption设置LocationClient相关参数
        //注册监听函数
        mLocationClient.registerLocationListener(myLocationListener);
        initLocation();
        mLocationClient.start();

    }

    /**
     * 配置定位SDK参数
     */
    private void initLocation() {
        LocationClientOption locOption = new LocationClientOption();
        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度LocationMode.Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
        locOption.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        locOption.setScanSpan(5000);//可选，设置发起定位请求的间隔，int类型，单位ms如果设置为0，则代表单次定位，即仅定位一次，默认为0如果设置非0，需设置1000ms以上才有效
        locOption.setIsNeedAddress(true);//可选，设置是否需要地址信息
        locOption.setOpenGps(true);//可选，设置是否使用gps
        locOption.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        locOption.setIsNeedLocationDescribe(true);//可选，设置是否需要位置语义化结果
        locOption.setIsNeedLocationPoiList(true);//可选，设置是否需要POI结果
        locOption.setIgnoreKillProcess(false);//可选，stop时杀死定位服务进程
        locOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        locOption.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(locOption);
    }

    /**
     * Stores the address and coordinates of each fix and does not touch the map.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果

            // 获取地址和经纬度信息
            locationAddr = location.getAddrStr();
            lat = location.getLatitude();
            lon = location.getLongitude();

            if (isFirstLocation) {
                isFirstLocation = false;
            }
        }
    }

    /**
     * Feeds loc to the my-location layer and enables it. With isShowLoc true it animates to loc at
     * zoom 18; isShowLoc is unboxed and must not be null.
     */
    private void setPosition2Center(BaiduMap map, BDLocation loc, Boolean isShowLoc) {
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(loc.getRadius())
                .direction(loc.getRadius()).latitude(loc.getLatitude())
                .longitude(loc.getLongitude()).build();
        map.setMyLocationData(locData);
        baiduMap.setMyLocationEnabled(true);

        if (isShowLoc) {
            LatLng ll = new LatLng(loc.getLatitude(),
                    loc.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    private void setCenter(LatLng latlng) {
        // Jumps, without animation, to latlng at zoom 18.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latlng).zoom(18).build()));
    }

    /**
     * 数据检索
     */
    private void searchPosition(int id) {
        String url = GlobalSet.APP_SERVER_URL + "Intelligence/getWarningMessage";
        List<NetWorkParam> params = new ArrayList<>();
        // Parameters go as strings, for example id 7 as "7", together with the application's
        // community ids.
        params.add(new NetWorkParam("id", "" + id, false, "", ""));
        params.add(new NetWorkParam("community_id", "" + mApplication.getCommunityIds(), false, "", ""));

        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject object) {
                // Unlike the track screen, this endpoint returns data as a plain array, and an
                // empty one ends the callback with nothing drawn.
                if (object.optJSONArray("data").length() == 0) {
                    return;
                }
                // Server order is kept, so the first element drives both the camera and the panel
                // header.
                List<DynamicPoint> points = JSON.parseArray(object.optJSONArray("data").toString(), DynamicPoint.class);
                drawPoints(points);
                showCenterDialog(points);
            }
        });
    }

    /**
     * 绘制标注
     */
    private void drawPoints(List<DynamicPoint> points) {
        if (points == null || points.size() <= 0) {
            return;
        }
        List<OverlayOptions> options = new ArrayList<>();
        // All markers share one red icon and go onto the map in a single addOverlays call; no line
        // joins them.
        BitmapDescriptor redBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_red);
        for (int i = 0; i < points.size(); i++) {
            // A latitude or longitude that Double.parseDouble cannot read throws
            // NumberFormatException while markers are being built.
            LatLng point = new LatLng(Double.parseDouble(points.get(i).getLatitude()), Double.parseDouble(points.get(i).getLongitude()));
            OverlayOptions markerOptions = new MarkerOptions().position(point).icon(redBitmap);
            options.add(markerOptions);
        }
        baiduMap.addOverlays(options);
        LatLng firstPoint = new LatLng(Double.parseDouble(points.get(0).getLatitude()), Double.parseDouble(points.get(0).getLongitude()));
        setCenter(firstPoint);
    }

    /**
     * 中心点弹窗
     */
    private void showCenterDialog(final List<DynamicPoint> points) {
        if (points == null || points.size() <= 0) {
            return;
        }
        hisView.setVisibility(View.VISIBLE);
        // The header shows only the first point's address, for example the shared place of the
        // gathering.
        dAddr.setText(points.get(0).getAddress());
        mAdapter = new CommonAdapter<DynamicPoint>(this, points, R.layout.item_gather) {

            @Override
            public void convert(ViewHolder holder, final DynamicPoint item) {
                // Name and ID code come from the nested getDrug_user_position object and time from
                // getReg_time, so each row needs that nested object present.
                holder.setText(R.id.name, item.getDrug_user_position().getDrug_name());
                holder.setText(R.id.idcard, "身份证：" + item.getDrug_user_position().getId_code());
                holder.setText(R.id.time, item.getReg_time());

                // Reattached on each bind, so a recycled row always acts on its current item.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hisView.setVisibility(View.GONE);
                        btnfloat.setVisibility(View.VISIBLE);
                        LatLng point = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                        BitmapDescriptor redBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_red);
                        OverlayOptions markerOptions = new MarkerOptions().position(point).icon(redBitmap);
                        // Each click adds another marker without clearing earlier ones, shows an
                        // info window at the point with a y offset of -30, and centres on it.
                        baiduMap.addOverlay(markerOptions);

                        //创建InfoWindow展示的view
                        TextView textView = new TextView(getApplicationContext());
                        textView.setText("姓名：" + item.getDrug_user_position().getDrug_name() + "\n证件号码：" + item.getId_code() + "\n时间：" + item.getReg_time() + "\n地点：" + item.getAddress());
                        textView.setTextColor(getResources().getColor(R.color.black));
                        textView.setBackgroundResource(R.drawable.infowindow_bkg);
                        //创建InfoWindow
                        InfoWindow infoWindow = new InfoWindow(textView, point, -30);
                        //显示InfoWindow
                        baiduMap.showInfoWindow(infoWindow);
                        setCenter(point);
                    }
                });
            }
        };
        listView.setAdapter(mAdapter);
    }

}

/*
 * Shows the key-area warning result for one person on a Baidu map. onCreate reads the person id
 * and the start and end times from the intent, posts them with the user's community ids to the
 * server, and draws the reply. Key-area points become circles with pins, and the person's track
 * becomes a red marker or a line with start, middle and end markers, backed by a bottom list of
 * track rows. A location client runs alongside and centres the map on the device's first fix only.
 * Pin markers carry their point so the marker click listener can open an info window, and
 * onDestroy stops location and detaches that listener.
 */
package com.branolix.poomc.ui.activity.intelligence;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.DynamicPoint;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 重点区域预警结果
 */
@ContentView(R.layout.activity_info_place_result)
public class InfoPlaceResultActivity extends BaseActivity {
	/**
	 * These view fields are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.titlebar)
	private TitleBarView titleBarView;
	@ViewInject(R.id.bmapView)
	private MapView mapView;
	@ViewInject(R.id.btm)
	private View dateView;
	@ViewInject(R.id.etSearch)
	private EditText etSearch;
	@ViewInject(R.id.tvStartTime)
	private TextView tvStime;
	@ViewInject(R.id.tvEndTime)
	private TextView tvEndTime;

	// 底部人员信息
	@ViewInject(R.id.item_name)
	private TextView dName;
	@ViewInject(R.id.item_idcard)
	private TextView dIdCard;
	@ViewInject(R.id.item_addr)
	private TextView dAddr;
	@ViewInject(R.id.listview)
	private ListView listView;

	@ViewInject(R.id.hisView)
	private View hisView;
	// 缩小button
	@ViewInject(R.id.btn_float)
	private ImageView btnfloat;

	/**
	 * Replaced by a new adapter each time showCenterDialog gets a non-empty track.
	 */
	private CommonAdapter mAdapter;

	// 重点人员的主键id
	int drugId;
	// 重新圈定区域预警开始结束时间
	private String sTime = "", eTime = "";

	/**
	 * Assigned in initMap; every drawing method, the location listener and the click handlers draw
	 * on this map.
	 */
	private BaiduMap baiduMap;

	/**
	 * Overwritten on every location fix, which arrives about every 5000 ms under the scan span set
	 * in initLocation.
	 */
	private double lat;
	private double lon;
	String locationAddr;// 定位地址
	public LocationClient mLocationClient = null;
	private MyLocationListener myLocationListener = new MyLocationListener();
	/**
	 * Only the first fix moves the camera, so fixes every 5 s do not pull the view away from the
	 * drawn warning results.
	 */
	private boolean isFirstLocation = true;
	private final int SEARCH = 1;

	/**
	 * Kept in a field so onDestroy can remove the same instance that initMap registered.
	 */
	private OnMakerClickLsn onMakerClickLsn;// 地图点击事件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any injected view is touched below, and it also binds the OnClick
		// handlers.
		ViewUtils.inject(this);
		// 获取数据
		Bundle bundle = getIntent().getExtras();
		// Expects extras "id", "start" and "end"; the two times are sent to the server exactly as
		// received.
		drugId = bundle.getInt("id");
		sTime = bundle.getString("start");
		eTime = bundle.getString("end");

		onMakerClickLsn = new OnMakerClickLsn();
		// The request is sent before initMap, so its reply handler draws on baiduMap only after
		// initMap has assigned it.
		searchPosition();

		initMap();

		titleBarView.setText("重点区域预警");

		// Relies on MapView keeping its zoom control at child index 1, and hides that child only
		// when it is an ImageView or ZoomControls.
		View zoomView = mapView.getChildAt(1);// 不显示缩放比例尺
		if (zoomView != null
				&& (zoomView instanceof ImageView || zoomView instanceof ZoomControls)) {
			zoomView.setVisibility(View.INVISIBLE);
		}

		initView();
	}

	@Override
	public void initView() {
		super.initView();

	}

	public void onResume() {
		super.onResume();
		mapView.onResume();

	}

	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops periodic fixes, unregisters the marker listener and turns off the my-location
		// layer that initMap enabled.
		mLocationClient.stop();
		baiduMap.removeMarkerClickListener(onMakerClickLsn);
		baiduMap.setMyLocationEnabled(false);
		mapView = null;
	}

	@OnClick(R.id.close)
	private void hide(View view) {
		// The close button and the floating button toggle each other, so exactly one of the track
		// panel and the float button is visible.
		btnfloat.setVisibility(View.VISIBLE);
		hisView.setVisibility(View.GONE);
	}

	@OnClick(R.id.btn_float)
	private void showHis(View view) {
		btnfloat.setVisibility(View.GONE);
		hisView.setVisibility(View.VISIBLE);
	}

	// 初始化相关设置
	public void initMap() {
		// The listener is registered and the options are set before mLocationClient.start(), so
		// the first fix reaches MyLocationListener with the intended configuration.
		baiduMap = mapView.getMap();
		baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);// 屏蔽俯视手势
		// 设置地图类型
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setTrafficEnabled(false);// 关闭交通图

		mapView.showZoomControls(false);// 隐藏缩放控件

		mLocationClient = new LocationClient(this);// 声明LocationClient类
		mLocationClient.registerLocationListener(myLocationListener);// 注册监听函数

		// 初始定位配置
		initLocation();

		// 开启图层
		baiduMap.setMyLocationEnabled(true);

		// 设置地图覆盖物监听
		baiduMap.setOnMarkerClickListener(onMakerClickLsn);
		// 开始定位
		mLocationClient.start();

	}

	/**
	 * The options must be applied before start. bd09ll results match the Baidu map's coordinates,
	 * and a 5000 ms span makes the fixes repeat rather than arrive once.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms,需大于1000ms才是有效的
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 设置打开gps
		option.setLocationNotify(true);// 设置获取位置相关提示
		option.setIsNeedLocationDescribe(true);// 获取当前位置描述信息
		option.setIsNeedLocationPoiList(true);// 获取周边poi信息
		option.setIgnoreKillProcess(false);// 设置停止定位时是否忽略杀死定位进程
		option.SetIgnoreCacheException(false);// 收集crash信息
		option.setEnableSimulateGps(false);// 是否需要过滤gps的仿真结果默认false
		mLocationClient.setLocOption(option);
	}

	// 定位结果回调重写
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Runs on every fix; address and coordinates are refreshed each time, but the map is
			// centred only once.
			locationAddr = location.getAddrStr();
			lat = location.getLatitude();
			lon = location.getLongitude();

			if (isFirstLocation) {
				isFirstLocation = false;
				setPosition2Center(baiduMap, location, true);
			}
		}
	}

	/**
	 * Always updates the blue location dot. When isMyLoc is true it also animates the camera to
	 * the fix at zoom 17.
	 */
	private void setPosition2Center(BaiduMap map, BDLocation location,
			Boolean isMyLoc) {
		MyLocationData.Builder builder = new MyLocationData.Builder();
		builder.accuracy(location.getRadius());
		builder.direction(location.getRadius());
		builder.latitude(location.getLatitude());
		builder.longitude(location.getLongitude());
		MyLocationData data = builder.build();
		map.setMyLocationData(data);

		// 设置是否显示到中心点
		if (isMyLoc) {
			LatLng latLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatus.Builder statusBuilder = new MapStatus.Builder();
			statusBuilder.target(latLng).zoom(17f);
			map.animateMapStatus(MapStatusUpdateFactory
					.newMapStatus(statusBuilder.build()));
		}
	}

	/**
	 * Jumps to the point at zoom 17 without animation. The last caller wins, so drawLine overrides
	 * the centre that drawPoints set.
	 */
	private void setCenter(LatLng latLng) {
		MapStatus.Builder builder = new MapStatus.Builder().target(latLng).zoom(17f);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
	}

	/**
	 * The reply is expected as data.importData, holding the key-area points, and
	 * data.warningDetails, holding the track. Each is parsed by fastjson into DynamicPoint lists.
	 */
	private void searchPosition() {
		String urlStr = GlobalSet.APP_SERVER_URL
				+ "Intelligence/getDetailsImportInfo";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("id", drugId + "", false, "", ""));
		params.add(new NetWorkParam("start_time", sTime + "", false, "", ""));
		params.add(new NetWorkParam("end_time", eTime + "", false, "", ""));
		// 用户所在的小区id
		params.add(new NetWorkParam("community_id", mApplication
				.getCommunityIds() + "", false, "", ""));
		Net.post(this, urlStr, params, new NetCallBack() {
			@Override
			public void excute(JSONObject resp) {
				// 获取大圆点
				JSONArray array = resp.optJSONObject("data").optJSONArray(
						"importData");
				// Key-area points are drawn first because drawPoints clears the map, and the track
				// drawn afterwards must survive that clear.
				if (array != null) {
					List<DynamicPoint> points = JSON.parseArray(array
							.toString(), DynamicPoint.class);
					drawPoints(points,resp.optJSONObject("data").optString("warningDistinct"));
				}
				// 获取人物轨迹
				JSONArray trackArray = resp.optJSONObject("data").optJSONArray(
						"warningDetails");
				if (trackArray != null) {
					List<DynamicPoint> track = JSON.parseArray(trackArray
							.toString(), DynamicPoint.class);
					showCenterDialog(track);
					drawLine(track);
				}

			}
		});
	}

	/**
	 * Clears every overlay, including earlier track markers, then adds one circle and one pin for
	 * each point. An empty or null list leaves the map blank and uncentred.
	 */
	private void drawPoints(List<DynamicPoint> points,String distance) {
		baiduMap.clear();
		if (points != null && points.size() > 0) {
			// 地图上画圈
			List<OverlayOptions> circleOptions = new ArrayList<OverlayOptions>();
			CircleOptions circleOp = null;
			LatLng point = null;
			for (int i = 0; i < points.size(); i++) {
				point = new LatLng(Double.parseDouble(points.get(i)
						.getLatitude()), Double.parseDouble(points.get(i)
						.getLongitude()));
				// The radius comes from warningDistinct when it is present, and is 1400 when it is
				// empty. For example "800" gives an 800 m circle around each point.
				circleOp = new CircleOptions()
						.center(point)
						.radius(TextUtils.isEmpty(distance) ? 1400: Integer.parseInt(distance))
						.fillColor(0xAAF8AAB3)// 颜色
						.stroke(new Stroke(5, 0xAAFE0026));
				circleOptions.add(circleOp);
			}
			baiduMap.addOverlays(circleOptions);

			// 地图上画位置大头针
			LatLng pinPoint = null;
			BitmapDescriptor bd = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_place);
			MarkerOptions markerOp = null;
			List<OverlayOptions> pinOptions = new ArrayList<OverlayOptions>();
			for (int i = 0; i < points.size(); i++) {
				pinPoint = new LatLng(Double.parseDouble(points.get(i)
						.getLatitude()), Double.parseDouble(points.get(i)
						.getLongitude()));
				markerOp = new MarkerOptions().position(pinPoint).icon(bd);
				Bundle bundle = new Bundle();
				// The pin stores its DynamicPoint under "points", which is the key OnMakerClickLsn
				// reads back. Track markers from drawLine get no such bundle, so clicking them
				// opens no window.
				bundle.putSerializable("points", points.get(i));
				markerOp.extraInfo(bundle);
				pinOptions.add(markerOp);
			}
			baiduMap.addOverlays(pinOptions);

			// 地图上设置中心点
			LatLng center = new LatLng(Double.parseDouble(points.get(0)
					.getLatitude()), Double.parseDouble(points.get(0)
					.getLongitude()));
			setCenter(center);

		}
	}

	/**
	 * A single track point gets one red marker, because a polyline needs at least two points. Two
	 * or more points get a width-10 red line plus endpoint and middle markers.
	 */
	private void drawLine(List<DynamicPoint> points) {
		if (points != null && points.size() > 0) {
			if (points.size() == 1) {
				LatLng point = new LatLng(Double.parseDouble(points.get(0)
						.getLatitude()), Double.parseDouble(points.get(0)
						.getLongitude()));
				BitmapDescriptor bd = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_map_red);
				MarkerOptions markerOp = new MarkerOptions().position(point)
						.icon(bd);
				baiduMap.addOverlay(markerOp);
				setCenter(point);
			} else {
				// 地图上画线
				List<LatLng> gps = new ArrayList<LatLng>();
				for (int i = 0; i < points.size(); i++) {
					gps.add(new LatLng(Double.parseDouble(points.get(i)
							.getLatitude()), Double.parseDouble(points.get(i)
							.getLongitude())));
				}

				PolylineOptions mPolyLine = new PolylineOptions().width(10)
						.color(0xAAFF0000).points(gps);
				baiduMap.addOverlay(mPolyLine);

				// 添加大头针
				List<OverlayOptions> options = new ArrayList<OverlayOptions>();
				BitmapDescriptor bd = BitmapDescriptorFactory
						.fromResource(R.drawable.loc_mid);
				BitmapDescriptor endpointIcon;
				MarkerOptions markerOp = null;
				// Index 0 gets loc_start, the last index gets loc_end, and all others get loc_mid.
				// For example 3 points give start, mid, end, while 2 points give only start and
				// end.
				for (int i = 0; i < points.size(); i++) {
					if (i == 0) {
						// 第一个图标为loc_start 结束为loc_end
						endpointIcon = BitmapDescriptorFactory
								.fromResource(R.drawable.loc_start);
						LatLng endpoint = new LatLng(Double.parseDouble(points
								.get(i).getLatitude()), Double
								.parseDouble(points.get(i).getLongitude()));
						markerOp = new MarkerOptions().position(endpoint).icon(
								endpointIcon);
						options.add(markerOp);
					} else if (i == (points.size() - 1)) {
						// 第一个图标为loc_start 结束为loc_end
						endpointIcon = BitmapDescriptorFactory
								.fromResource(R.drawable.loc_end);
						LatLng endpoint = new LatLng(Double.parseDouble(points
								.get(i).getLatitude()), Double
								.parseDouble(points.get(i).getLongitude()));
						markerOp = new MarkerOptions().position(endpoint).icon(
								endpointIcon);
						options.add(markerOp);
					} else {
						// 中间的图标均为loc_mid
						LatLng midPoint = new LatLng(Double.parseDouble(points
								.get(i).getLatitude()), Double
								.parseDouble(points.get(i).getLongitude()));
						// Only middle icons are anchored at their centre. Start and end icons keep
						// the default anchor, so their tip sits on the point.
						markerOp = new MarkerOptions().position(midPoint)
								.anchor(0.5f, 0.5f).icon(bd);
						options.add(markerOp);
					}
				}
				baiduMap.addOverlays(options);
				// 地图上设置中心点
				LatLng center = new LatLng(Double.parseDouble(points.get(0)
						.getLatitude()), Double.parseDouble(points.get(0)
						.getLongitude()));
				// Centres on the track's first point; this runs after drawPoints and so decides
				// the final view.
				setCenter(center);
			}

		}
	}

	// 显示底部人员信息及轨迹列表
	private void showCenterDialog(final List<DynamicPoint> points) {
		// The header shows name, id number and address from the first track entry, and the list
		// shows every entry. An empty or null track leaves the panel unchanged.
		if (points != null && points.size() > 0) {
			hisView.setVisibility(View.VISIBLE);
			dName.setText(points.get(0).getDrug_name());
			dIdCard.setText("身份证：" + points.get(0).getId_code());
			dAddr.setText("居住地：" + points.get(0).getLive_address());
			mAdapter = new CommonAdapter<DynamicPoint>(this, points,
					R.layout.item_dynamic) {
				// getView stores the row index here so that convert, called for that row, can
				// style the first and last rows. Every row uses icon_middle, and only the last row
				// hides the shuxian view. With one row, index 0 is also the last, so shuxian ends
				// up invisible.
				int position_;

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					position_ = position;
					return super.getView(position, convertView, parent);

				}

				@Override
				public void convert(ViewHolder holder, final DynamicPoint item) {
					holder.setText(R.id.addr, item.getAddress());
					holder.setText(R.id.time, item.getReg_time());

					if (position_ == 0) {
						ImageView image = holder.getView(R.id.icon);
						image.setImageResource(R.drawable.icon_middle);
						holder.getView(R.id.shuxian).setVisibility(View.VISIBLE);
					}
					if (position_ == (points.size() - 1)) {
						ImageView image = holder.getView(R.id.icon);
						image.setImageResource(R.drawable.icon_middle);
						holder.getView(R.id.shuxian).setVisibility(View.INVISIBLE);
					}
					if (position_ != 0 && position_ != (points.size() - 1)) {
						ImageView image = holder.getView(R.id.icon);
						image.setImageResource(R.drawable.icon_middle);
						holder.getView(R.id.shuxian).setVisibility(View.VISIBLE);
					}
					// A row click closes the panel and shows the float button. It adds a red
					// marker, which stays on the map across clicks, opens a text info window 30 px
					// above the point, and centres on it.
					holder.getConvertView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									hisView.setVisibility(View.GONE);
									btnfloat.setVisibility(View.VISIBLE);
									// 把点击的点变成红色点
									double lat = Double.parseDouble(item
											.getLatitude());
									double lng = Double.parseDouble(item
											.getLongitude());
									LatLng latlng = new LatLng(lat, lng);
									BitmapDescriptor bd = BitmapDescriptorFactory
											.fromResource(R.drawable.icon_map_red);
									MarkerOptions overlay = new MarkerOptions()
											.position(latlng).icon(bd);
									baiduMap.addOverlay(overlay);
									// 设置弹出靠近
									TextView textView = new TextView(
											getApplicationContext());
									textView.setText("姓名：" + item.getDrug_name()
											+ "\n证件号码：" + item.getId_code() + "\n时间："
											+ item.getRegtime() + "\n地点："
											+ item.getAddress());
									textView.setTextColor(getResources()
											.getColor(R.color.black));
									textView.setBackgroundResource(R.drawable.infowindow_bkg);
									InfoWindow infoWindow = new InfoWindow(
											textView, latlng, -30);
									baiduMap.showInfoWindow(infoWindow);
									setCenter(latlng);
								}
							});
				}
			};
			listView.setAdapter(mAdapter);
		}
	}

	/**
	 * Only markers whose extra info holds a "points" DynamicPoint, that is the pins from
	 * drawPoints, open a window. The window shows the address and loads the photo from
	 * APP_IMAGE_URL plus the point's photo_url.
	 */
	private class OnMakerClickLsn implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			if (bundle != null) {
				DynamicPoint point = (DynamicPoint) bundle
						.getSerializable("points");
				if (point != null) {
					View view = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.infowindow, null);
					TextView addr = view.findViewById(R.id.addr);
					ImageView img = view.findViewById(R.id.imav);
					addr.setText(point.getAddress());
					PoomcApplication.mBitmapUtils.display(img,
							GlobalSet.APP_IMAGE_URL + point.getPhoto_url());
					LatLng ll = new LatLng(Double.parseDouble(point
							.getLatitude()), Double.parseDouble(point
							.getLongitude()));
					// 传点击弹出对话框的父view,点击后对话框显示的位置，点击位置距离图标的y轴偏移量
					InfoWindow window = new InfoWindow(view, ll, 0);
					baiduMap.showInfoWindow(window);// 显示对话框
				}
			}
			return false;
		}
	}
}

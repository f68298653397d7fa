/*
 * Lets the user pick an address and hands it back to the calling screen as a result. On start the
 * customer's store is fetched into the list, and a location client reports a fix every 5 s that
 * keeps cityName current. Typing two or more characters sends a keyword search within cityName.
 * The relocate button sets isLocation, so the next fix is reverse-geocoded into nearby points. All
 * three sources share one ListView, and whichever response lands last replaces its adapter.
 * Tapping any row returns address, longitude and latitude with result code 40.
 */
package com.nordano.fixcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nordano.bean.AddressInfo;
import com.nordano.bean.MenDianEntity;
import com.nordano.bean.PoiAddressEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.UserData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 重新定位界面
 * 
 *
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

	private EditText editText;
	private ListView mListView;
	private LocationClient locationClient;
	/**
	 * Registered on the LocationClient that location() creates. Each fix it receives refreshes
	 * cityName.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private boolean isFirst = false;// 是否首次定位
	private GeoCoder mSearch = null;// 搜索模块
	private LinearLayout button_back; // 退出
	private LinearLayout button_location;// 重新定位
	private String cityName;// 定位到的城市
	/**
	 * Set to the search box text each time a keyword response arrives. afterTextChanged sends no
	 * request while the text equals it, so the text that was showing when the last results came
	 * back is not searched again.
	 */
	private String qubie = "";
	/**
	 * Stays true from the relocate click until poi() runs, so each fix in between sends another
	 * reverse geocode.
	 */
	private boolean isLocation = false; // true为手动定位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initView, because location() there creates the GeoCoder, which needs the map
		// SDK set up.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_address);
		initView();
		getMenDian();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.address_backlayout);
		button_back.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.address_editText1);
		editText.addTextChangedListener(textWatcher);
		mListView = (ListView) findViewById(R.id.address_listView1);
		button_location = (LinearLayout) findViewById(R.id.address_btnLocation);
		button_location.setOnClickListener(this);
		location();
	}

	/**
	 * 定位SDK监听函数
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtil.e("定位SDK监听函数", "定位SDK监听函数");
			if (location == null) {
				return;
			} else {
				// Refreshed on every fix, not only the first. The keyword search URL always uses
				// the latest value.
				cityName = location.getCity();// 获取城市名称
				String cityid = location.getCityCode();// 获取城市id
				LogUtil.e("城市", "城市=" + cityName + "城市id" + cityid);
				// When isLocation is false, a fix only updates cityName and the list is left
				// alone.
				if (isLocation) {
					// 根据经纬度反查地址
					LatLng ll = new LatLng(location.getLatitude(), location
							.getLongitude());
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ll));
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 定位
	 */
	private void location() {
		// A relocate replaces the client and GeoCoder, so the old ones are stopped and released.
		if (locationClient != null) {
			locationClient.stop();
			mSearch.destroy();
		}
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Coordinates come back in this coordinate type, and the reverse geocode is given them as
		// they are.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A span of 5000 ms makes the client report repeatedly, so onReceiveLocation runs about
		// every 5 s until stop().
		option.setScanSpan(5000);
		// Address info is needed for getCity() and getCityCode() to be filled in the fixes.
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		locationClient.setLocOption(option);
		locationClient.start();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
	}

	/**
	 * 获取门店
	 */
	private void getMenDian() {
		// The response comes back on mHandler with what = 2 and is read as a single store object.
		String url = Configs.url + "CustomerUserServiceApp.svc/SelCustomerStore?Cu_ID="
				+ UserData.userId;
		NetThread.GetDataThread mThread = new NetThread.GetDataThread(mHandler, url, 2);
		mThread.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what matches the id given to each GetDataThread: 1 is the keyword search from the
			// text box, 2 is the customer's store.
			switch (msg.what) {
			case 1:
				try {
					qubie = editText.getText().toString();
					String data = (String) msg.obj;
					if (data != null && !data.equals("")) {
						JSONObject jsonObject = new JSONObject(data);
						// Every point needs name, cityName, address, district, type and location
						// with lng and lat. One missing key throws and drops the whole response,
						// and the list keeps its previous adapter.
						JSONArray jSONArray = jsonObject
								.getJSONArray("pointList");
						List<AddressInfo> addressData = new ArrayList<AddressInfo>();
						// An empty pointList leaves the current list as it is, so old rows stay
						// visible.
						if (jSONArray.length() > 0) {
							for (int i = 0; i < jSONArray.length(); i++) {
								JSONObject object = jSONArray.getJSONObject(i);
								String name = object.getString("name");
								String cityName = object.getString("cityName");
								String address = object.getString("address");
								String district = object.getString("district");
								String type = object.getString("type");
								JSONObject jLocation = object
										.getJSONObject("location");
								String lng = jLocation.getString("lng");
								String lat = jLocation.getString("lat");
								AddressInfo entity = new AddressInfo();
								entity.setName(name);
								entity.setCityName(cityName);
								entity.setAddress(address);
								entity.setDistrict(district);
								entity.setType(type);
								entity.setLongitude(lng);
								entity.setLatitude(lat);
								addressData.add(entity);
							}
							MyAdapter adapter = new MyAdapter(getApplication(),
									addressData);
							mListView.setAdapter(adapter);
						}
					}
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
					String data = (String) msg.obj;
					if (data != null && !data.equals("")) {
						LogUtil.e("门店数据", data);
						// The store reply is one object rather than an array, so this list always
						// has exactly one row.
						JSONObject object = new JSONObject(data);
						List<MenDianEntity> datas = new ArrayList<MenDianEntity>();
						String Cs_Name = object.getString("Cs_Name");
						String CS_Lng = object.getString("CS_Lng");
						String CS_Lat = object.getString("CS_Lat");
						MenDianEntity entity = new MenDianEntity();
						entity.setCs_Name(Cs_Name);
						entity.setCS_Lng(CS_Lng);
						entity.setCS_Lat(CS_Lat);
						datas.add(entity);
						MenDianAdapter adapter = new MenDianAdapter(
								getApplication(), datas);
						mListView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 检索文本框监听事件
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editText.setFocusable(true);
			String contentString = s.toString();
			// A request is sent only for changed text of at least two characters. For example "a"
			// sends nothing, while "ab" sends a query.
			if (contentString != null && !qubie.equals(contentString)) {
				if (contentString.length() >= 2) {
					try {
						// Asks for up to 15 points as JSON, with the keyword and city UTF-8
						// encoded. Several requests can be in flight at once, and the last one to
						// reach mHandler decides the list.
						String url = "http://api.map.baidu.com/telematics/v3/point?keyWord="
								+ URLEncoder
										.encode(s.toString(), "utf-8")
								+ "&output=json&number=15&cityName="
								+ URLEncoder.encode(cityName, "utf-8")
								+ "&ak=YOUR_BAIDU_AK";
						NetThread.GetDataThread mThread = new NetThread.GetDataThread(
								mHandler, url, 1);
						mThread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	// 根据经纬度查询地址
	private OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On a null or failed result, isLocation stays true, so the next fix tries the reverse
			// geocode again.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			} else {
				poi(result.getPoiList());
			}
		}
	};

	/**
	 * Turns reverse-geocode points into rows: the point name becomes the booking address, its
	 * street address the order address, and the coordinates are stored as strings.
	 */
	public void poi(List<PoiInfo> allAddressList) {
		List<PoiAddressEntity> poiList = new ArrayList<PoiAddressEntity>();
		for (int i = 0; i < allAddressList.size(); i++) {
			PoiAddressEntity entity = new PoiAddressEntity();
			entity.setOUA_BOOKINGLAT(String
					.valueOf(allAddressList.get(i).location.latitude));
			entity.setOUA_BOOKINGLONG(String
					.valueOf(allAddressList.get(i).location.longitude));
			entity.setOUA_BOOKINGADDRESS(allAddressList.get(i).name);
			entity.setOUA_ORDERADDRESS(allAddressList.get(i).address);
			poiList.add(entity);
		}
		LocationAdapter locationAdapter = new LocationAdapter(getApplication(),
				poiList);
		mListView.setAdapter(locationAdapter);
		// Cleared only here, so after one successful lookup the next fixes just update cityName.
		isLocation = false;
	}

	/**
	 * Rows for keyword search results. Each row shows city, district and name joined with no
	 * separator. For example, "A", "B" and "C" show as "ABC", and that same string is returned as
	 * the address.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context mContext;
		List<AddressInfo> list;

		public MyAdapter(Context context, List<AddressInfo> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.list = list;
		}

		public int getCount() {
			int count = 0;
			// Returns list.size(), and 0 for an empty list. The list must not be null.
			if (list.size() != 0) {
				count = list.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.location_list, null);
				holder = new ViewHolder();
				holder.bookingaddress = (TextView) convertView
						.findViewById(R.id.bookingaddress);
				holder.orderadderss = (TextView) convertView
						.findViewById(R.id.orderadderss);
				holder.orderadderss.setVisibility(View.VISIBLE);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.addressLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bookingaddress.setText(list.get(position).getCityName()
					+ list.get(position).getDistrict()
					+ list.get(position).getName());
			final String address = list.get(position).getCityName()
					+ list.get(position).getDistrict()
					+ list.get(position).getName();
			final String longitude = list.get(position).getLongitude();
			final String latitude = list.get(position).getLatitude();
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("address", address);
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitude", latitude);
					// All three adapters use result code 40 and the same extra keys, so the caller
					// gets the same shape whichever list was tapped.
					setResult(40, intent);
					finish();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView bookingaddress;
			TextView orderadderss;
			LinearLayout itemLayout;
		}
	}

	/**
	 * Single-row list for the customer's store. It shows only the store name and hides the second
	 * text line.
	 */
	class MenDianAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context mContext;
		List<MenDianEntity> list;

		public MenDianAdapter(Context context, List<MenDianEntity> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.list = list;
		}

		public int getCount() {
			int count = 0;
			if (list.size() != 0) {
				count = list.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.location_list, null);
				holder = new ViewHolder();
				holder.bookingaddress = (TextView) convertView
						.findViewById(R.id.bookingaddress);
				holder.orderadderss = (TextView) convertView
						.findViewById(R.id.orderadderss);
				holder.orderadderss.setVisibility(View.GONE);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.addressLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bookingaddress.setText(list.get(position).getCs_Name());
			// The store name doubles as the returned address, next to the store's own coordinates.
			final String address = list.get(position).getCs_Name();
			final String longitude = list.get(position).getCS_Lng();
			final String latitude = list.get(position).getCS_Lat();
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("address", address);
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitude", latitude);
					setResult(40, intent);
					finish();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView bookingaddress;
			TextView orderadderss;
			LinearLayout itemLayout;
		}
	}

	/**
	 * 定位地址adapter
	 * 
	 */
	class LocationAdapter extends BaseAdapter {
		/**
		 * Rows for reverse-geocode points. Each shows the point name above its street address.
		 */
		private LayoutInflater mInflater;
		Context mContext;
		List<PoiAddressEntity> list;

		public LocationAdapter(Context context, List<PoiAddressEntity> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.list = list;
		}

		public int getCount() {
			int count = 0;
			if (list.size() != 0) {
				count = list.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.location_list, null);
				holder = new ViewHolder();
				holder.bookingaddress = (TextView) convertView
						.findViewById(R.id.bookingaddress);
				holder.orderadderss = (TextView) convertView
						.findViewById(R.id.orderadderss);
				holder.orderadderss.setVisibility(View.VISIBLE);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.addressLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bookingaddress.setText(list.get(position)
					.getOUA_BOOKINGADDRESS());
			holder.orderadderss.setText(list.get(position).getOUA_ORDERADDRESS());
			// The returned address is the street address followed by the point name. For example,
			// "X Rd 1" and "Y" give "X Rd 1Y".
			final String address = list.get(position).getOUA_ORDERADDRESS()
					+ list.get(position).getOUA_BOOKINGADDRESS();
			final String longitude = list.get(position).getOUA_BOOKINGLONG();
			final String latitude = list.get(position).getOUA_BOOKINGLAT();
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("address", address);
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitude", latitude);
					setResult(40, intent);
					finish();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView bookingaddress;
			TextView orderadderss;
			LinearLayout itemLayout;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_backlayout:
			finish();
			break;
		case R.id.address_btnLocation: // 重新定位
			// Clearing the text fires afterTextChanged with an empty string, which is shorter than
			// two characters, so no search is sent.
			editText.setText("");
			isLocation = true;
			// Builds a new LocationClient and GeoCoder in place of the old ones. The reverse
			// geocode waits for the next fix.
			location(); // 定位
			break;

		default:
			break;
		}
	}

	/**
	 * Relies on location() having run from initView, so both locationClient and mSearch exist.
	 */
	@Override
	protected void onDestroy() {
		// Stops the periodic fixes of the client and releases the GeoCoder.
		locationClient.stop();
		mSearch.destroy();
		super.onDestroy();
	}
}

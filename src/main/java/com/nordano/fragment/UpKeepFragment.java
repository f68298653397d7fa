/*
 * Fetches one vehicle's upkeep records from a web service, nine rows at a time, and shows them in
 * a pull-to-refresh list with loading and no-data panels. onCreateView reads the car id and
 * requests the first page. getDataAction builds the query, starts a network thread tagged with a
 * message code (1 first load, 2 refresh, 3 load more) and records the next start offset in
 * hasLoadingLength. mHandler parses the reply's "Data" array with Gson into datas, rebuilds the
 * adapter and switches the panels. Tapping a row opens the order detail screen.
 */
package com.nordano.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.UpkeepAndMaintainEntity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.fixcar.OrderDetailActivity;
import com.nordano.fixcar.R;
import com.nordano.widget.ToastUtil;
import com.nordano.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpKeepFragment extends Fragment implements XListView.IXListViewListener {
	private View view;

	private XListView mListView;
	private MyAdapter adapter;
	private RelativeLayout loadingLayout;
	private RelativeLayout nodataLayout;

	private int carId;
	/**
	 * iDisplayStart and iDisplayLength only feed refresh and load-more requests; the first load
	 * passes 0 and 9 directly.
	 */
	private int iDisplayStart = 0;
	private int iDisplayLength = 9;
	private int hasLoadingLength = 0;

	private List<UpkeepAndMaintainEntity> datas = new ArrayList<UpkeepAndMaintainEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in the field, so widgets are looked up once even if
		// onCreateView runs again, while the data is fetched on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_upkeep, container, false);
			initWidget();
		}
		// Must run before the request, because the URL embeds carId; it is -1 when the arguments
		// lack "carID".
		getDataFromActivity();
		getDataAction(0, 9, 1);
		// The loading panel stays up until the handler receives the first reply.
		mListView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		nodataLayout.setVisibility(View.GONE);
		return view;
	}

	private void initWidget() {
		mListView = (XListView) view.findViewById(R.id.upkeepfragment_listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.upkeepfragment_loadingRelativeLayout);

		nodataLayout = (RelativeLayout) view
				.findViewById(R.id.upkeepfragment_noDataRelativeLayout);

	}

	private void getDataFromActivity() {
		carId = getArguments().getInt("carID", -1);
		Log.e("MaintencanceFragment", "carId=" + carId);

	}

	/**
	 * The what argument decides which handler case parses the reply.
	 */
	private void getDataAction(int start, int length, int what) {
		String url = Configs.url
				+ "OrderServiceApp.svc/GetUpkeepAndMaintainRecord?VehcId="
				+ carId + "&Type=" + 3 + "&iDisplayStart=" + start
				+ "&iDisplayLength=" + length;
		new NetThread.GetDataThread(mHandler, url, what).start();

		// The end of the last requested rows becomes the start offset of the next load-more
		// request. For example: the first load sends 0/9, then 9/9, then 18/9.
		hasLoadingLength = start + length;
	}

	/**
	 * The Handler is bound to the looper of the thread that creates the fragment, so parsing and
	 * view updates happen there, not on the network thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
		
			case 1:
				try {
					// 解析数据
					String request = (String) msg.obj;
					if (request != null && !request.equals("")) {
						LogUtil.e("保养记录数据", request);
						JSONObject jsonObject = new JSONObject(request);
						JSONArray data = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						datas.clear();
						// The whole list is replaced by the parsed page, so a first load always
						// starts from just these rows.
						datas = gson
								.fromJson(
										data.toString(),
										new TypeToken<List<UpkeepAndMaintainEntity>>() {
										}.getType());
						if (datas.size() > 0) {
							adapter = new MyAdapter(getActivity(), datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.GONE);
							// A full page of 9 suggests more rows may exist, so load more stays
							// enabled; for example, 5 rows means the last page was reached.
							if (datas.size() >= 9) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							mListView.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
						}
					} else {
						mListView.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						nodataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mListView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);
				}
				break;
	
			case 2:
				try {
					// 解析数据
					String request = (String) msg.obj;
					if (request != null && !request.equals("")) {
						LogUtil.e("保养记录刷新数据", request);
						JSONObject jsonObject = new JSONObject(request);
						JSONArray data = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						datas.clear();
						datas = gson
								.fromJson(
										data.toString(),
										new TypeToken<List<UpkeepAndMaintainEntity>>() {
										}.getType());
						if (datas.size() > 0) {
							adapter = new MyAdapter(getActivity(), datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.GONE);
							if (datas.size() >= 9) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
							// Stops the pull indicator and stamps the refresh time once the new
							// list is showing.
							onLoad();
						} else {
							// An empty refresh shows the no-data state, as the first load does; the
							// adapter is told its list was cleared.
							adapter.notifyDataSetChanged();
							mListView.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
							onLoad();
						}
		
					} else {
						// An empty or failed refresh keeps the current list and only stops the
						// indicator.
						onLoad();
					}
				} catch (Exception e) {
					onLoad();
					e.printStackTrace();
				}
				break;
	
			// 加载更多
			case 3:
				try {
					// 解析数据
					String request = (String) msg.obj;
					if (request != null && !request.equals("")) {
						LogUtil.e("保养记录记载更多数据", request);
						JSONObject jsonObject = new JSONObject(request);
						JSONArray data = jsonObject.getJSONArray("Data");
						// The server total decides when paging ends, unlike the first load and
						// refresh, which go by page size.
						int totalRecords = jsonObject.getJSONObject("PagerInfo")
								.getInt("TotalRecords");
						Gson gson = new Gson();
						List<UpkeepAndMaintainEntity> datas2 = gson
								.fromJson(
										data.toString(),
										new TypeToken<List<UpkeepAndMaintainEntity>>() {
										}.getType());
						if (datas2.size() > 0) {
							// New rows are appended to the shared list, and a fresh adapter is
							// built over it.
							datas.addAll(datas2);
							adapter = new MyAdapter(getActivity(), datas);
							mListView.setAdapter(adapter);
							// Scrolls to the first newly added row; for example, with 9 rows shown
							// and 9 added, position is 9.
							int position = datas.size() - datas2.size();
							mListView.setSelection(position);
							onLoad();
							// 判断是否加载完所有数据
							if (datas.size() >= totalRecords) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						} else {
							onLoad();
							// An empty page means nothing is left, so load more is disabled.
							mListView.setPullLoadEnable(false);
						}
					} else {
						onLoad();
					}
				} catch (Exception e) {
					onLoad();
					e.printStackTrace();
				}
				break;
	
			// Posted by StopLoadThread about one second after an offline refresh or load more, so
			// the pull indicators still stop.
			case 999:
				onLoad();
				break;
	
			default:
				break;
			}
	
		}

	};

	/**
	 * Reads rows straight from the list it is given, so rows appended to that list appear after a
	 * redraw.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<UpkeepAndMaintainEntity> mData;

		private Context mContext;

		public MyAdapter(Context context, List<UpkeepAndMaintainEntity> data) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size() != 0 ? mData.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps in another list and redraws the rows.
		 */
		public void setNotifyDataSetChanged(List<UpkeepAndMaintainEntity> data) {
			mData = data;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_maintenancellist,
						null);
				viewHolder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.item_layout);
				viewHolder.carPlate = (TextView) convertView
						.findViewById(R.id.item_carPlate);
				viewHolder.timeString = (TextView) convertView
						.findViewById(R.id.item_timeString);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.item_time);
				viewHolder.milesString = (TextView) convertView
						.findViewById(R.id.item_milesString);
				viewHolder.miles = (TextView) convertView
						.findViewById(R.id.item_miles);
				viewHolder.amountString = (TextView) convertView
						.findViewById(R.id.item_amountString);
				viewHolder.amount = (TextView) convertView
						.findViewById(R.id.item_amount);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			UpkeepAndMaintainEntity data = mData.get(position);
			// Captured as finals so the click listener for this row keeps this row's values after
			// the holder is reused.
			final int orderStatue = data.getOrderState();
			final int orderId = data.getOrderId();
			String carPlate = data.getCustomerVehcNo();
			String weixiuTimeString = data.getOrdertimeStr();
			float orderTotalFee = data.getOrderTotalFee();
			float vehcMileage = data.getVehcMileage();

			viewHolder.carPlate.setText(carPlate);
			viewHolder.timeString.setText("保养时间");
			viewHolder.time.setText(weixiuTimeString);
			viewHolder.milesString.setText("保养里程");
			// Mileage and fee are floats, so they print with a decimal part, for example
			// "12000.0公里".
			viewHolder.miles.setText(vehcMileage + "公里");
			viewHolder.amountString.setText("保养总费用");
			viewHolder.amount.setText(orderTotalFee + "元");

			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OrderDetailActivity.class);
					intent.putExtra("orderid", orderId);
					// Order states 8 and 13 open the detail screen with type 2, every other state
					// with type 1.
					if (orderStatue == 8 || orderStatue == 13) {
						intent.putExtra("type", 2);
					} else {
						intent.putExtra("type", 1);
					}
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches the row's views to avoid repeated lookups when rows are recycled.
	 */
	private class ViewHolder {
		LinearLayout itemLayout;
		TextView carPlate;
		TextView timeString;
		TextView time;
		TextView milesString;
		TextView miles;
		TextView amountString;
		TextView amount;

	}

	/**
	 * Ends whichever pull gesture is active and shows the current time as the last refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	@Override
	public void onRefresh() {

		try {
			if (NetWork.isNetStatue(getActivity())) {
				iDisplayStart = 0;
				iDisplayLength = 9;
				// getDataAction sets hasLoadingLength to 9 right after this reset, so the next
				// load more starts at offset 9.
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
			} else {
				ToastUtil.showL(getActivity(), "请先连接网络！", true);
				// Without a request there is no reply to stop the indicator, so a delayed message
				// does it instead.
				new StopLoadThread().start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new StopLoadThread().start();
		}
	}

	@Override
	public void onLoadMore() {

		try {
			if (NetWork.isNetStatue(getActivity())) {
				// Asks for one more page of 9. The start offset comes from hasLoadingLength, not
				// from iDisplayStart.
				getDataAction(hasLoadingLength, iDisplayLength, 3);
			} else {
				ToastUtil.showL(getActivity(), "请先连接网络！", true);
				new StopLoadThread().start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new StopLoadThread().start();
		}
	}

	/**
	 * Sleeps one second off the main thread and then posts code 999; if interrupted during the
	 * sleep, no message is sent.
	 */
	private class StopLoadThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				Message message = new Message();
				message.what = 999;
				mHandler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

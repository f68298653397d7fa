/*
 * Shows the current orders for UserData.userId in a paged pull-to-refresh list, fetched from the
 * GetUserOrder service. Each fetch runs on a NetThread.GetDataThread and posts its reply to
 * mHandler. The message type tells the handler whether to replace the list (first page, new
 * search, refresh) or append to it (load more). The host OrderManageActivity starts searches
 * through the orderSearch callback, and the filters it sets are kept in fields so later refresh
 * and load-more requests repeat them. Each row binds one OrderEntity and wires buttons that open
 * the cancel, detail, maintenance and progress screens.
 */
package com.nordano.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.OrderEntity;
import com.nordano.common.Configs;
import com.nordano.common.GetSystem;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.common.UserData;
import com.nordano.fixcar.CancleOrderActivity;
import com.nordano.fixcar.MainActivity;
import com.nordano.fixcar.MaintenanceListActivity;
import com.nordano.fixcar.OrderDetailActivity;
import com.nordano.fixcar.OrderManageActivity;
import com.nordano.fixcar.OrderProgressActivity;
import com.nordano.fixcar.R;
import com.nordano.interfaces.OrderSearch;
import com.nordano.widget.ToastUtil;
import com.nordano.widget.XListView;
import com.nordano.widget.XListView.IXListViewListener;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on the booking button and for the XListView's refresh and load-more gestures.
 */
public class CurrentOrderFragment extends Fragment implements OnClickListener,
		IXListViewListener {
	/**
	 * Inflated once and kept, so later onCreateView calls reuse the same tree and its widgets
	 * instead of inflating and binding again.
	 */
	private View view;
	private XListView mListView;
	private MyAdapter adapter;
	private RelativeLayout loadingLayout;
	private RelativeLayout nodataLayout;
	private TextView button_order;// 去预约

	private int iDisplayStart = 0;// 索引从0开始
	private int iDisplayLength = 9;// 每页显示几条
	private int hasLoadingLength = 0;// 已加载的数据个数
	/**
	 * Filters from the last search: the times are already URL-encoded and the plate is raw, and an
	 * empty string means no filter. Refresh and load more pass them back unchanged.
	 */
	private String startTimeString = "";
	private String endTimeString = "";
	private String spliteString = "";

	/**
	 * Rows behind the current adapter. First-page and refresh replies replace this with a newly
	 * parsed list, and load-more replies append to it.
	 */
	private List<OrderEntity> datas = new ArrayList<OrderEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_currentorder, container,
					false);
			initView();
		}
		((OrderManageActivity) getActivity()).setOrderSearch(orderSearch);
		LogUtil.e("CurrentOrderFragment", "onCreateView");
		// The first page has no filters, and those stored by an earlier search are cleared, so
		// refresh and load more ask for the same list. The loading layout stays visible until the
		// type 1 reply arrives.
		startTimeString = endTimeString = spliteString = "";
		getSearchDataAction(0, 9, "", "", "", 1);
		mListView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		nodataLayout.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Called by the host with new search terms. It resets paging, stores the filters and requests
	 * the first page as type 1, so the reply replaces the whole list.
	 */
	private OrderSearch orderSearch = new OrderSearch() {
		public void searchOrder(String splite, String startTime, String endTime) {
			LogUtil.e("当前订单", "searchOrder回调");
			try {
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				// A non-empty time gets ":00" appended and is URL-encoded as UTF-8, and an empty
				// one stays empty. The plate is stored raw because getSearchDataAction encodes it
				// with Uri.encode.
				if (!TextUtils.isEmpty(startTime)) {
					startTimeString = URLEncoder.encode(
							startTime + ":00", "UTF-8");
				} else {
					startTimeString = "";
				}
				if (!TextUtils.isEmpty(endTime)) {
					endTimeString = URLEncoder.encode(endTime + ":00",
							"UTF-8");
				} else {
					endTimeString = "";
				}
				spliteString = splite;
				getSearchDataAction(0, 9, startTimeString,
						endTimeString, spliteString, 1);
				mListView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				nodataLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void initView() {
		mListView = (XListView) view.findViewById(R.id.currentorder_listview);
		// Load more starts enabled, and each reply then turns it on or off by page size or by the
		// server's total.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.currentOrderfragment_loadingRelativeLayout);
		nodataLayout = (RelativeLayout) view
				.findViewById(R.id.currentOrderfragment_noDataRelativeLayout);
		// 去预约
		button_order = (TextView) view
				.findViewById(R.id.currentOrderfragment_btnorder);
		button_order.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 获取全部数据
	 */
	private void getDataAction(int iDisplayStart, int iDisplayLength, int type) {
		// Builds the same request as getSearchDataAction but without filter parameters, and
		// records the end of the requested rows in the same way.
		String serviceAddress = Configs.url
				+ "OrderServiceApp.svc/"
				+ "GetUserOrder?CU_ID=" + UserData.userId + "&iDisplayStart="
				+ iDisplayStart + "&iDisplayLength=" + iDisplayLength;
		NetThread.GetDataThread getDataTask = new NetThread.GetDataThread(
				mHandler, serviceAddress, type);
		getDataTask.start();
		hasLoadingLength = iDisplayStart + iDisplayLength;
	}

	/**
	 * 根据查询条件获取数据
	 */
	private void getSearchDataAction(int iDisplayStart, int iDisplayLength,
			String startTime, String endTime, String vehcNo, int type) {
		// The times come encoded and the plate is encoded here; empty filters are sent as empty
		// values.
		String serviceAddress = Configs.url
				+ "OrderServiceApp.svc/"
				+ "GetUserOrder?CU_ID=" + UserData.userId + "&iDisplayStart="
				+ iDisplayStart + "&iDisplayLength=" + iDisplayLength
				+ "&startTime=" + startTime + "&endTime=" + endTime
				+ "&vehcNo=" + Uri.encode(vehcNo);
		NetThread.GetDataThread getDataTask = new NetThread.GetDataThread(
				mHandler, serviceAddress, type);
		getDataTask.start();
		// Stores the end of the requested rows, not the number of rows received. onLoadMore uses
		// this as the next start offset.
		hasLoadingLength = iDisplayStart + iDisplayLength;
	}

	/**
	 * 获取数据的回调
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what echoes the type passed to GetDataThread: 1 for the first page or a new
			// search, 2 for refresh, 3 for load more, and 999 to stop the indicators.
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						LogUtil.e("当前订单数据", result);
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						datas.clear();
						datas = gson.fromJson(jsonArray.toString(),
								new TypeToken<List<OrderEntity>>() {
								}.getType());
						// 根据请求到的数据展示界面
						if (datas.size() > 0) {
							// A new adapter is built over the parsed list for every reply rather
							// than handing the list to the old adapter.
							adapter = new MyAdapter(getActivity(), datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.GONE);
							// 判断是否可以加载更多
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
						// 数据为空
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

			case 2:// 刷新
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						LogUtil.e("当前刷新数据", result);
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						datas.clear();
						datas = gson.fromJson(jsonArray.toString(),
								new TypeToken<List<OrderEntity>>() {
								}.getType());
						// Refresh handles an empty list the same way as the first load, but it
						// also has to end the pull-down indicator.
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
							// onLoad runs on every path of this case, failures included, so the
							// refresh header never stays spinning after a reply.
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
						onLoad();
					}
				} catch (Exception e) {
					onLoad();
					e.printStackTrace();
				}
				break;
			case 3:// 加载更多
				try {
					String result = (String) msg.obj;
					if (result != null && !result.equals("")) {
						LogUtil.e("当前记载更多数据", result);
						JSONObject json = new JSONObject(result);
						JSONArray jsonArray = json.getJSONArray("Data");
						// PagerInfo with TotalRecords must be present. Without it the JSON call
						// throws, and the catch only stops the indicators, leaving the list as it
						// was.
						JSONObject pagerInfoJson = json.getJSONObject("PagerInfo");
						int totalRecords = pagerInfoJson.getInt("TotalRecords");
						Gson gson = new Gson();
						List<OrderEntity> datasMore = gson.fromJson(jsonArray.toString(),
								new TypeToken<List<OrderEntity>>() {
								}.getType());
						if (datasMore.size() > 0) {
							datas.addAll(datasMore);
							adapter = new MyAdapter(getActivity(), datas);
							mListView.setAdapter(adapter);
							// Index of the first appended row. With 9 rows shown and 9 new ones,
							// 18 minus 9 gives 9, so after the adapter swap the list lands at the
							// start of the new page.
							int position = datas.size() - datasMore.size();
							mListView.setSelection(position);
							onLoad();
							// 判断是否可以加载更多
							if (datas.size() >= totalRecords) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						} else {
							// An empty page means the end was reached, so load more is turned off
							// while the existing rows stay.
							onLoad();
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
			// Sent by StopLoadThread when no request was made, only to stop whichever indicator is
			// running.
			case 999:
				onLoad();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 停止下拉刷新和加载更多
	 */
	private void onLoad() {
		// Stops both the refresh and the load-more indicator, whichever was started, and stamps
		// the header with the current time.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}

	@Override
	public void onRefresh() {
		try {
			// Offline, no request is sent. The toast explains why, and StopLoadThread stops the
			// indicator about a second later through the 999 message.
			if (NetWork.isNetStatue(getActivity())) {
				// Refresh restarts at offset 0 with the stored filters. hasLoadingLength becomes 9
				// again as soon as the request is sent.
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				getSearchDataAction(iDisplayStart, iDisplayLength,
						startTimeString, endTimeString, spliteString, 2);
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
	 * Sleeps one second off the main thread and then posts 999, so onLoad touches the list only
	 * from the handler. An interrupt skips the message.
	 */
	private class StopLoadThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				Message msg = new Message();
				msg.what = 999;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onLoadMore() {
		try {
			// The same offline handling as onRefresh applies, so the load-more footer is released
			// after a second.
			if (NetWork.isNetStatue(getActivity())) {
				// The next page of 9 starts where the last request ended: the first page asks for 0
				// and 9, the next for 9 and 9, then 18 and 9.
				getSearchDataAction(hasLoadingLength, iDisplayLength,
						startTimeString, endTimeString, spliteString, 3);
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
	 * Turns an OrderEntity list into item_currentorder rows. It keeps the reference it is given,
	 * so rows reflect that list's contents at bind time.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<OrderEntity> mList;

		public MyAdapter(Context context, List<OrderEntity> list) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size() != 0 ? mList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public void setNotifyDataSetChanged(List<OrderEntity> list) {
			this.mList = list;
			super.notifyDataSetChanged();
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is passed in, and a recycled row
			// carries its holder in its tag.
			if (arg1 == null) {
				arg1 = mInflater.inflate(R.layout.item_currentorder, null);
				holder = new ViewHolder();
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}

			// 整个布局
			holder.parentView = (LinearLayout) arg1
					.findViewById(R.id.item_currentorder_layout);
			// 订单状态：新订单、完成等
			holder.orderStatue = (TextView) arg1
					.findViewById(R.id.item_currentorder_orderstatue);
			// 订单编号
			holder.orderCode = (TextView) arg1
					.findViewById(R.id.item_currentorder_orderCode);
			// 订单类型
			holder.orderType = (TextView) arg1
					.findViewById(R.id.item_currentorder_orderType);
			// 车牌号
			holder.carPlate = (TextView) arg1
					.findViewById(R.id.item_currentorder_orderPlate);
			// 预约时间
			holder.orderTime = (TextView) arg1
					.findViewById(R.id.item_currentorder_yuyuetime);
			// 预约地址
			holder.orderAddress = (TextView) arg1
					.findViewById(R.id.item_currentorder_yuyueaddress);
			// 需求
			holder.orderDemand = (TextView) arg1
					.findViewById(R.id.item_currentorder_orderdemand);
			// 需求详情：根据不同的需求显示不同的标题
			holder.orderDemandInfo = (TextView) arg1
					.findViewById(R.id.item_currentorder_orderdemandinfo);
			// 取消按钮：根据订单状态显示或隐藏
			holder.button_cancel = (TextView) arg1
					.findViewById(R.id.item_currentorder_btncancel);
			// 上次保养时间
			holder.lastBaoYangTime = (TextView) arg1
					.findViewById(R.id.item_currentorder_lastBaoyangTime);
			// 上次维修时间
			holder.lastWeihuTime = (TextView) arg1
					.findViewById(R.id.item_currentorder_lastWeixiuTime);
			// 车辆养护
			holder.btnMaintenance = (TextView) arg1
					.findViewById(R.id.item_maintenance);
			// 查看进度
			holder.btnProgress = (TextView) arg1
					.findViewById(R.id.item_progress);
			// entity, statueStr, id, arriveTime and carID are final because the click listeners
			// created below capture them for this row.
			final OrderEntity entity = mList.get(arg0);
			final String statueStr = entity.getOrderstatusText();
			// 设置订单状态字段颜色
			holder.orderStatue.setTextColor(Color.rgb(27, 157, 255));
			holder.orderStatue.setText(statueStr);
			// 订单编号
			holder.orderCode.setText(entity.getOrdernum());
			// 订单类型
			holder.orderType.setText(entity.getOrdertype());
			// 预约时间
			holder.orderTime.setText(entity.getReservationTime());
			// 预约地址
			holder.orderAddress.setText(entity.getOrderAddress());
			// 车牌号
			holder.carPlate.setText(entity.getCarNum());
			// 上次保养时间
			holder.lastBaoYangTime.setText(entity.getO_LastUpkeepTime());
			// 上次维修时间
			holder.lastWeihuTime.setText(entity.getO_LastMaintainTime());
			int statue = entity.getOrderstatus();
			// 订单状态为0、1、2、3时显示取消按钮，其他状态隐藏该按钮
			if (statue == 0 || statue == 1 || statue == 2 || statue == 3) {
				holder.button_cancel.setVisibility(View.VISIBLE);
			} else {
				holder.button_cancel.setVisibility(View.GONE);
			}
			// 订单需求：1事故、2故障、3保养、4救援
			switch (entity.getOrder_type()) {
			case 1:
				holder.orderDemand.setText("事故描述");
				break;
			case 2:
				holder.orderDemand.setText("故障描述");
				break;
			case 3:
				holder.orderDemand.setText("保养描述");
				break;
			case 4:
				holder.orderDemand.setText("救援描述");
				break;
			default:
				break;
			}
			// 需求描述
			holder.orderDemandInfo.setText(entity.getOrderText());
			// 订单id，传给下个界面查看详情
			final int id = entity.getOrderId();
			// 司机到达时间，用于判断取消订单时是否需要弹框提示
			final String arriveTime = entity.getVmtArriveTime();
			holder.button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// A new order goes straight to the cancel screen. Other orders are checked
						// against the driver arrival time, and with no arrival time the click does
						// nothing.
						if (statueStr.equals("新订单")) {
							Intent intent = new Intent();
							intent.putExtra("orderID", id);
							intent.setClass(getActivity(),
									CancleOrderActivity.class);
							startActivity(intent);
						} else {
							if (arriveTime != null && !arriveTime.equals("")) {
								// Only the text before "--" is used, with ":00:00" appended so it
								// parses as yyyy-MM-dd HH:mm:ss. The first part must therefore
								// hold the date and the hour.
								String[] arrayStrings = arriveTime.split("--");
								String arriveTimeStr = arrayStrings[0] + ":00:00";
								LogUtil.e("司机到达时间",
										"arriveTimeStr=" + arriveTimeStr);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date arriveTimeDate = sdf.parse(arriveTimeStr);
								Date yuyueTimeData = new Date();
								long currenttime = arriveTimeDate.getTime();
								long yuyueTime = yuyueTimeData.getTime();
								// Absolute gap to now in whole minutes, so past and future arrival
								// times count alike. For example, 100 minutes shows the dialog,
								// while 60, 90, 120 or 130 minutes open the cancel screen.
								long diff = Math.abs(currenttime - yuyueTime);
								long timesDiff = diff / 1000 / 60;
								// 大于1.5小时，小于2小时就弹出对话框
								if (timesDiff > 90 && timesDiff < 120) {
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											mContext);
									dialog.setTitle("温馨提示")
											.setMessage(R.string.rengongService)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															// Opens the dialer prefilled with the number from
															// R.string.phone. ACTION_DIAL lets the user place
															// the call rather than calling directly.
															Uri uri = Uri
																	.parse("tel:"
																			+ getActivity()
																					.getResources()
																					.getString(
																							R.string.phone));
															Intent intent = new Intent(
																	Intent.ACTION_DIAL,
																	uri);
															startActivity(intent);
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
														}
													});
									dialog.create().show();
								} else {
									Intent intent = new Intent();
									intent.putExtra("orderID", id);
									intent.setClass(getActivity(),
											CancleOrderActivity.class);
									startActivity(intent);
								}
							}
						}
					} catch (Exception e) {
						// A parse failure of the arrival time, or a first part that does not match
						// the pattern, ends here, so the click has no visible effect.
						e.printStackTrace();
					}
				}
			});
			holder.parentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到详情
					Intent intent = new Intent();
					intent.setClass(getActivity(), OrderDetailActivity.class);
					intent.putExtra("orderid", id);
					intent.putExtra("type", 1);
					// Started through the activity with request code 11, so the result is
					// delivered to the activity's onActivityResult and not to this fragment.
					getActivity().startActivityForResult(intent, 11);
				}
			});
			final int carID = entity.getCvid();
			holder.btnMaintenance.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到保养
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							MaintenanceListActivity.class);
					// The maintenance list is keyed by the vehicle id from getCvid, not by the
					// order id.
					intent.putExtra("carID", carID);
					startActivity(intent);
				}
			});
			holder.btnProgress.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到进度
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							OrderProgressActivity.class);
					intent.putExtra("orderid", id);
					// The progress screen receives both the order id and the numeric demand type
					// that chose this row's description label.
					intent.putExtra("orderType", entity.getOrder_type());
					startActivity(intent);
				}
			});
			return arg1;
		}
	}

	/**
	 * Kept in each row's tag so a recycled row can be rebound through the same holder object.
	 */
	private class ViewHolder {
		LinearLayout parentView;
		TextView orderStatue;
		TextView orderCode;
		TextView orderType;
		TextView orderTime;
		TextView orderAddress;
		TextView carPlate;
		TextView orderDemand;
		TextView orderDemandInfo;
		TextView button_cancel;
		TextView lastBaoYangTime;
		TextView lastWeihuTime;
		TextView btnMaintenance;
		TextView btnProgress;
	}

	@Override
	public void onClick(View arg0) {
		// Only the booking button is handled, and it opens MainActivity. Clicks from any other
		// view id are ignored.
		switch (arg0.getId()) {
		case R.id.currentOrderfragment_btnorder:
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}

/*
 * Shows the signed-in user's history orders in a paged, pull-to-refresh list, and reloads that
 * list when the host activity passes new search filters. Each request runs on a NetThread with a
 * message code. mHandler parses the JSON reply on the main thread: code 1 is the first load, 2 is
 * a refresh, 3 is load more, and 999 only stops the pull indicators. The filter strings and the
 * paging offset are shared fields, so refresh and load more reuse whatever the last search stored.
 * The adapter binds each OrderEntity to a card whose buttons open the detail, evaluation,
 * maintenance and progress screens.
 */
package com.nordano.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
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
import com.nordano.fixcar.EvaluationActivity;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryOrderFragment extends Fragment implements OnClickListener, IXListViewListener{
	private XListView mListView;
	private MyAdapter adapter;
	private View view;
	private RelativeLayout loadingLayout,nodataLayout;
	
	private int iDisplayStart = 0;
	/**
	 * Page size. The handler's ">= 9" checks on the first load and on refresh assume this value.
	 */
	private int iDisplayLength = 9;
	/**
	 * Offset for the next load-more request. Each request sets it to start + length as soon as it
	 * is sent, before any reply arrives. For example, the first request (0, 9) sets it to 9, and a
	 * later load more asks from 9 and moves it to 18.
	 */
	private int hasLoadingLength = 0;
	/**
	 * Time filters from the last search, already URL-encoded. An empty string means that filter is
	 * not applied.
	 */
	private String startTimeString = "";
	private String endTimeString = "";
	/**
	 * Vehicle number from the last search, kept raw and encoded only when the URL is built.
	 */
	private String spliteString = "";
	
	/**
	 * Rows on screen. The first load and a refresh replace this list; load more appends to it.
	 */
	private List<OrderEntity> datas = new ArrayList<OrderEntity>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so the layout is inflated and bound
		// only once and later calls reuse it.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_historyorder, container, false);
			initView();
		}
		((OrderManageActivity)getActivity()).setOrderSearch(orderSearch);
		LogUtil.e("HistoryOrderFragment", "onCreateView");
		// The first request carries no filters, and those stored by an earlier search are cleared,
		// so refresh and load more ask for the same list.
		startTimeString = endTimeString = spliteString = "";
		getSearchDataAction(0, 9, "", "", "", 1);
		
		// The loading layout stays visible until handler case 1 swaps in the list or the no-data
		// layout.
		mListView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		nodataLayout.setVisibility(View.GONE);
		return view;
	}
	private void initView(){
		mListView = (XListView) view.findViewById(R.id.historyfragment_listview);
		// Starts enabled; the handler turns pull-load off when a page comes back short.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		loadingLayout = (RelativeLayout)view.findViewById(R.id.historyfragment_loadingRelativeLayout);
		nodataLayout = (RelativeLayout)view.findViewById(R.id.historyfragment_noDataRelativeLayout);	
	}

	@Override
	public void onClick(View v) {
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		private List<OrderEntity> mList;
		public MyAdapter(Context context,List<OrderEntity> list){
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.mList = list;
		}
		@Override
		public int getCount() {
			return mList.size()!=0?mList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Swaps the backing list and then redraws. The handler does not use this; it builds a new
		 * adapter instead.
		 */
		public void setNotifyDataSetChanged(List<OrderEntity> list) {
			this.mList = list;
			super.notifyDataSetChanged();
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh view gets a new holder stored as its tag, and a recycled view returns that
			// holder. The lookups below still run on every bind.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_currentorder, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.parentView = (LinearLayout)convertView.findViewById(R.id.item_currentorder_layout);
			holder.orderStatue = (TextView)convertView.findViewById(R.id.item_currentorder_orderstatue);
			holder.orderCode = (TextView)convertView.findViewById(R.id.item_currentorder_orderCode);
			holder.orderType = (TextView)convertView.findViewById(R.id.item_currentorder_orderType);
			holder.carPlate = (TextView)convertView.findViewById(R.id.item_currentorder_orderPlate);
			holder.orderTime = (TextView)convertView.findViewById(R.id.item_currentorder_yuyuetime);
			holder.orderAddress = (TextView)convertView.findViewById(R.id.item_currentorder_yuyueaddress);
			holder.orderDemand = (TextView)convertView.findViewById(R.id.item_currentorder_orderdemand);
			holder.orderDemandInfo = (TextView)convertView.findViewById(R.id.item_currentorder_orderdemandinfo);
			holder.button_cancel = (TextView)convertView.findViewById(R.id.item_currentorder_btncancel);
			holder.lastBaoYangTime = (TextView)convertView.findViewById(R.id.item_currentorder_lastBaoyangTime);
			holder.lastWeihuTime = (TextView)convertView.findViewById(R.id.item_currentorder_lastWeixiuTime);
			holder.btnMaintenance = (TextView)convertView.findViewById(R.id.item_maintenance);
			holder.btnProgress = (TextView)convertView.findViewById(R.id.item_progress);
			final OrderEntity entity = mList.get(position);
			final boolean is_evaluate = entity.isIs_evaluate();
			// The evaluate button is shown only when the status text contains 完成. Its label and
			// colour below come from is_evaluate even while it is hidden.
			if(
					entity.getOrderstatusText().contains("完成"))  {
				holder.button_cancel.setVisibility(View.VISIBLE);
			}else{
				holder.button_cancel.setVisibility(View.GONE);
			}
			if(!is_evaluate){
				holder.button_cancel.setTextColor(Color.rgb(51, 51, 51));
				holder.button_cancel.setText("待评价");
			}else{
				holder.button_cancel.setTextColor(Color.rgb(194, 194, 194));
				holder.button_cancel.setText("已评价");
			}
			holder.orderStatue.setText(entity.getOrderstatusText());
			// Green for a completed status, grey for any other.
			if(entity.getOrderstatusText().contains("完成")){
				holder.orderStatue.setTextColor(Color.rgb(53, 176, 90));
			}else{
				holder.orderStatue.setTextColor(Color.rgb(194, 194, 194));
			}
			holder.orderCode.setText(entity.getOrdernum());
			holder.orderType.setText(entity.getOrdertype());
			holder.orderTime.setText(entity.getReservationTime());
			holder.orderAddress.setText(entity.getOrderAddress());
			holder.orderDemandInfo.setText(entity.getOrderText());
			holder.carPlate.setText(entity.getCarNum());
			holder.lastBaoYangTime.setText(entity.getO_LastUpkeepTime());
			holder.lastWeihuTime.setText(entity.getO_LastMaintainTime());
			// order_type 1 to 4 picks the description heading. Any other value sets nothing, so
			// the view keeps whatever text it last held.
			switch(entity.getOrder_type()){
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
			}
			final int id = entity.getOrderId();
			holder.parentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), OrderDetailActivity.class);
					intent.putExtra("orderid", id);
					intent.putExtra("type", 2);
					// Started through the host activity, so the result for request code 22 goes to
					// the activity's onActivityResult, not to this fragment's.
					getActivity().startActivityForResult(intent, 22);
				}
			});
			holder.button_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click on an already evaluated order does nothing.
					if(!is_evaluate){
					Intent intent = new Intent();
					intent.setClass(getActivity(), EvaluationActivity.class);
					intent.putExtra("orderid", id);
					startActivity(intent);
					}
				}
			});
			final int carID = entity.getCvid();
			holder.btnMaintenance.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), MaintenanceListActivity.class);
					intent.putExtra("carID", carID);
					startActivity(intent);
				}
			});
			holder.btnProgress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), OrderProgressActivity.class);
					intent.putExtra("orderid", id);
					intent.putExtra("orderType", entity.getOrder_type());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		LinearLayout parentView;
		TextView orderStatue;
		TextView orderCode;
		TextView orderType;
		TextView carPlate;
		TextView orderTime;
		TextView orderAddress;
		TextView orderDemand;
		TextView orderDemandInfo;
		TextView lastBaoYangTime;
		TextView lastWeihuTime;
		TextView button_cancel;
		TextView btnProgress;
		TextView btnMaintenance;
	}

	/**
	 * Called by the host activity with new filters. It resets paging, stores the filters for later
	 * refresh and load-more calls, and sends a code-1 request, so the reply takes the first-load
	 * path.
	 */
	private OrderSearch orderSearch = new OrderSearch() {
		
		@Override
		public void searchOrder(String splite, String startTime, String endTime) {
			LogUtil.e("历史订单", "searchOrder回调");
			try {
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				if(!TextUtils.isEmpty(startTime)){
					// Appends seconds before encoding. For example, "08:30" becomes "08:30:00",
					// and URLEncoder turns each colon into %3A and any space into +.
					startTimeString = URLEncoder.encode(startTime+":00","UTF-8");
				}else{
					startTimeString = "";
				}
				if(!TextUtils.isEmpty(endTime)){
					endTimeString = URLEncoder.encode(endTime+":00", "UTF-8");
				}else{
					endTimeString = "";
				}
				spliteString = splite;
				getSearchDataAction(0, 9, startTimeString, endTimeString, spliteString, 1);
				mListView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				nodataLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Built with the default constructor, so it uses the looper of the thread that creates the
	 * fragment. Parsing and every view change below run on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1://初次获取数据
				try {
					String results = (String)msg.obj;
					// A null or empty reply and any parse error all end in the no-data layout.
					if(results!=null&&!results.equals("")){
						LogUtil.e("历史订单数据", results);
						JSONObject object = new JSONObject(results);
						JSONArray arr = object.getJSONArray("Data");
						Gson gson = new Gson();
						datas.clear();
						// Gson builds a new list from the "Data" array. The clear() above empties
						// the previous list, which is still the one the old adapter holds.
						datas = gson.fromJson(arr.toString(), new TypeToken<List<OrderEntity>>(){}.getType());
						if(datas.size()>0){
							adapter = new MyAdapter(getActivity(), datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.GONE);
							// A full page of 9 suggests more rows may exist, so pull-load stays
							// on. For example, 5 rows turn it off.
							if(datas.size()>=9){
								mListView.setPullLoadEnable(true);
							}else{
								mListView.setPullLoadEnable(false);
							}
						}else{
							mListView.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
						}
					}else{
						mListView.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						nodataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					mListView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
					break;
				case 2://刷新获取数据
					try {
						String results = (String)msg.obj;
						// Unlike the first load, a failed refresh keeps the rows already shown; an
						// empty one shows the no-data state. Every path ends the pull indicator.
						if(results!=null&&!results.equals("")){
							LogUtil.e("历史刷新数据", results);
							JSONObject object = new JSONObject(results);
							JSONArray arr = object.getJSONArray("Data");
							Gson gson = new Gson();
							datas.clear();
							datas = gson.fromJson(arr.toString(), new TypeToken<List<OrderEntity>>(){}.getType());
							if(datas.size()>0){
								adapter = new MyAdapter(getActivity(), datas);
								mListView.setAdapter(adapter);
								mListView.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
								nodataLayout.setVisibility(View.GONE);
								if(datas.size()>=9){
									mListView.setPullLoadEnable(true);
								}else{
									mListView.setPullLoadEnable(false);
								}
							}else{
								adapter.notifyDataSetChanged();
								mListView.setVisibility(View.GONE);
								nodataLayout.setVisibility(View.VISIBLE);
							}
							// Ends the pull-to-refresh indicator after both the filled and the
							// empty result.
							onLoad();
						}else{
							onLoad();
						}
					} catch (Exception e) {
						onLoad();
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						String results = (String)msg.obj;
						if(results!=null&&!results.equals("")){
							LogUtil.e("历史记载更多数据", results);
							JSONObject object = new JSONObject(results);
							JSONArray arr = object.getJSONArray("Data");
							// PagerInfo.TotalRecords decides whether another page remains.
							JSONObject sunObject = object.getJSONObject("PagerInfo");
							int totalRecord = sunObject.getInt("TotalRecords");
							Gson gson = new Gson();
							List<OrderEntity> nextList = gson.fromJson(arr.toString(), new TypeToken<List<OrderEntity>>(){}.getType());
							if(nextList.size()>0){
								datas.addAll(nextList);
								// A new adapter is set on the grown list. setSelection below then
								// scrolls back to where the new rows begin.
								adapter = new MyAdapter(getActivity(), datas);
								mListView.setAdapter(adapter);
								// Index of the first appended row. For example, 9 rows already
								// shown plus 9 new gives 18 - 9 = 9.
								int lastIndex = datas.size()-nextList.size();
								mListView.setSelection(lastIndex);
								onLoad();
								// For example, 18 rows against 20 total keeps load more on, and 20
								// turns it off.
								if(datas.size()<totalRecord){
									mListView.setPullLoadEnable(true);
								}else{
									mListView.setPullLoadEnable(false);
								}
							}else{
								onLoad();
								// An empty page means nothing more is expected, so further
								// load-more is turned off.
								mListView.setPullLoadEnable(false);
							}
						}else{
							onLoad();
						}
					} catch (Exception e) {
						onLoad();
						e.printStackTrace();
					}
					break;
				// Sent by StopLoadThread when the network is down or a request could not be
				// started.
				case 999://网络条件不满足
					onLoad();
					break;
			}
		}
	};
	/**
	 * Same endpoint as getSearchDataAction but without filters. It also advances hasLoadingLength.
	 */
	private void getDataAction(int start, int length,int what){
		String url = Configs.url+"OrderServiceApp.svc/GetHistoryOrder?CU_ID="+UserData.userId+
				"&iDisplayStart="+start+"&iDisplayLength="+length;
		new NetThread.GetDataThread(mHandler, url, what).start();
	    hasLoadingLength = start + length;
	}
	/**
	 * 带搜索条件参数
	 * @param start
	 * @param length
	 * @param startTime
	 * @param endTime
	 * @param CPHnumber
	 * @param what
	 */
	private void getSearchDataAction(int start,int length,String startTime,String endTime,String CPHnumber,int what){
		// startTime and endTime go in as given, since searchOrder already encoded them. Only the
		// vehicle number is encoded here, and empty filters are still sent as empty parameters.
		String url = Configs.url+"OrderServiceApp.svc/GetHistoryOrder?CU_ID="+UserData.userId+"&iDisplayStart="
				+start+"&iDisplayLength="+length+"&startTime="+startTime+"&endTime="+endTime+"&vehcNo="+Uri.encode(CPHnumber);
		new NetThread.GetDataThread(mHandler, url, what).start();
		hasLoadingLength = start + length;
	}
	/**
	 * Waits one second and then posts 999, so the pull indicator shows briefly before it is
	 * stopped.
	 */
	private class StopLoadThread extends Thread{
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
	/**
	 * Stops both the refresh and the load-more indicators and stamps the header with the current
	 * time from GetSystem.
	 */
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}
	@Override
	public void onRefresh() {
		try {
			if(NetWork.isNetStatue(getActivity())){
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				getSearchDataAction(iDisplayStart, iDisplayLength, startTimeString, endTimeString, spliteString, 2);
			}else{
				ToastUtil.showL(getActivity(), "请先连接网络！", true);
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
			if(NetWork.isNetStatue(getActivity())){
				getSearchDataAction(hasLoadingLength, iDisplayLength, startTimeString, endTimeString, spliteString, 3);
			}else{
				ToastUtil.showL(getActivity(), "请先连接网络！", true);
				new StopLoadThread().start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new StopLoadThread().start();
		}
	}

}

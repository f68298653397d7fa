/*
 * Shows a vehicle's repair records in a pull-to-refresh list that is fetched from the server page
 * by page. onCreateView reads the car id from the arguments and requests the first 9 rows.
 * onRefresh and onLoadMore request again through getDataAction, which starts a network thread and
 * tags the reply with a message code. mHandler parses each reply's Data array with Gson, rebuilds
 * the adapter over the shared datas list and switches between the list, loading and no-data
 * layouts. hasLoadingLength carries the next start offset between requests.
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

/**
 * 维修记录
 */
public class MaintencanceFragment extends Fragment implements XListView.IXListViewListener{
	private View view;
	private XListView mListView;
	private RelativeLayout loadingLayout;
	private RelativeLayout nodataLayout;
	private MyAdapter adapter;
	private int carId;// 车辆ID
	/**
	 * Start offset used by refresh; only onRefresh sets it, always back to 0.
	 */
	private int iDisplayStart = 0;
	/**
	 * Page size. The value 9 is also written directly in onCreateView and in the size checks in
	 * mHandler, so a new page size must be changed in all those places.
	 */
	private int iDisplayLength = 9;
	private int hasLoadingLength = 0;
	
	/**
	 * Replaced by each first load or refresh and appended to by load-more; the adapter built in
	 * mHandler keeps a reference to this list.
	 */
	private List<UpkeepAndMaintainEntity> datas = new ArrayList<UpkeepAndMaintainEntity>();
	/**
	 * Handles network replies by code: 1 is the first load, 2 is a refresh, 3 is load-more, and
	 * 999 only stops the list's header and footer.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 第一次进入车辆请求维修保养数据
				try {
					String result = (String)msg.obj;
					// A null or empty reply on the first load is treated as no records.
					if(result == null || result.equals("")){
						mListView.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						nodataLayout.setVisibility(View.VISIBLE);
					}else{
						LogUtil.e("维修记录数据", result);
						JSONObject jsonObject = new JSONObject(result);
						JSONArray arr = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						// clear() empties the list the current adapter still holds, before datas
						// is pointed at the newly parsed list.
						datas.clear();
						datas = gson.fromJson(arr.toString(), new TypeToken<List<UpkeepAndMaintainEntity>>() {}.getType());
						if(datas.size() > 0){
							adapter = new MyAdapter(getActivity(), datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.GONE);
							// A full page of 9 rows means more may exist, so pull-up loading stays
							// on; fewer rows means the server has no more.
							if(datas.size() >= 9){
								mListView.setPullLoadEnable(true);
							}else{
								mListView.setPullLoadEnable(false);
							}
						}else{
							mListView.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// Any parse failure, such as a reply without a Data array, ends in the no-data
					// state instead of leaving the loading layout on screen.
					e.printStackTrace();
					mListView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 2: // 刷新
				// On refresh, an empty reply or a parse error only stops the header and keeps the
				// current list; an empty Data array shows the no-data state.
				try {
					String result = (String)msg.obj;
					if(result == null || result.equals("")){
						onLoad();
					}else{
						LogUtil.e("维修记录刷新数据", result);
						JSONObject jsonObject = new JSONObject(result);
						JSONArray arr = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						datas.clear();
						datas = gson.fromJson(arr.toString(), new TypeToken<List<UpkeepAndMaintainEntity>>() {}.getType());
						if(datas.size() > 0){
							adapter = new MyAdapter(getActivity(), datas);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.GONE);
							if(datas.size() >= 9){
								mListView.setPullLoadEnable(true);
							}else{
								mListView.setPullLoadEnable(false);
							}
							onLoad();
						}else{
							// An empty refresh shows the no-data state, as the first load does; the
							// adapter is told its list was cleared.
							adapter.notifyDataSetChanged();
							mListView.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
							onLoad();
						}
					}
				} catch (Exception e) {
					onLoad();
					e.printStackTrace();
				}
				break;
			case 3: // 加载
				try {
					String result = (String)msg.obj;
					if(result == null || result.equals("")){
						onLoad();
					}else{
						LogUtil.e("维修记录记载更多数据", result);
						JSONObject jsonObject = new JSONObject(result);
						JSONArray arr = jsonObject.getJSONArray("Data");
						// A reply without PagerInfo or TotalRecords throws here, and the catch
						// only stops the footer, so the rows on this page are not added.
						JSONObject jsonObject_PagerInfo = jsonObject.getJSONObject("PagerInfo");
						int TotalRecords = jsonObject_PagerInfo.getInt("TotalRecords");
						Gson gson = new Gson();
						List<UpkeepAndMaintainEntity> list_temp = gson.fromJson(arr.toString(), new TypeToken<List<UpkeepAndMaintainEntity>>() {}.getType());
						if(list_temp.size() > 0){
							datas.addAll(list_temp);
							// A new adapter is set instead of notifying the old one, which scrolls
							// the list back to the top; setSelection below returns it to the new
							// rows.
							adapter = new MyAdapter(getActivity(), datas);
							mListView.setAdapter(adapter);
							// Index of the first new row. For example, 9 rows plus a page of 9
							// gives 18 - 9 = 9.
							int selection = datas.size()-list_temp.size();
							mListView.setSelection(selection);// 刷新后listview停留的位置
							onLoad();
							// datas 已包含本次加载的条目
							if(datas.size() >= TotalRecords){
								// Example: with TotalRecords 20, after two pages datas holds 18,
								// so loading stays on; a third page of 2 rows reaches 20 and turns
								// it off.
								mListView.setPullLoadEnable(false);
							}else{
								mListView.setPullLoadEnable(true);
							}
						}else{
							// An empty page means the server has nothing past this offset.
							onLoad();
							mListView.setPullLoadEnable(false);
						}
					}
				} catch (Exception e) {
					onLoad();
					e.printStackTrace();
				}
				break;
			case 999:// 无网络时停止刷新或加载
				onLoad();
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across calls, so the widgets are looked up only once; later calls
		// return the same view.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_maintenance, container, false);
			initWidget();
		}
		getDataFromActivity();//接收传过来的Id 
		// Every onCreateView fetches the first page again with code 1 and shows the loading layout
		// until the reply arrives.
		getDataAction(0, 9, 1);
		mListView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		nodataLayout.setVisibility(View.GONE);
		return view;
	}
	/**
	 * @Title: initWidget
	 * @Description: 初始化各控件
	 */
	private void initWidget(){
		mListView = (XListView) view.findViewById(R.id.maintenancefragment_listview);
		mListView.setPullLoadEnable(true);// 启用上拉加载更多
		mListView.setXListViewListener(this);// 注册XListView下拉、上拉监听
		loadingLayout = (RelativeLayout) view.findViewById(R.id.maintenancefragment_loadingRelativeLayout);
		nodataLayout = (RelativeLayout) view.findViewById(R.id.maintenancefragment_noDataRelativeLayout);
	}
	/**
	 * @Title: getDataFromActivity
	 * @Description: 接收Arguments传过来的数据
	 */
	private void getDataFromActivity(){
		// Falls back to -1 when no carID argument is set; getArguments must not be null here.
		carId = getArguments().getInt("carID",-1);// 获取车辆ID
		Log.e("MaintencanceFragment", "carId="+carId);
	}
	/**
	 * @Title: getDataAction
	 * @Description: 向服务器请求数据
	 * @param iDisplayStart
	 *            数据起始偏移量
	 * @param iDisplayLength
	 *            数据条数
	 * @param what
	 *            返回结果的消息类型
	 * @return void 返回类型
	 */
	private void getDataAction(int iDisplayStart, int iDisplayLength, int what){
		// Builds the query from the car id, a fixed Type of 2 and the paging window.
		String url = Configs.url + "OrderServiceApp.svc/GetUpkeepAndMaintainRecord?"; // 接口命名空间
		url += "VehcId=" + carId;// 车辆ID
		url += "&Type=" + 2;
		url += "&iDisplayStart=" + iDisplayStart;// 数据起始偏移量
		url += "&iDisplayLength=" + iDisplayLength;// 数据条数
		// The reply comes back to mHandler under the given what code, which selects the
		// first-load, refresh or load-more branch.
		new NetThread.GetDataThread(mHandler, url, what).start();
		// Records the end of the rows just requested; onLoadMore uses it as the next start offset.
		hasLoadingLength = iDisplayStart + iDisplayLength;
	}
	/**
	 * @Title: onLoad
	 * @Description: XListView停止刷新或加载更多
	 */
	private void onLoad() {
		// Stops both the header and the footer, so the same call ends either a refresh or a
		// load-more.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(GetSystem.GetNowTime());
	}
	/**
	 * 自定义Adapter
	 * 
	 * @ClassName: MyAdapter
	 *
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 布局填充器
		private Context mContext;// 上下文
		private List<UpkeepAndMaintainEntity> mData;// 条目数据
		public MyAdapter(Context context, List<UpkeepAndMaintainEntity> list) {
			super();
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mData = list;
		}
		@Override
		public int getCount() {
			// Gives the list size, which is 0 for an empty list.
			return mData.size() != 0 ? mData.size() : 0;
		}
		@Override
		public Object getItem(int arg0) {
			return mData.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		/**
		 * 刷新Adapter
		 * 
		 * @Title: setNotifyDataSetChanged
		 * @param list
		 * @return void
		 */
		public void setNotifyDataSetChanged(List<UpkeepAndMaintainEntity> list) {
			mData = list;
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			final ViewHolder viewHolder;
			if (arg1 == null) {
				viewHolder = new ViewHolder();
				arg1 = mInflater.inflate(R.layout.item_maintenancellist, null);
				// 加载
				viewHolder.itemLayout = (LinearLayout)arg1.findViewById(R.id.item_layout);// 条目布局
				viewHolder.carPlate = (TextView)arg1.findViewById(R.id.item_carPlate);// 车辆；车牌
				viewHolder.timeString = (TextView)arg1.findViewById(R.id.item_timeString);// 维修时间字： 维修时间
				viewHolder.time = (TextView)arg1.findViewById(R.id.item_time);// 维修时间
				viewHolder.milesString = (TextView)arg1.findViewById(R.id.item_milesString);// 维修时车辆里程字
				viewHolder.miles = (TextView)arg1.findViewById(R.id.item_miles);// 维修时车辆里程
				viewHolder.amountString = (TextView)arg1.findViewById(R.id.item_amountString);// 维修总费用字
				viewHolder.amount = (TextView)arg1.findViewById(R.id.item_amount);// 维修总费用
				arg1.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) arg1.getTag();
			}
			UpkeepAndMaintainEntity upkeepAndMaintainEntity = mData.get(arg0);
			
			// Kept in final locals so the click handler uses this row's order id and state.
			final int orderStatue = upkeepAndMaintainEntity.getOrderState();// 订单状态
			final int orderId = upkeepAndMaintainEntity.getOrderId();
			String carPlate = upkeepAndMaintainEntity.getCustomerVehcNo();// 车牌
			String weixiuTimeString = upkeepAndMaintainEntity.getOrdertimeStr();// 维修时间
			float orderTotalFee = upkeepAndMaintainEntity.getOrderTotalFee();// 订单总费用
			float vehcMileage = upkeepAndMaintainEntity.getVehcMileage();// 车辆里程
			viewHolder.carPlate.setText(carPlate);
			viewHolder.timeString.setText("维修时间");
			viewHolder.time.setText(weixiuTimeString);
			viewHolder.milesString.setText("维修里程");
			viewHolder.miles.setText(vehcMileage+"公里");
			viewHolder.amountString.setText("维修总费用");
			viewHolder.amount.setText(orderTotalFee+"元");
			// The listener is set again on each bind, because a recycled row would otherwise open
			// the order of the row it showed before.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("orderid", orderId);// 订单ID
					// Order states 8 and 13 open the detail screen with type 2; every other state
					// uses type 1.
					if(orderStatue == 8 || orderStatue == 13){
						intent.putExtra("type", 2);
					}else{
						intent.putExtra("type", 1);
					}
					startActivity(intent);
				}
			});
			return arg1;
		}
	}

	/**
	 * 控件View 复用缓存内存 <br>
	 * 
	 * @ClassName: ViewHolder
	 * @Description: ListView控件缓存 <br>
	 */
	private class ViewHolder {
		LinearLayout itemLayout;// 条目布局
		TextView carPlate;// 车辆；车牌
		TextView timeString;// 维修时间字
		TextView time;// 维修时间
		TextView milesString;// 维修时车辆里程字
		TextView miles;// 维修时车辆里程
		TextView amountString;// 维修总费用字
		TextView amount;// 维修总费用
	}
	/**
	 * Waits one second off the UI thread, then posts 999 so that mHandler calls onLoad and the
	 * header or footer stops.
	 */
	private class StopLoadThread extends Thread{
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
	public void onRefresh() {
		try {
			if(NetWork.isNetStatue(getActivity())){
				// Resets paging to the first page; getDataAction then sets hasLoadingLength to 9.
				iDisplayStart = 0;
				iDisplayLength = 9;
				hasLoadingLength = 0;
				getDataAction(iDisplayStart, iDisplayLength, 2);
			}else{
				ToastUtil.showL(getActivity(), "请先连接网络！", true);
				// With no network, a toast is shown and the refresh header is stopped after one
				// second, so the list is not left refreshing.
				new StopLoadThread().start();
			}
		} catch (Exception e) {
			// Any failure while starting the request also stops the header through the same
			// delayed message.
			e.printStackTrace();
			new StopLoadThread().start();
		}
	}
	@Override
	public void onLoadMore() {
		try {
			if(NetWork.isNetStatue(getActivity())){
				// Each load-more request asks for the next 9 rows, starting where the last request
				// ended. With the first page at 0/9, the first load-more sends start 9 and length 9,
				// and the next sends start 18 and length 9.
				getDataAction(hasLoadingLength, iDisplayLength, 3);
			}else{
				// With no network, the load-more footer is stopped after one second and the paging
				// offset stays where it was.
				ToastUtil.showL(getActivity(), "请先连接网络！", true);
				new StopLoadThread().start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new StopLoadThread().start();
		}
	}
}

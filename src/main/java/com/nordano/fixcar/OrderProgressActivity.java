/*
 * Shows the operation history of one order as a list. The order id and type come from the
 * launching Intent, the type picks the title, and a NetThread.GetDataThread fetches the records.
 * The result returns to mHandler, which parses the JSON array into ProgressEntity objects with
 * Gson. It then shows exactly one of three layouts: the list, a no-data view, or the loading view.
 */
package com.nordano.fixcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.ProgressEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrderProgressActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout btnBackToPrevious;
	private TextView titleName;
	private ListView mListView;
	/**
	 * Replaced outright by the Gson result in mHandler, so the list the adapter holds is the
	 * parsed one, not this initial instance.
	 */
	private List<ProgressEntity> mDataList=new ArrayList<ProgressEntity>();
	private  int orderID;//订单号
	/**
	 * Picks the title in initWidget. When the extra is missing this is -1, and the title keeps its
	 * layout default.
	 */
	private int orderType;//1、2 维修订单 3、保养订单 4、救援订单
	private RelativeLayout loadingLayout;
    private RelativeLayout nodataLayout;
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderprogress);
		// Must run before initWidget, which reads orderType for the title, and before
		// getDataAction, which puts orderID into the URL.
		getDataFromOtherActivity();
		initWidget();
		getDataAction();

		// Safe to set after the request starts. mHandler is created on the main thread, so its
		// message cannot be handled until onCreate has returned.
		mListView.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void initWidget() {
		contentLayout=(LinearLayout)findViewById(R.id.orderProgress_contentLayout);
		loadingLayout=(RelativeLayout)findViewById(R.id.orderProgress_loadingRelativeLayout);
		nodataLayout=(RelativeLayout)findViewById(R.id.orderProgress_nodataRelativeLayout);
		btnBackToPrevious=(LinearLayout)findViewById(R.id.orderProgress_backlayout);
		titleName=(TextView)findViewById(R.id.orderProgress_toptitle);
		mListView=(ListView)findViewById(R.id.orderProgress_listView1);

		switch (orderType) {
		     case 1:
		    	 titleName.setText("维修进度");
		    	 break;
		     case 2:
		    	 titleName.setText("维修进度");
		    	 break;
		     case 3:
		    	 titleName.setText("保养进度");
		    	 break;
		     case 4:
		    	 titleName.setText("救援进度");
		    	 break;
		}

		btnBackToPrevious.setOnClickListener(this);
	}

	private void getDataAction() {
		// The order id goes straight into the query string. A missing "orderid" extra sends
		// orderId=-1.
		String url=Configs.url+"OrderOperateRecordServiceApp.svc/GetOrderOperateRecordByOrderId?orderId="+orderID;
		// handleMessage acts only on what == 1, matching the 1 passed here.
		new NetThread.GetDataThread(mHandler, url, 1).start();
	}

	private void getDataFromOtherActivity() {
		Intent intent=getIntent();
		orderID=intent.getIntExtra("orderid", -1);
	    orderType=intent.getIntExtra("orderType", -1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		      case R.id.orderProgress_backlayout:
		    	  finish();
		    	  break;
		}
	}

	private  Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				  case 1:
					  try {
						  String data=(String)msg.obj;
					      // A null or empty response shows the no-data layout, as an empty array
					      // does.
					      if(data!=null&&!data.equals("")){
					       LogUtil.e("进度数据",data);
					       JSONArray jsonData=new JSONArray(data);
					       if(jsonData.length()>0){
						   Gson gson=new  Gson();
						   mDataList.clear();
						   // Gson builds a new list, which replaces the field.
						   mDataList=gson.fromJson(jsonData.toString(), new TypeToken<List<ProgressEntity>>(){}.getType());

						   // A fresh adapter is set on every successful response, wrapping the
						   // list just parsed.
						   MyAdapter adapter=new MyAdapter(OrderProgressActivity.this, mDataList);
						   mListView.setAdapter(adapter);

						   mListView.setVisibility(View.VISIBLE);
						   nodataLayout.setVisibility(View.GONE);
						   loadingLayout.setVisibility(View.GONE);
					       }else{
					    	   mListView.setVisibility(View.GONE);
							   nodataLayout.setVisibility(View.VISIBLE);
							   loadingLayout.setVisibility(View.GONE);
					       }
					     }else{
					    	 mListView.setVisibility(View.GONE);
					    	 nodataLayout.setVisibility(View.VISIBLE);
					    	 loadingLayout.setVisibility(View.GONE);
					     }
					  } catch (Exception e) {
						  e.printStackTrace();

						  mListView.setVisibility(View.GONE);
						  nodataLayout.setVisibility(View.VISIBLE);
						  loadingLayout.setVisibility(View.GONE);
					}
					  break;
			}
		};
	};


	private  class MyAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		private List<ProgressEntity> mList;

		public MyAdapter(Context context,List<ProgressEntity> list){
			this.mContext=context;
			this.mInflater=LayoutInflater.from(mContext);
			this.mList=list;
		}

		@Override
		public int getCount() {
			// Returns the list size in every case; a size of 0 yields 0 as well.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				// Rows are inflated only when no recycled view is offered. The ViewHolder stored
				// as the tag avoids repeated findViewById calls on reuse.
				convertView=mInflater.inflate(R.layout.item_orderprogress, null);
				viewHolder.circle=(ImageView)convertView.findViewById(R.id.item_orderProgress_circle);
				viewHolder.progressStatue=(TextView)convertView.findViewById(R.id.item_orderProgress_progressStatue);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}

			ProgressEntity entity=mList.get(position);

			String statueString=entity.getOperateTypeStr();
			String timeString=entity.getOperateTimeStr();
			// Row text is the time, a tab, and then the status, e.g. "<time>\t<status>". The
			// circle image is not touched.
			viewHolder.progressStatue.setText(timeString+"\t"+statueString);
			return convertView;
		}
	}

	private  class ViewHolder{
		ImageView circle;
		TextView progressStatue;
	}

}

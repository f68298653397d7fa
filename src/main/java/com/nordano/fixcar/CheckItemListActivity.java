/*
 * Fetches the inspection items of one order and lists each item's name with its normal or abnormal
 * status. onCreate reads the order id from the intent, starts a background GET whose reply comes
 * back to mHandler as message 1, and shows the loading layout meanwhile. The handler parses the
 * reply into CheckItemEntity objects with Gson, then shows either the list, through MyAdapter, or
 * the no-data layout. The back bar closes the screen.
 */
package com.nordano.fixcar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.CheckItemEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CheckItemListActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout button_back;
	private XListView mListView;
	private RelativeLayout loadingLayout;
	private RelativeLayout nodataLayout;
	/**
	 * Replaced, not refilled, by each parsed reply; the adapter receives the list as it stands at
	 * that moment.
	 */
	private List<CheckItemEntity> datas=new ArrayList<CheckItemEntity>();
	
	private int orderid;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 setContentView(R.layout.activity_checkitemlist);
		 initView();
		 getDataAction();
		 // Messages to mHandler are handled on the main thread only after onCreate returns, so
		 // these starting visibilities are set before any reply can change them.
		 mListView.setVisibility(View.GONE);
		 loadingLayout.setVisibility(View.VISIBLE);
		 nodataLayout.setVisibility(View.GONE);
	}
	 
	 private void initView(){
		 button_back=(LinearLayout)findViewById(R.id.checkItem_backlayout);
		 button_back.setOnClickListener(this);
		 
		 mListView=(XListView)findViewById(R.id.checkItem_listview);
		 // Pull-to-refresh and load-more are both off, so the list is filled once, from the single
		 // request started in onCreate.
		 mListView.setPullRefreshEnable(false);
		 mListView.setPullLoadEnable(false);
		 loadingLayout=(RelativeLayout)findViewById(R.id.checkItem_loadingRelativeLayout);
		 nodataLayout=(RelativeLayout)findViewById(R.id.checkItem_noDataRelativeLayout);
		 
		 // A missing extra gives -1, which is still sent in the request as oid=-1.
		 orderid=getIntent().getIntExtra("orderId", -1);
	 }
	 
	 private void getDataAction() {
			// For order 42 this requests Configs.url followed by
			// OrderInspProjectServiceApp.svc/List?oid=42; the 1 passed to the thread is the
			// msg.what that case 1 below handles.
			String url =Configs.url+"OrderInspProjectServiceApp.svc/List?oid="+orderid;
			new NetThread.GetDataThread(mHandler, url, 1).start();
		}
	 
	 
	 private Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					try {
						String result=(String) msg.obj;
						// A null or empty reply, or a JSON or Gson failure, shows the no-data
						// layout.
						if (result!=null && !result.equals("")) {
							LogUtil.e("检查项目结果", result);
							// The reply must be a JSON array; an object or other text throws here
							// and the catch shows the no-data layout. For example "[]" parses to
							// an empty list and reaches the else branch.
							JSONArray arr = new JSONArray(result);
							datas.clear();
							Gson gson = new Gson();
							// Gson builds a new list, so the cleared old list is dropped and datas
							// points at the fresh result.
							datas = gson.fromJson(arr.toString(),
									new TypeToken<List<CheckItemEntity>>() {
									}.getType());
							if (datas.size()>0) {
								MyAdapter adapter= new MyAdapter(CheckItemListActivity.this, datas);
								mListView.setAdapter(adapter);
								mListView.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
								nodataLayout.setVisibility(View.GONE);
							} else {
								mListView.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.GONE);
								nodataLayout.setVisibility(View.VISIBLE);
							}
						}else {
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

				default:
					break;
				}
				
			}
	  };
	  
	 /**
	  * Stored as each row view's tag so a reused row finds its holder again.
	  */
	 private class ViewHolder {
			TextView name;
			TextView statue;
		}
	  private class MyAdapter extends BaseAdapter {
			private Context mContext;
			private List<CheckItemEntity> dataList;
			private LayoutInflater mInflater;

			public MyAdapter(Context context, List<CheckItemEntity> list) {
				super();
				mContext = context;
				dataList = list;
				mInflater = LayoutInflater.from(mContext);
			}

			@Override
			public int getCount() {
				// A null list counts as zero rows.
				return dataList != null ? dataList.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_checkitemlist, null);
					viewHolder = new ViewHolder();
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Both TextViews are looked up on every call, for new and reused rows alike, so
				// the holder's fields always match the current row view.
				viewHolder.name=(TextView)convertView.findViewById(R.id.checkitem_name);
				viewHolder.statue=(TextView)convertView.findViewById(R.id.checkitem_statue);
				viewHolder.name.setText(dataList.get(position).getI_Name());
				int statue=dataList.get(position).getIsNormal();
				// IsNormal 1 shows "正常" in the title colour and 2 shows "不正常" in blue (27, 157,
				// 255). Any other value shows no status. Both set the colour, as rows are reused.
				switch (statue) {
				case 1:
					viewHolder.statue.setText("正常");
					viewHolder.statue.setTextColor(mContext.getResources().getColor(R.color.title));
					break;
				case 2:
					viewHolder.statue.setText("不正常");
					viewHolder.statue.setTextColor(Color.rgb(27, 157, 255));
					break;

				default:
					viewHolder.statue.setText("");
					break;
				}
				
				return convertView;
			}

		}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			
		    case R.id.checkItem_backlayout :
		    	// Closes without setting a result; nothing else is fetched or saved.
		    	CheckItemListActivity.this.finish();
			    break;
		}
	}
}

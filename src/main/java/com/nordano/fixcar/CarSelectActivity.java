/*
 * Lists the current user's vehicles and returns the one tapped to the caller. A query runs once on
 * start with no filter, and again after every text change in the search box. Each reply replaces
 * the list and switches between the loading, empty and list views. Tapping a row returns its
 * description and id with result code 20 and finishes.
 */
package com.nordano.fixcar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.bean.CarInfoEntity;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.common.UserData;
import com.nordano.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CarSelectActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout button_back;
	private EditText editText;
	private ListView mListView;
	/**
	 * Replaced by the parsed list on each reply rather than filled in place; the adapter is built
	 * on that same list instance.
	 */
	private List<CarInfoEntity> datas = new ArrayList<CarInfoEntity>();

	private RelativeLayout nodataLayout;
	private RelativeLayout loadingLayout;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carselect);
		initView();
		// An empty query loads all vehicles of the user.
		getDataAction("");
	}

	private void initView() {
		nodataLayout = (RelativeLayout) findViewById(R.id.carselect_nodataLayout);
		loadingLayout = (RelativeLayout) findViewById(R.id.carselect_loadingRelativeLayout);
		button_back = (LinearLayout) findViewById(R.id.carselect_backlayout);
		button_back.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.carselect_editText1);
		mListView = (ListView) findViewById(R.id.carselect_listView1);

		// Starts in the loading state; only the handler switches to the list or the empty view.
		nodataLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit starts its own request, so typing "ab" sends one for "a" and one for
				// "ab". Whichever reply is handled last is what the list shows.
				String inputString = s.toString();
				if (NetWork.isNetStatue(getApplication())) {
					getDataAction(inputString);
				} else {
					ToastUtil.showL(getApplication(), "请先连接网络！", true);
				}
			}
		});
	}

	private void getDataAction(String value) {
		String strUrl = null;
		// null and "" both mean no filter, so the queryValue parameter is left off.
		if (value == null || value.equals("")) {
			// 无查询条件
			strUrl = Configs.url + "CustomerVehcServiceApp.svc/GetCustomerVehc?cu_id=" + UserData.userId;
		} else {
			// Uri.encode percent-escapes the text, so a space becomes %20 and a typed & cannot
			// split the query string.
			strUrl = Configs.url + "CustomerVehcServiceApp.svc/GetCustomerVehc?cu_id=" + UserData.userId + "&"
					+ "queryValue=" + Uri.encode(value);
		}

		// Tagged with id 1, matching the handler's case 1.
		new NetThread.GetDataThread(mHandler, strUrl, 1).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					// A missing reply is shown as the no-data view rather than as an error.
					if (null == result || result.equals("")) {
						nodataLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
					} else {
						LogUtil.e("车辆查询返回结果", result);
						// The reply must be a JSON array; anything else throws and falls into the
						// no-data state below.
						JSONArray jsonArray = new JSONArray(result);
						Gson gson = new Gson();
						datas.clear();
						// Gson builds a new List of CarInfoEntity from the array text, and datas
						// now points to it.
						datas = gson.fromJson(jsonArray.toString(), new TypeToken<List<CarInfoEntity>>() {
						}.getType());
						if (datas.size() > 0) {
							// A fresh adapter is made for each reply and bound to the newly parsed
							// list.
							adapter = new MyAdapter(getApplication(), datas);
							mListView.setAdapter(adapter);
							nodataLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							nodataLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					nodataLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carselect_backlayout:
			finish();
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<CarInfoEntity> mList;

		public MyAdapter(Context context, List<CarInfoEntity> mlist) {
			this.mContext = context;
			this.mList = mlist;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Both branches give size(), so this equals the list size.
			return mList.size() != 0 ? mList.size() : 0;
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
			// Rows are reused through the tag, but the child views are still looked up on every
			// call and stored back into the holder.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_carinfo, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.item_carinfo_parentLayout);
			viewHolder.carinfo = (TextView) convertView.findViewById(R.id.item_carinfo_textView1);
			final CarInfoEntity entity = mList.get(position);
			viewHolder.carinfo.setText(entity.getCarinfo());
			// The listener is reset on every bind, so a reused row returns the entity now at its
			// position, not the one it first showed.
			viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("carInfo", entity.getCarinfo());
					intent.putExtra("carID", entity.getId());
					// Returns result code 20 with the extras "carInfo" and "carID". As an inner
					// class, the adapter finishes the enclosing activity.
					setResult(20, intent);
					finish();
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds a row's views and is attached to the row as its tag.
	 */
	private class ViewHolder {
		RelativeLayout parentLayout;
		TextView carinfo;
	}

}

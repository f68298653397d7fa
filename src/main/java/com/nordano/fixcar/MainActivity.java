/*
 * Runs the app's home screen: a left drawer whose header shows the user name and four order
 * totals, a one-image banner pager, four order-type buttons and an unfinished-order counter. Each
 * time the activity resumes with a network, two background GetDataThread requests go out. Their
 * replies come back through mHandler, which parses the JSON and writes into the header and counter
 * views. Clicks go through onClick and the drawer item listener, mostly gated on a network check,
 * to other activities; an int "type" extra selects the order kind. Push is resumed and given an
 * alias in onCreate, and stopped in onDestroy.
 */
package com.nordano.fixcar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nordano.common.ActivityCollector;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;
import com.nordano.common.NetWork;
import com.nordano.common.UserData;
import com.nordano.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：程序主界面Activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{
	// JPush
	private final String TAG="JPush";
	
	// DrawerLayout抽屉和左侧抽屉的ListView
	private DrawerLayout mDrawerLayout;
	/**
	 * Left drawer list. Position 0 is the header view added in initView, so menu item positions
	 * start at 1.
	 */
	private ListView mListView;
	// DrawerLayout是否开启
	private boolean isopen=false;
	// ListView的三级MENU图片
	private TypedArray images;
	
	// ListView头View控件
	private TextView personName;
	/**
	 * Header totals, filled from the what 1 reply by id: 1 goes to shigu, 2 to guzhang, 3 to
	 * baoyang, 4 to jiuyuan.
	 */
	private TextView baoyang;
	private TextView shigu;
	private TextView guzhang;
	private TextView jiuyuan;
	// ListView头部布局区
	private RelativeLayout button_personinfo;
	
	// Main头部标题控件
	private TextView titleName;
	// 三级菜单按钮
	private LinearLayout button_menu;
	
	// mainActivity的ViewPager控件
	private ViewPager mViewPager;
	// ViewPager的头布局图片
	private int[] headviewimages = new int[] { R.drawable.banner };
	// 要添加的View集合
	private List<View> datas = new ArrayList<View>();

	// main未完成订单控件
	private RelativeLayout orderCountLayout;
	/**
	 * Set from the what 2 reply: the server count when ResultSign is 0, and 0 for any other sign.
	 */
	private TextView orderCount;
	
	// 包养、事故、救援button
	private LinearLayout button_baoyang;
	/**
	 * Each button starts OrderInfoActivity with a "type" extra: shigu 1, guzhang 2, baoyang 3,
	 * jiuyuan 4. This is the same numbering as the drawer total ids.
	 */
	private LinearLayout button_shigu;
	private LinearLayout button_guzhang;
	private LinearLayout button_jiuyuan;
	
	// Handler
	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The Handler is built while the activity is constructed on the main thread, so these
			// view updates run on the UI thread. msg.what 1 is the drawer totals reply and 2 is
			// the unfinished order count, the same codes passed to GetDataThread below.
			switch (msg.what)
			{
				case 1:
					try
					{
						// A null or empty body leaves the totals as they were. A JSON error is
						// printed and swallowed, so totals set before the failing entry stay
						// shown.
						String result = (String) msg.obj;
						if (result != null && !result.equals(""))
						{
							LogUtil.e("侧滑菜单数据",result);
							// Expects an array of objects with an int id and a string O_TotalFee.
							// For example, [{"id":3,"O_TotalFee":"120"}] sets the baoyang total to
							// 120. Ids outside 1 to 4 match no case and are ignored.
							JSONArray array = new JSONArray(result);
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject object = array.getJSONObject(i);
								
								int id=object.getInt("id");
								String O_TotalFee=object.getString("O_TotalFee");
								
								switch(id)
								{
									case 1:
										shigu.setText(O_TotalFee);
										break;
									case 2:
										guzhang.setText(O_TotalFee);
										break;
									case 3:
										baoyang.setText(O_TotalFee);
										break;
									case 4:
										jiuyuan.setText(O_TotalFee);
										break;
								}
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case 2:
					// 当前订单不完成订单数解析
					try
					{
						String result = (String) msg.obj;
						if (result != null && !result.equals(""))
						{
							LogUtil.e("当前订单未完成数据",result);
							JSONObject object = new JSONObject(result);
							// For example, {"ResultSign":0,"MessageKey":"2"} shows a count of 2,
							// while a nonzero sign shows 0. A missing key throws, and the text
							// keeps its previous value.
							int code = object.getInt("ResultSign");
							String amount = object.getString("MessageKey");
							switch (code)
							{
								case 0:
									orderCount.setText("当前未完成订单数："+amount);
									break;
								default:
									orderCount.setText("当前未完成订单数：0");
									break;
							}
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The views must exist before onResume, which starts the requests whose replies write into
		// them.
		initView();
		JPushInterface.resumePush(getApplicationContext());//打开推送功能
		setJPushTags();//设置推送别名
	}
	
	/**
	 * 功能：初始化View
	 * 描述：初始化界面控件
	 */
	@SuppressLint("Recycle")
	private void initView()
	{
		// Drawerlayout及初始化
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mListView = (ListView) findViewById(R.id.left_drawer);
		// Inflated without a parent so it can be added as the list header. The header's own text
		// views are looked up on v below, not on the activity.
		View v = LayoutInflater.from(this).inflate(R.layout.leftmenu_listview_headview, null);
		// 动态获取左侧菜单ListView头布局区RelativeLayout的View
		// 并为其设置点击事件
		RelativeLayout reLayout=(RelativeLayout) v.findViewById(R.id.left_listview_headview_item);
		reLayout.setOnClickListener(this);
		
		// 为三级MENU设置头布局
		mListView.addHeaderView(v);
		
		// left_listview_headview_item布局区
		button_personinfo=(RelativeLayout) findViewById(R.id.left_listview_headview_item);
		button_personinfo.setOnClickListener(this);
		
		// left_listview_headview_personname：登录用户名
		personName=(TextView) v.findViewById(R.id.left_listview_headview_personname);
		// left_listview_headview_baoyang
		baoyang=(TextView) v.findViewById(R.id.left_listview_headview_baoyang);
		// left_listview_headview_shigu
		shigu=(TextView) v.findViewById(R.id.left_listview_headview_shigu);
		// left_listview_headview_guzhang
		guzhang=(TextView) v.findViewById(R.id.left_listview_headview_guzhang);
		// left_listview_headview_jiuyuan
		jiuyuan=(TextView) v.findViewById(R.id.left_listview_headview_jiuyuan);
		// 设置登录用户名
		personName.setText(UserData.userName);
		// 获取三级MENU文本
		String[] items = this.getResources().getStringArray(R.array.items);
		// 获取三级MENU图片
		images = this.getResources().obtainTypedArray(R.array.main_imagesArray);
		// 为三级MENU绑定数据源文本并绑定适配器
		ListviewAdapter adapter = new ListviewAdapter(getApplication(), items);
		mListView.setAdapter(adapter);
		// 三级菜单ListView的Item点击事件处理及OrderManage、About跳转
		mListView.setOnItemClickListener(itemClickListener);
		
		// ViewPager控件
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		// 根据图片数量，为datas添加相应数量的ImageView
		for (int i = 0; i < headviewimages.length; i++)
		{
			ImageView iv = new ImageView(getApplication());
			ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(layoutparams);
			iv.setBackgroundResource(headviewimages[i]);
			iv.setAdjustViewBounds(true);
			datas.add(iv);
		}
		// 适配器
		MyViewPagerAdapter viewpageradapter = new MyViewPagerAdapter(datas);
		mViewPager.setAdapter(viewpageradapter);
		// Every callback in this listener is empty, so page changes trigger nothing.
		mViewPager.setOnPageChangeListener(listener);

		// 未完成订单：OrderCountLayout、OrderCount
		orderCountLayout=(RelativeLayout) findViewById(R.id.main_orderCountLayout);
		orderCount=(TextView) findViewById(R.id.main_orderCount);
		orderCountLayout.setOnClickListener(this);
		
		// 定义保养、事故、救援、故障按钮
		button_baoyang=(LinearLayout) findViewById(R.id.main_baoyang);
		button_baoyang.setOnClickListener(this);
		button_shigu=(LinearLayout) findViewById(R.id.main_shigu);
		button_shigu.setOnClickListener(this);
		button_guzhang=(LinearLayout) findViewById(R.id.main_guzhang);
		button_guzhang.setOnClickListener(this);
		button_jiuyuan=(LinearLayout) findViewById(R.id.main_jiuyuan);
		button_jiuyuan.setOnClickListener(this);
		
		button_menu=(LinearLayout) findViewById(R.id.main_titie_btnmenu);
		button_menu.setOnClickListener(this);
		
	}
	
	/**
	 * 功能：服务器数据访问
	 * 描述：访问服务器获取数据并显示
	 */
	private void getDataAction()
	{
		// 三级菜单数据显示
		String url = Configs.url + "OrderServiceApp.svc/OrderMoney?CU_ID="+ UserData.userId;
		// The third argument is the message code that mHandler switches on. The URL includes
		// UserData.userId, so the user id must be set before this runs.
		NetThread.GetDataThread thread = new NetThread.GetDataThread(mHandler, url, 1);
		thread.start();
	}
	
	/**
	 * 功能：获取当前订单未完成数
	 * 描述：用于显示在订单管理按钮旁
	 */
	private void getOrderCount()
	{
		String url = Configs.url + "CustomerUserServiceApp.svc/OrderUnfinishedCount?Cu_ID="+ UserData.userId;
		// 启动线程
		NetThread.GetDataThread thread = new NetThread.GetDataThread(mHandler, url, 2);
		thread.start();
	}
	
	/**
	 * 功能：重写onResume事件
	 * 描述：每次切回MainActivity重新访问服务器获取数据并显示
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Both requests run on every resume, so the totals and counter refresh after returning
		// from any screen. With no network they keep their last values and a toast is shown.
		if (NetWork.isNetStatue(this))
		{
			getDataAction();
			getOrderCount();
		} else
			ToastUtil.showS(getApplication(), "请连接网络！", true);
	}
	
	/**
	 * 功能：重写onStop事件
	 * 描述：activity失去可视性时关闭左侧抽屉
	 */
	@Override
	protected void onStop()
	{
		// Closing the drawer here means the activity reopens with the drawer shut.
		if (mDrawerLayout.isShown())
		{
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
		super.onStop();
	}
	
	/**
	 * 功能：重写onDestroy事件
	 * 描述：摧毁时，停止推送功能
	 */
	@Override
	protected void onDestroy()
	{
		// Push is stopped here and resumed in onCreate, so a new instance turns it back on.
		JPushInterface.stopPush(getApplicationContext());
		super.onDestroy();
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The drawer header row opens PersonInfoActivity only when the network check passes.
			case R.id.left_listview_headview_item:
				if (NetWork.isNetStatue(getApplicationContext()))
				{
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, PersonInfoActivity.class);
					startActivity(intent);
				}
				else
					ToastUtil.showS(getApplication(), "请连接网络！", true);
				break;
			case R.id.main_titie_btnmenu:
				if (NetWork.isNetStatue(getApplicationContext()))
				{
					if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
					{
						mDrawerLayout.openDrawer(Gravity.LEFT);
					} else
						mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
				else
					ToastUtil.showS(getApplication(), "请连接网络！", true);
				break;
			// Unlike the other cases, this opens order management without a network check.
			case R.id.main_orderCountLayout:
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, OrderManageActivity.class);
				startActivity(intent);
				break;
			case R.id.main_baoyang:
				if(NetWork.isNetStatue(getApplicationContext()))
				{
					Intent in=new Intent();
					in.setClass(MainActivity.this, OrderInfoActivity.class);
					// The type values match the drawer total ids: 3 for baoyang, 1 for shigu, 2
					// for guzhang, 4 for jiuyuan.
					in.putExtra("type", 3);
					startActivity(in);
				}else
					ToastUtil.showS(getApplication(), "请连接网络！", true);
				break;
			case R.id.main_shigu:
				if(NetWork.isNetStatue(getApplicationContext()))
				{
					Intent in=new Intent();
					in.setClass(MainActivity.this, OrderInfoActivity.class);
					in.putExtra("type", 1);
					startActivity(in);
				}else
					ToastUtil.showS(getApplication(), "请连接网络！", true);
				break;
			case R.id.main_guzhang:
				if(NetWork.isNetStatue(getApplicationContext()))
				{
					Intent in=new Intent();
					in.setClass(MainActivity.this, OrderInfoActivity.class);
					in.putExtra("type", 2);
					startActivity(in);
				}else
					ToastUtil.showS(getApplication(), "请连接网络！", true);
				break;
			case R.id.main_jiuyuan:
				if(NetWork.isNetStatue(getApplicationContext()))
				{
					Intent in=new Intent();
					in.setClass(MainActivity.this, OrderInfoActivity.class);
					in.putExtra("type", 4);
					startActivity(in);
				}else
					ToastUtil.showS(getApplication(), "请连接网络！", true);
				break;
		}
	}
	
	/**
	 * ListView的item点击监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id)
        {
            // Position 0 is the header, which has its own click listener, so it falls to default
            // along with any position past 2.
            switch(position)
            {
                case 1:
                    if(NetWork.isNetStatue(getApplication()))
                    {
                        Intent in=new Intent();
                        in.setClass(MainActivity.this, OrderManageActivity.class);
                        startActivity(in);
                    }else
                        ToastUtil.showS(MainActivity.this, "请连接网络！", true);
                    break;
                case 2:
                    if(NetWork.isNetStatue(getApplication()))
                    {
                        Intent in=new Intent();
                        in.setClass(MainActivity.this, AboutActivity.class);
                        startActivity(in);
                    }else
                        ToastUtil.showS(MainActivity.this, "请连接网络！", true);
                    break;
                default:
                    break;
            }
        }
    };
	
	
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long exitTime=0;
	/**
	 * 功能：重写按下物理按钮的方法
	 * 描述：按下两次程序后退键时关闭程序，并关闭后台Service
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// A second back press within 2000 ms exits. For example, presses at 10000 and 11500 ms
			// differ by 1500, so the second press stops the service and calls
			// ActivityCollector.finishAll. A gap over 2000 ms only shows the toast again and
			// resets the time.
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				// 弹出提示，可以有多种方式
				ToastUtil.showL(this, "再按一次退出程序", true);
				exitTime = System.currentTimeMillis();
				return false;
			} else
			{
				// 关闭后台Service并结束所有Activity
				Intent intent=new Intent();
				intent.setAction("startServiceActionString");
				// Service intents must be explicit (API 21+); the package makes it so.
				intent.setPackage(getPackageName());
				stopService(intent);
				ActivityCollector.finishAll();
			}
		}
		// Also reached after finishAll, and for every other key or repeated press.
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * 功能：设置JPush别名
     * 描述：以登录手机号作为别名，服务器按别名推送
     */
    private void setJPushTags()
    {
        // The alias is the login mobile number, so UserData.loginMobile must be set before
        // onCreate. The callback only logs the result code arg0.
        JPushInterface.setAlias(getApplicationContext(), UserData.loginMobile, new TagAliasCallback()
        {
            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2)
            {
                LogUtil.e("注册别名状态码", "arg0=" + arg0);
            }
        });
    }
    
	/**
	 * 功能：ListView适配器
	 * 描述：ListView的数据适配器
	 * 
	 */
	private class ListviewAdapter extends BaseAdapter
	{
		private Context context;
		private String[] datas;
		private LayoutInflater inflater;

		public ListviewAdapter(Context context, String[] datas)
		{
			this.context = context;
			this.datas = datas;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// One row per string in R.array.items; the header is not counted here.
			return datas.length;
		}

		@Override
		public Object getItem(int position)
		{
			return datas[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				// The ViewHolder is stored as the tag so a recycled row reuses it. The three
				// lookups below still run on every call.
				convertView = inflater.inflate(R.layout.left_drawerlayout_item, null);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.image = (ImageView) convertView.findViewById(R.id.left_imageView1);
			holder.next = (ImageView) convertView.findViewById(R.id.left_imageView2);
			holder.text = (TextView) convertView.findViewById(R.id.left_textView1);

			// position here excludes the header, so drawable i pairs with string i.
			holder.image.setImageDrawable(images.getDrawable(position));
			holder.text.setText(datas[position]);

			return convertView;
		}
	}

	class ViewHolder
	{
		ImageView image, next;
		TextView text;
	}

	private class MyViewPagerAdapter extends PagerAdapter
	{
		private List<View> views;

		public MyViewPagerAdapter(List<View> views)
		{
			this.views = views;
		}

		@Override
		public int getCount()
		{
			// Same as views.size(): an empty list gives zero pages.
			return (views.size() != 0) ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the view itself as the page key, so an identity check
			// matches it.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view that instantiateItem added for the same position.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

	};
}

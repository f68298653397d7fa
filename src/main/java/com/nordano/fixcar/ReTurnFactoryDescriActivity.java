/*
 * Shows the vehicle handover records of one order. The request is sent to Order_Audit with the id
 * from the "orderId" extra. Each entry of TakeVehcRegisterList fills one of four sections chosen
 * by TVR_Type, showing mileage, an oil-mass rating and, for types 2 and 4, a person. onCreate
 * hides every section in initView, starts the background request and shows the loading view.
 * mHandler later replaces the loading view with either the content or the no-data view.
 */
package com.nordano.fixcar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.LogUtil;
import com.nordano.common.NetThread;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReTurnFactoryDescriActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * -1 when the intent carries no "orderId"; the value is still put into the request URL.
	 */
	private int orderid;
	private LinearLayout button_back;
	private LinearLayout contentLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout nodataLayout;

	private LinearLayout qucheLayout;
	private TextView qucheMiles;
	private RatingBar qucheRatingBar;

	private LinearLayout jinchangLayout;
	private LinearLayout qucherenLayout;
	private TextView qucheren;
	private TextView jinchangMiles;
	private RatingBar jinchangRatingBar;

	private LinearLayout chuchangLayout;
	private TextView chuchangMiles;
	private RatingBar chuchangRatingBar;

	private LinearLayout songdaLayout;
	private LinearLayout jieshourenLayout;
	private TextView jieshouren;
	private TextView songdaMiles;
	private RatingBar songdaRatingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnfactory);

		initView();
		getDataAction();

		// Loading state stays until mHandler's reply switches to content or no-data.
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		nodataLayout.setVisibility(View.GONE);

	}

	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.returnfactory_backlayout);
		button_back.setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.returnfactory_contentLayout);
		loadingLayout = (RelativeLayout) findViewById(R.id.returnfactory_loadingRelativeLayout);
		nodataLayout = (RelativeLayout) findViewById(R.id.returnfactory_noDataRelativeLayout);

		qucheLayout = (LinearLayout) findViewById(R.id.returnfactory_qucheLayout);
		qucheMiles = (TextView) findViewById(R.id.returnfactory_quchemiles);
		qucheRatingBar = (RatingBar) findViewById(R.id.returnfactory_qucheyouRatingbar);
		// Each section stays hidden unless a record of its type arrives, so an order with only
		// types 1 and 2 shows just those two.
		qucheLayout.setVisibility(View.GONE);

		jinchangLayout = (LinearLayout) findViewById(R.id.returnfactory_jinchangLayout);
		qucherenLayout = (LinearLayout) findViewById(R.id.returnfactory_jingchangPersonLayout);
		qucheren = (TextView) findViewById(R.id.returnfactory_jinchangperson);
		jinchangMiles = (TextView) findViewById(R.id.returnfactory_jinchangmiles);
		jinchangRatingBar = (RatingBar) findViewById(R.id.returnfactory_jinchangyouRatingbar);
		jinchangLayout.setVisibility(View.GONE);

		chuchangLayout = (LinearLayout) findViewById(R.id.returnfactory_chuchangLayout);
		chuchangMiles = (TextView) findViewById(R.id.returnfactory_chuchangmiles);
		chuchangRatingBar = (RatingBar) findViewById(R.id.returnfactory_chuchangyouRatingbar);
		chuchangLayout.setVisibility(View.GONE);

		songdaLayout = (LinearLayout) findViewById(R.id.returnfactory_songdaLayout);
		jieshourenLayout = (LinearLayout) findViewById(R.id.returnfactory_songdaPersonLayout);
		jieshouren = (TextView) findViewById(R.id.returnfactory_songdaperson);
		songdaMiles = (TextView) findViewById(R.id.returnfactory_songdamiles);
		songdaRatingBar = (RatingBar) findViewById(R.id.returnfactory_songdayouRatingbar);
		songdaLayout.setVisibility(View.GONE);

		// Read last, but before getDataAction, which builds the URL from it.
		orderid = getIntent().getIntExtra("orderId", -1);

	}

	private void getDataAction() {
		// For orderid 25 this becomes Configs.url + "OrderServiceApp.svc/Order_Audit?id=25".
		String url = Configs.url + "OrderServiceApp.svc/Order_Audit?id=" + orderid;
		new NetThread.GetDataThread(mHandler, url, 1).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnfactory_backlayout:
			this.finish();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1 is handled; any other message leaves the loading view showing.
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					// A null or empty reply shows the no-data view, as an empty list does.
					if (result != null && !result.equals("")) {
						LogUtil.e("当前订单详情数据", result);

						JSONObject object = new JSONObject(result);
						// A reply without this key throws, and the catch block shows the no-data
						// view.
						JSONArray ListArray = object.getJSONArray("TakeVehcRegisterList");
						// A non-empty array reveals the content before the records are read. The
						// sections themselves stay hidden until their own type is matched.
						if (ListArray.length() > 0) {
							contentLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.GONE);

							for (int i = 0; i < ListArray.length(); i++) {
								JSONObject subObject = ListArray.getJSONObject(i);
								// A missing TVR_Type, TVR_Mileage or TVR_OilMass throws, and the
								// catch hides contentLayout. Sections filled by earlier records
								// are then no longer visible either.
								int TVR_Type = subObject.getInt("TVR_Type");
								double TVR_Mileage = subObject.getDouble("TVR_Mileage");
								double TVR_OilMass = subObject.getDouble("TVR_OilMass");
								String person;
								// Types other than 1 to 4 are skipped. If two records share a
								// type, the later one overwrites the earlier text and rating.
								switch (TVR_Type) {
								case 1:
									qucheLayout.setVisibility(View.VISIBLE);
									// String.valueOf on a double always keeps a decimal, so 1234.5
									// shows "1234.5公里" and 100 shows "100.0公里".
									qucheMiles.setText(String.valueOf(TVR_Mileage) + "公里");
									qucheRatingBar.setRating((float) TVR_OilMass);
									break;
								case 2:
									// isNull is also true when the key is present with a JSON null
									// value, so that case hides the person row as well.
									if (!subObject.isNull("TVR_GerCarPerson")) // 判断键值是否存在？"true":"false"
									{
										person = subObject.getString("TVR_GerCarPerson");
										qucheren.setText(person);
										qucherenLayout.setVisibility(View.VISIBLE);
									} else {
										qucherenLayout.setVisibility(View.GONE);
									}
									jinchangLayout.setVisibility(View.VISIBLE);
									jinchangMiles.setText(String.valueOf(TVR_Mileage) + "公里");
									jinchangRatingBar.setRating((float) TVR_OilMass);
									break;
								case 3:
									chuchangLayout.setVisibility(View.VISIBLE);
									chuchangMiles.setText(String.valueOf(TVR_Mileage) + "公里");
									chuchangRatingBar.setRating((float) TVR_OilMass);
									break;
								case 4:
									if (!subObject.isNull("TVR_GerCarPerson")) // 判断键值是否存在？"true":"false"
									{
										person = subObject.getString("TVR_GerCarPerson");
										jieshouren.setText(person);
										jieshourenLayout.setVisibility(View.VISIBLE);
									} else {
										jieshourenLayout.setVisibility(View.GONE);
									}
									songdaLayout.setVisibility(View.VISIBLE);
									songdaMiles.setText(String.valueOf(TVR_Mileage) + "公里");
									songdaRatingBar.setRating((float) TVR_OilMass);
									break;
								}
							}
						} else {
							// The reply parsed but the list was empty.
							contentLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
						}

					} else {
						contentLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						nodataLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure falls back to the same no-data view as an empty reply.
					contentLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
}

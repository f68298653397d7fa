/*
 * Shows one of two fragments for a single car in a shared container, chosen by a pair of tab-like
 * buttons. The car id comes from the intent extra "carID" and is copied into each fragment's
 * arguments bundle. Each fragment is created once, cached in a field, and later swapped in with
 * replace. switchBtn keeps the button styling in step with the fragment being shown.
 */
package com.nordano.fixcar;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.nordano.fragment.MaintencanceFragment;
import com.nordano.fragment.UpKeepFragment;

public class MaintenanceListActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout btnBackToPrevious;
	private TextView BtnMaintenance;
	private TextView BtnUpKeep;
	private FrameLayout containLayout;
	private View historyBtn;

	private MaintencanceFragment maintencanceFragment;
	private UpKeepFragment upKeepFragment;
	private int carId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenancelist);
		initWidget();
		// Must come before setDefaultFragment, which copies carId into the first fragment's
		// arguments.
		getDataFromOtherActivity();
		setDefaultFragment(1); //每次打开MaintenanceListActivity页面时都默认打开保养
		switchBtn(1); //每次打开时都默认置为保养页面
	}

	private void initWidget()
	{
		btnBackToPrevious = (LinearLayout) findViewById(R.id.maintenancelist_backlayout);
		containLayout = (FrameLayout) findViewById(R.id.maintenancelist_containLayout);
		BtnMaintenance = (TextView) findViewById(R.id.maintenancelist_maintenance);
		BtnUpKeep = (TextView) findViewById(R.id.maintenancelist_upkeep);
		btnBackToPrevious.setOnClickListener(this);
		BtnMaintenance.setOnClickListener(this);
		BtnUpKeep.setOnClickListener(this);

	}

	private void getDataFromOtherActivity()
	{
		// Gives -1 when the caller passes no carID, and the fragments receive that value as it is.
		carId = getIntent().getIntExtra("carID", -1);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.maintenancelist_backlayout:
			finish();  //返回上一页
			break;

		case R.id.maintenancelist_maintenance:
			FragmentManager fm1 = getFragmentManager();
			FragmentTransaction transaction1 = fm1.beginTransaction();
			switchBtn(1);

			// Created only on the first display. Later clicks put the same instance, with its
			// original arguments, back into the container.
			if (maintencanceFragment==null)
			{
				maintencanceFragment = new MaintencanceFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("carID", carId);
				maintencanceFragment.setArguments(bundle);
			}
			transaction1.replace(R.id.maintenancelist_containLayout, maintencanceFragment);
			transaction1.commit();
			break;

		case R.id.maintenancelist_upkeep:
			FragmentManager fm2 = getFragmentManager();
			FragmentTransaction transaction2 = fm2.beginTransaction();
			switchBtn(2);

			if (upKeepFragment==null)
			{
				upKeepFragment = new UpKeepFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("carID", carId);
				upKeepFragment.setArguments(bundle);
			}
			transaction2.replace(R.id.maintenancelist_containLayout, upKeepFragment);
			transaction2.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Case 1 shows the maintencance fragment and case 2 the upkeep fragment, using the same lazy
	 * creation as onClick. Any other value commits an empty transaction.
	 */
	private void setDefaultFragment(int i)
	{
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		switch (i)
		{
		case 1:
			if (maintencanceFragment==null)
			{
				maintencanceFragment = new MaintencanceFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("carID", carId);
				maintencanceFragment.setArguments(bundle1);
			}
			transaction.replace(R.id.maintenancelist_containLayout, maintencanceFragment);
			break;
		case 2:
			if (upKeepFragment==null)
			{
				upKeepFragment = new UpKeepFragment();
				Bundle bundle2 = new Bundle();
				bundle2.putInt("carID", carId);
				upKeepFragment.setArguments(bundle2);
			}
			transaction.replace(R.id.maintenancelist_containLayout, upKeepFragment);
			break;

		default:break;
		}

		transaction.commit();
	}

	private void switchBtn(int i)
	{
		// 先置为默认
		BtnMaintenance.setBackgroundResource(R.drawable.bg_order_left_def);
		BtnMaintenance.setTextColor(Color.rgb(27, 157, 255));
		BtnUpKeep.setBackgroundResource(R.drawable.bg_order_right_def);
		BtnUpKeep.setTextColor(Color.rgb(27, 157, 255));

		switch (i)
		{
		case 1:
			BtnMaintenance.setBackgroundResource(R.drawable.bg_order_left_set);
			BtnMaintenance.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 2:
			BtnUpKeep.setBackgroundResource(R.drawable.bg_order_right_set);
			BtnUpKeep.setTextColor(Color.rgb(255, 255, 255));
			break;
		default:
			break;
		}
	}

}

/*
 * Hosts two order-list fragments in one container, with a tab pair that switches between them and
 * a collapsible search panel above. The current-order fragment is shown on start. Start and end
 * times are picked in DateTimePickActivity and come back through onActivityResult. The search
 * button passes the split text and the two times to the OrderSearch callback registered through
 * setOrderSearch. Both search and cancel then clear the panel and reset DateTimePickActivity's
 * static state. Certain activity results re-run the search with empty filters.
 */
package com.nordano.fixcar;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.common.BaseActivity;
import com.nordano.fragment.CurrentOrderFragment;
import com.nordano.fragment.HistoryOrderFragment;
import com.nordano.interfaces.OrderSearch;

public class OrderManageActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout button_back;
	private FrameLayout content;
	private TextView currentBtn;
	private TextView historyBtn;
	private CurrentOrderFragment currentOrderFragment;
    private HistoryOrderFragment historyOrderFragment;
    private LinearLayout button_search;
    /**
     * Receives the search filters. The search button and the 11/110 and 22/220 results all call
     * it, so it must be registered before any of them happen.
     */
    private OrderSearch orderSearch;

    private RelativeLayout titleLayout;
    private PopupWindow popupWindow;
    private LinearLayout searchOrderLayout;

    private EditText splitEditText;
    private TextView startTimeEditText;
    private TextView endTimeEditText;



    /**
     * Registers the receiver of search requests. Each call replaces the one registered before it.
     */
    public void setOrderSearch(OrderSearch orderSearch){
    	this.orderSearch=orderSearch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_ordermanage);
	    // Must run before switchBtn, which styles currentBtn and historyBtn; both are only looked
	    // up here.
	    initView();
	    //初始化默认显示页当前订单
	    setDefaultFragment(1);
	    // Highlights the current-order tab so the tab style matches the fragment that
	    // setDefaultFragment(1) just placed.
	    switchBtn(1);
    }

    private void initView() {
    	titleLayout=(RelativeLayout)findViewById(R.id.ordermanage_titleLayout);

		button_back=(LinearLayout)findViewById(R.id.ordermanage_backlayout);
		button_search=(LinearLayout)findViewById(R.id.ordermanage_btnSearchLayout);
		currentBtn=(TextView)findViewById(R.id.ordermanage_currentorder);
		historyBtn=(TextView)findViewById(R.id.ordermanage_historyorder);
		content=(FrameLayout)findViewById(R.id.ordermanage_content);

		searchOrderLayout=(LinearLayout)findViewById(R.id.orderSearchLayout);
		// Hidden at start, so the first tap on the search button shows the panel.
		searchOrderLayout.setVisibility(View.GONE);
		splitEditText=(EditText)findViewById(R.id.orderSearch_splite);
		startTimeEditText=(TextView)findViewById(R.id.orderSearch_startTime);
		endTimeEditText=(TextView)findViewById(R.id.orderSearch_endTime);
		TextView btn_search=(TextView)findViewById(R.id.orderSearch_btnSearch);
		TextView btn_cancel=(TextView)findViewById(R.id.orderSearch_btnCancel);

		btn_search.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		startTimeEditText.setOnClickListener(this);
		endTimeEditText.setOnClickListener(this);


		//初始化事件
		button_back.setOnClickListener(this);
		button_search.setOnClickListener(this);
		currentBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		    case R.id.ordermanage_backlayout://返回上一页
		    finish();
			break;
		    case R.id.ordermanage_btnSearchLayout://搜索操作
		    // Flips the panel between GONE and VISIBLE. An INVISIBLE panel is left as it is,
		    // because neither branch matches it.
		    if(searchOrderLayout.getVisibility()==View.GONE){
		    	searchOrderLayout.setVisibility(View.VISIBLE);
		    }else if(searchOrderLayout.getVisibility()==View.VISIBLE){
		    	searchOrderLayout.setVisibility(View.GONE);
		    }
			break;
		    case R.id.ordermanage_currentorder://切换至当前订单
		    FragmentManager fm = getFragmentManager();
		    FragmentTransaction transaction = fm.beginTransaction();
		    // The tab style is switched before the transaction commits. A repeat tap still runs a
		    // replace with the same instance.
		    switchBtn(1);
	        // The fragment is created lazily and then kept in the field, so later switches reuse
	        // the same instance rather than building a new one.
	        if (null == currentOrderFragment) {
	            currentOrderFragment = new CurrentOrderFragment();
	        }
	        // replace, not add, so the container holds only one order fragment at a time.
	        transaction.replace(R.id.ordermanage_content, currentOrderFragment);
		    transaction.commit();
			break;
		    case R.id.ordermanage_historyorder://切换至历史订单
	        FragmentManager fm2 = getFragmentManager();
		    FragmentTransaction transaction2 = fm2.beginTransaction();
		    switchBtn(2);
	        if (null == historyOrderFragment) {
	        	historyOrderFragment = new HistoryOrderFragment();
	        }
	        // Same lazy create-and-reuse pattern as the current-order case, applied to the history
	        // fragment.
	        transaction2.replace(R.id.ordermanage_content, historyOrderFragment);
	        transaction2.commit();
			break;
		    case R.id.orderSearch_startTime:
		    	Intent intent1=new Intent();
		    	intent1.setClass(this, DateTimePickActivity.class);
		    	// Request code 1 pairs with result code 10 in onActivityResult, which fills the
		    	// start-time field. The end picker uses 2 and 20 in the same way.
		    	intent1.putExtra("type", 1);
		    	startActivityForResult(intent1, 1);
		    	break;
		    case R.id.orderSearch_endTime:
		    	Intent intent2=new Intent();
		    	intent2.setClass(this, DateTimePickActivity.class);
		    	intent2.putExtra("type", 2);
		    	startActivityForResult(intent2, 2);
		    	break;
		    case R.id.orderSearch_btnSearch:
		    	searchOrderLayout.setVisibility(View.GONE);
		    	// Unfilled fields are read as empty strings, so the callback receives "" for any
		    	// filter left blank.
		    	String spliteStr=splitEditText.getText().toString();
		        String startTimeStr=startTimeEditText.getText().toString();
		        String endTimeStr=endTimeEditText.getText().toString();
		    	// The values are passed before the fields are cleared below; clearing first would
		    	// send empty filters.
		    	orderSearch.searchOrder(spliteStr, startTimeStr, endTimeStr);
		    	splitEditText.setText("");
		    	startTimeEditText.setText("");
		    	endTimeEditText.setText("");
		    	// Search and cancel both reset the picker's static from and stored times, so the
		    	// next pick starts from the same state either way.
		    	DateTimePickActivity.from=-1;
	    		DateTimePickActivity.saveTimeString="";
	    		DateTimePickActivity.saveEndTimeString="";
		    	break;
		    case R.id.orderSearch_btnCancel:
		    	searchOrderLayout.setVisibility(View.GONE);
		    	splitEditText.setText("");
		    	startTimeEditText.setText("");
		    	endTimeEditText.setText("");
		    	DateTimePickActivity.from=-1;
	    		DateTimePickActivity.saveTimeString="";
	    		DateTimePickActivity.saveEndTimeString="";
		    	break;
	    }
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is applied only when both the request code and the matching result code agree.
		// For example, request 1 with result 10 sets the start time, and any other pairing is
		// ignored.
		if(requestCode==1&&resultCode==10){
			String datetimeString=data.getStringExtra("datetime");
			startTimeEditText.setText(datetimeString);
		}else if(requestCode==2&&resultCode==20){
			String datetimeString=data.getStringExtra("datetime");
			endTimeEditText.setText(datetimeString);
		}else if(requestCode==11&&resultCode==110){
			// Request 11 with result 110, and request 22 with result 220, both re-run the search
			// with all three filters empty.
			orderSearch.searchOrder("", "", "");
		}else if(requestCode==22&&resultCode==220){
			orderSearch.searchOrder("", "", "");
		}

	}

	/**
	 * Places the fragment selected by TypeId (1 for current, 2 for history) with the same lazy
	 * instances that onClick uses. Any other value commits an empty transaction.
	 */
	private void setDefaultFragment(int TypeId) {
    	FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
		switch (TypeId) {
		     case 1:
	        	if (null == currentOrderFragment) {
	        		currentOrderFragment = new CurrentOrderFragment();
	            }
		        transaction.replace(R.id.ordermanage_content, currentOrderFragment);
				break;
			 case 2:
		        if (null == historyOrderFragment) {
			    	historyOrderFragment = new HistoryOrderFragment();
			    }
			    transaction.replace(R.id.ordermanage_content, historyOrderFragment);
				break;
		}
		transaction.commit();
    }

    /**
     * 切换tab状态
     */
    private void switchBtn(int typeFlag){
    	// Both tabs are first reset to their default background and blue text, then only the
    	// chosen one is highlighted. A typeFlag other than 1 or 2 therefore leaves both tabs
    	// unselected.
    	currentBtn.setBackgroundResource(R.drawable.bg_order_left_def);
    	currentBtn.setTextColor(Color.rgb(27,157,255));
    	historyBtn.setBackgroundResource(R.drawable.bg_order_right_def);
    	historyBtn.setTextColor(Color.rgb(27,157,255));
    	switch(typeFlag){
    	      case 1:
    	    	  currentBtn.setBackgroundResource(R.drawable.bg_order_left_set);
    	          currentBtn.setTextColor(Color.rgb(255, 255, 255));
    	    	break;
    	      case 2:
    	    	  historyBtn.setBackgroundResource(R.drawable.bg_order_right_set);
    	          historyBtn.setTextColor(Color.rgb(255, 255, 255));
    	    	break;
    	}
    }


}

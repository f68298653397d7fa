/*
 * Lets the user pick pictures from all JPEG and PNG images on external storage. A background
 * thread queries MediaStore for their file paths into list. It then signals mHandler, which builds
 * the ChildAdapter grid on the main thread. Each click maps the adapter's selected indexes back to
 * paths. Preview opens PictureViewpagerActivity with those paths. Confirm returns them with result
 * code 50, but only when 1 to 9 pictures are selected.
 */
package com.nordano.fixcar;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.adapter.ChildAdapter;
import com.nordano.common.BaseActivity;
import com.nordano.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PictureChildGridviewActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout button_back;
	private TextView button_prelook;
	private TextView button_confirm;
	private GridView mGridView;//显示所有图片
	/**
	 * Filled by the worker thread. It is read by onClick only through indexes from the adapter,
	 * which exists only after loading has finished.
	 */
	private List<String> list=new ArrayList<String>();
	/**
	 * Rebuilt on every click, including back, from the current selection.
	 */
	private ArrayList<String> pathList;
	private ChildAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picturechildgridview);
		initView();
		getImages();
	}

	private void initView() {
		button_back=(LinearLayout)findViewById(R.id.picturechildgridview_backlayout);
		button_prelook=(TextView)findViewById(R.id.picturechildgridview_prelook);
		button_confirm=(TextView)findViewById(R.id.picturechildgridview_confirm);
		mGridView=(GridView)findViewById(R.id.picturechildgridview_gridView1);

		button_back.setOnClickListener(this);
		button_prelook.setOnClickListener(this);
		button_confirm.setOnClickListener(this);
	}

	/**
	 * 图片选择页的点击事件
	 */
	@Override
	public void onClick(View view) {

		// 图片尚未加载完成时没有选中项
		List<Integer> indexList=adapter!=null?adapter.getSelectItems():new ArrayList<Integer>();
		pathList=new ArrayList<String>();
		for(int i=0;i<indexList.size();i++){
			int index=indexList.get(i);
			// The selected indexes are positions in list. For example, a selection of [0, 3]
			// yields the first and fourth queried paths.
			String pathString=list.get(index);
			pathList.add(pathString);
		}
		switch (view.getId()) {
		      case R.id.picturechildgridview_backlayout:
		    	    finish();
		    	   break;
			  case R.id.picturechildgridview_prelook:
				  if(pathList.size()>0){
					  // This toast does not end the case, so a preview still opens with more than
					  // 9 paths. The confirm case, by contrast, breaks out after the same toast.
					  if(pathList.size()>9){
							ToastUtil.showL(getApplication(), "最多只能选择9张图片", true);
					   }
					  Intent intent=new Intent();
					  intent.setClass(this, PictureViewpagerActivity.class);
					  intent.putStringArrayListExtra("data", pathList);
					  startActivity(intent);
				  }else{
					  ToastUtil.showL(getApplication(), "请选择图片", true);
				  }
			      break;
			  case R.id.picturechildgridview_confirm:
				  if(pathList.size()==0){
						ToastUtil.showL(getApplication(), "请最少选择1张图片", true);
						break;
					}
				  if(pathList.size()>9){
						ToastUtil.showL(getApplication(), "最多只能选择9张图片", true);
						break;
				  }
					Intent intent=new Intent();
					intent.putStringArrayListExtra("data", pathList);
					// Result code 50 and the "data" extra are what the caller receives as the
					// chosen paths.
					setResult(50, intent);
					finish();
			      break;
		}
	}

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			    case 1:
			    	// Created only here, once loading has finished. Until then adapter is null,
			    	// and onClick treats the selection as empty.
			    	adapter=new ChildAdapter(getApplication(), list, mGridView);
				    mGridView.setAdapter(adapter);
			    	break;
			}
		}
	};

	/**
	 * 获取外部存储中所有的jpeg和png图片
	 */
	private void getImages() {
		// Without mounted storage no thread starts, so adapter stays null and every click sees an
		// empty selection.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Uri mImageUri=Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver=getContentResolver();
				// Selects rows whose MIME type is either image/jpeg or image/png, sorted by
				// DATE_MODIFIED in ascending order.
				Cursor mCursor=mContentResolver.query(mImageUri, null, Media.MIME_TYPE+"=? or "+
						Media.MIME_TYPE+"=?", new String[]{"image/jpeg","image/png"}, Media.DATE_MODIFIED);

				while(mCursor.moveToNext()){
					String path=mCursor.getString(mCursor.getColumnIndex(Media.DATA));
					list.add(path);
				}
				mCursor.close();
				// Sent only after every row has been read and the cursor closed, so the grid is
				// built from the complete list.
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

}

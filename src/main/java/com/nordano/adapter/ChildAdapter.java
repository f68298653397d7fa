/*
 * Shows image paths as a grid of check-box thumbnails and remembers which positions are ticked.
 * getView binds a row: it re-attaches the check-box listener, restores the tick from mSelectMap,
 * and decodes a thumbnail sized by the grid's current column width. The selection is keyed by
 * position, not by path, so it only lines up with the list while the list keeps its order.
 * getSelectItems reads that map back for the caller.
 */
package com.nordano.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.nordano.fixcar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片选择的网格: each image path shown as a thumbnail with a check box.
 */
public class ChildAdapter extends BaseAdapter {
	/**
	 * Held by reference and never copied; positions in mSelectMap refer to indexes in this list.
	 */
	private List<String> list;
	/**
	 * Read on every bind for its column width, which sets the thumbnail size.
	 */
	private GridView mGridView;
	private LayoutInflater mInflater;
	/** 每个位置的选中状态 **/
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	public ChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.list = list;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so the row uses the grid's default layout params.
			convertView = mInflater.inflate(R.layout.grid_child_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.child_image);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row brings back the views found when it was first inflated, so
			// findViewById runs only once per row.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced before the box is set, so a recycled row records its new
		// position.
		viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Entries are only ever added or overwritten, never removed, so unticking stores
				// false rather than dropping the key.
				mSelectMap.put(position, isChecked);
			}
		});
		// Positions never touched have no entry and show unticked.
		viewHolder.mCheckBox.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
		// The file is read again on every bind; the size follows the column width at that moment.
		viewHolder.mImageView.setImageBitmap(decodeThumbnail(list.get(position), mGridView.getColumnWidth()));
		return convertView;
	}

	/**
	 * 按列宽缩小读取图片: halves the sample size while the picture stays at least twice the column
	 * width, e.g. a 4000 px photo in a 240 px column is read at 1/8.
	 */
	private Bitmap decodeThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's dimensions into options, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The shorter side decides the scale, so the thumbnail's short side stays at least the
		// column width.
		int side = Math.min(options.outWidth, options.outHeight);
		// A column width of 0, as before layout, leaves the sample at 1. Example: a 3000 px side
		// in a 300 px column gives 2, 4, 8, then stops because 3000/16 is 187, so the picture is
		// read at 375 px.
		while (size > 0 && side / (sample * 2) >= size) {
			sample *= 2;
		}
		// The second pass decodes the pixels at the sample size found above.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 获取选中的位置, in ascending order
	 */
	public List<Integer> getSelectItems() {
		List<Integer> selectList = new ArrayList<Integer>();
		// Walking indexes from 0 upward is what gives the ascending order, and ticks recorded
		// beyond the list's size are ignored.
		for (int i = 0; i < list.size(); i++) {
			if (mSelectMap.containsKey(i) && mSelectMap.get(i)) {
				selectList.add(i);
			}
		}
		return selectList;
	}

	/**
	 * Cached on each row through setTag.
	 */
	private class ViewHolder {
		ImageView mImageView;
		CheckBox mCheckBox;
	}
}

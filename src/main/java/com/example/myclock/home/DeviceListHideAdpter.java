/*
 * Feeds a list view with one row per DeviceListJson entry, showing its name, its device code after
 * "ID:", and an online or offline look chosen from its link status. Rows are recycled: the five
 * child views are looked up once when a row is inflated and kept in a ViewHolder stored as the
 * row's tag. The adapter keeps the list it is given rather than a copy, so changes made by the
 * owner show after notifyDataSetChanged. It also acts as a click listener that hands every click
 * to the Callback given at construction.
 */
package com.example.myclock.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myclock.R;

import java.util.List;

public class DeviceListHideAdpter extends BaseAdapter implements View.OnClickListener {
	Context context;
	List<DeviceListJson> mlistData;

	private Callback mCallback;

	public interface Callback {
		public void click(View v);
	}

	/**
	 * Passes the clicked view unchanged to the callback, so the owner decides what the click
	 * means.
	 */
	@Override
	public void onClick(View v) {
		mCallback.click(v);
	}

	public DeviceListHideAdpter(Context mcontext, List<DeviceListJson> list,
			Callback callback) {
		super();
		context = mcontext;
		mlistData = list;
		this.mCallback = callback;

	}

	@Override
	public int getCount() {
		return mlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id matches an item only while the list order
		// stays the same.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final int pos = position; // ListView item 的位置
		// A null convertView means there is no recycled row, so one is inflated with attachToRoot
		// false and the ListView adds it itself.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.devicelisthide_item, parent,
					false);
			holder = new ViewHolder();
			// 初始化resource实例中的内部类
			holder.devicename = (TextView) convertView
					.findViewById(R.id.devicename);
			holder.tv_deviceid = (TextView) convertView.findViewById(R.id.tv_deviceid);
			holder.tv_outline = (TextView) convertView.findViewById(R.id.tv_outline);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_light = (ImageView) convertView.findViewById(R.id.iv_light);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 为holder设置数据
		DeviceListJson model = mlistData.get(pos);
		// Only the exact text "false" gives the offline look: gray dot, plain icon and the offline
		// label shown. Any other value, such as "true", lights the row and hides the label. The
		// link status must not be null here.
		if(model.getLink_status().equals("false")){
			holder.iv_light.setImageResource(R.drawable.round_gray2x);  
			holder.iv_icon.setImageResource(R.drawable.clockicon);
			holder.tv_outline.setVisibility(View.VISIBLE);
		}else{
			holder.iv_light.setImageResource(R.drawable.round_default2x);  
			holder.iv_icon.setImageResource(R.drawable.clockicon_light);
			holder.tv_outline.setVisibility(View.GONE);
		}
		holder.devicename.setText(model.getName());
		// A device code of 42 is shown as "ID:42".
		holder.tv_deviceid.setText("ID:"+model.getDevice_code());
		return convertView;
	}

	final class ViewHolder {
		// 变量声明
		TextView devicename;
		TextView tv_deviceid;
		TextView tv_outline;
		ImageView iv_icon;
		ImageView iv_light;

	}
}

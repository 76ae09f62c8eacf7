/*
 * Adapts a list of lock users to rows showing each user's name and "ID：" followed by the user
 * code, reusing row views through a ViewHolder stored in each view's tag. The list is held by
 * reference, so changes the owner makes to it appear after notifyDataSetChanged.
 */
package com.example.myclock.clock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myclock.R;

import java.util.List;

public class ClockUseListAdpter extends BaseAdapter {

	Context context;
	List<ClockUserJson> mlistData;

	public ClockUseListAdpter(Context context,List<ClockUserJson> list) {
		this.context = context;
		mlistData = list;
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
		// The id is just the position, so it changes whenever rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder viewHolder;
		// Inflate and look up the two TextViews only for a new row; a recycled row brings its
		// holder back from the tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.clockuselist_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.devicename);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_deviceid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ClockUserJson model = mlistData.get(pos);
		viewHolder.tv_name.setText(model.getUsername());
		viewHolder.tv_id.setText("ID："+model.getUser_code());
		return convertView;
	}

	final class ViewHolder {
		TextView tv_name;
		TextView tv_id;
	}
}

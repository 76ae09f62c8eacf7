/*
 * Adapts a list of ApiRecordJson alarm records to clockrecordlist_item rows. getView reuses
 * recycled rows through a ViewHolder kept in the view tag. It fills in the gateway name, looked up
 * in the local database by gateway code, along with the device code and the time. It then maps the
 * record way to an icon and label.
 */
package com.example.myclock.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myclock.MyApplication;
import com.example.myclock.R;

import java.util.List;

public class ClockRecordListAdpter extends BaseAdapter {
	Context context;
	/**
	 * Held as passed in, not copied; getCount and getView read it directly.
	 */
	List<ApiRecordJson> mlistData;
	
	public ClockRecordListAdpter(Context context, List<ApiRecordJson> mlistData) {
		this.context = context;
		this.mlistData = mlistData;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final int pos = position;
		// Inflating only when no recycled row is given, and caching the child views in the tag,
		// avoids repeated findViewById calls while scrolling.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.clockrecordlist_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_boxname = (TextView) convertView.findViewById(R.id.tv_boxid);
			viewHolder.tv_clockname = (TextView) convertView.findViewById(R.id.tv_deviceid);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_way = (TextView) convertView.findViewById(R.id.tv_way);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ApiRecordJson  model=mlistData.get(pos);
		
		viewHolder.tv_boxname.setText(MyApplication.getDb().getGatewayName(model.getGatewayCode()));
		viewHolder.tv_clockname.setText(model.getDeviceCode());
		viewHolder.tv_time.setText(model.getRecordTime());
		// Way "10" gets the unlock icon with the key label. "11" and "12" share the other icon and
		// differ only in text.
		if(model.getRecordWay().equals("10")){
			viewHolder.iv_icon.setImageResource(R.drawable.unnomore);
			viewHolder.tv_way.setText("钥匙开锁");
		}else if(model.getRecordWay().equals("11")){
			viewHolder.iv_icon.setImageResource(R.drawable.innomore);
			viewHolder.tv_way.setText("外壳被撬开锁");
		}else if(model.getRecordWay().equals("12")){
			viewHolder.iv_icon.setImageResource(R.drawable.innomore);
			viewHolder.tv_way.setText("非法用户报警");
		}else{
			// 未列出的报警方式：不留下复用行上一条记录的图标和文字
			viewHolder.iv_icon.setImageDrawable(null);
			viewHolder.tv_way.setText("");
		}
		return convertView;
	}

	final class ViewHolder {
		TextView tv_boxname, tv_clockname;
		TextView tv_way, tv_time;
		ImageView iv_icon;
	}
}

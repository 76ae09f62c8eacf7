/*
 * Adapts a device's unlock records to rows with an icon and label chosen by record way, the record
 * time, and the opener's name, which is looked up in the database on every bind. Row views are
 * recycled through a ViewHolder kept in each view's tag, and the list is held by reference, so the
 * owner's in-place refills show after notifyDataSetChanged.
 */
package com.example.myclock.clock;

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

public class RecordListAdpter extends BaseAdapter {

	Context context;
	List<ClockRecordJson> mlistData;

	public RecordListAdpter(Context context,List<ClockRecordJson> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder viewHolder;
		// Inflate and look up the four views only for a new row; a recycled row brings its holder
		// back from the tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.recordlist_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.devicename);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_deviceid);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.iv_imagelink = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ClockRecordJson model = mlistData.get(pos);
		// Ways 1 to 8 and 10 to 12 each set both the icon and the label; 11 and 12 share one icon.
		// E.g. way 5 shows fandic with the fingerprint plus IC card label.
		if(model.getRecord_way() == 1){
			viewHolder.iv_imagelink.setImageResource(R.drawable.zhiwen);
			viewHolder.tv_name.setText("指纹开锁");
		}else if(model.getRecord_way() == 2){
			viewHolder.iv_imagelink.setImageResource(R.drawable.pwdopen);
			viewHolder.tv_name.setText("密码开锁");
		}else if(model.getRecord_way() == 3){
			viewHolder.iv_imagelink.setImageResource(R.drawable.iccard);
			viewHolder.tv_name.setText("IC卡开锁");
		}else if(model.getRecord_way() == 10){
			viewHolder.iv_imagelink.setImageResource(R.drawable.nomore);
			viewHolder.tv_name.setText("钥匙开锁");
		}else if(model.getRecord_way() == 11){
			viewHolder.iv_imagelink.setImageResource(R.drawable.innomore);
			viewHolder.tv_name.setText("外壳被撬开锁");
		}else if(model.getRecord_way() == 12){
			viewHolder.iv_imagelink.setImageResource(R.drawable.innomore);
			viewHolder.tv_name.setText("非法用户报警");
		}else if(model.getRecord_way() == 8){
			viewHolder.iv_imagelink.setImageResource(R.drawable.actpwd);
			viewHolder.tv_name.setText("动态密码开锁");
		}else if(model.getRecord_way() == 4){
			viewHolder.iv_imagelink.setImageResource(R.drawable.fandpwd);
			viewHolder.tv_name.setText("指纹+密码开锁");
		}else if(model.getRecord_way() == 5){
			viewHolder.iv_imagelink.setImageResource(R.drawable.fandic);
			viewHolder.tv_name.setText("指纹+IC卡开锁");
		}else if(model.getRecord_way() == 6){
			viewHolder.iv_imagelink.setImageResource(R.drawable.pwdandic);
			viewHolder.tv_name.setText("密码+IC卡开锁");
		}else if(model.getRecord_way() == 7){
			viewHolder.iv_imagelink.setImageResource(R.drawable.fpwdic);
			viewHolder.tv_name.setText("指纹+密码+IC卡开锁");
		}else{
			// 未列出的开锁方式：不留下复用行上一条记录的图标和文字
			viewHolder.iv_imagelink.setImageDrawable(null);
			viewHolder.tv_name.setText("");
		}
		
		// Time and opener are set for every row whatever the way, so recycled rows never keep old
		// values in these fields.
		viewHolder.tv_time.setText(model.getRecord_time());
		// The name lookup queries the database each time a row is bound, using the record's user
		// code and device code.
		viewHolder.tv_id.setText("开锁人："+MyApplication.getDb().getUserName(model.getUser_code(),model.getDevicecode()));

		return convertView;
	}

	final class ViewHolder {
		TextView tv_time;
		TextView tv_name;
		TextView tv_id;
		ImageView iv_imagelink;
	}
}

/*
 * Turns DeviceListJson rows into devicelist_item views that show the name, "ID:" plus the device
 * code, a status light, a clock icon and an offline label. Child views are looked up only when a
 * row is inflated and are kept in a ViewHolder stored in the tag, so recycled rows skip
 * findViewById. ClockListActivity uses this adapter for its normal in-device list.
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

public class DeviceListAdpter   extends BaseAdapter {
    Context context;
    List<DeviceListJson> mlistData;
    public DeviceListAdpter(Context c,List<DeviceListJson> g) {
        context=c;
        // Holds the caller's list by reference; ClockListActivity refills that list in place and
        // then calls notifyDataSetChanged.
        mlistData=g;
    }
    public int getCount() {
        return mlistData.size();
    }

    public Object getItem(int position) {
        return mlistData.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when the list is rebuilt.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.devicelist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.devicename = (TextView) convertView.findViewById(R.id.devicename);
            viewHolder.tv_deviceid = (TextView) convertView.findViewById(R.id.tv_deviceid);
            viewHolder.tv_outline=(TextView) convertView.findViewById(R.id.tv_outline);
            viewHolder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.iv_light=(ImageView)convertView.findViewById(R.id.iv_light);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DeviceListJson model = mlistData.get(position);
        // A row is offline only when link_status is exactly "false", which gives a gray light, the
        // plain icon and a visible tv_outline. Any other non-null value, including "true", shows
        // the default light and the lit icon. Both branches set all three views, so a recycled row
        // never keeps the previous row's state.
        if (model.getLink_status().equals("false")){
            viewHolder.iv_light.setImageResource(R.drawable.round_gray2x);
            viewHolder.iv_icon.setImageResource(R.drawable.clockicon);
            viewHolder.tv_outline.setVisibility(View.VISIBLE);
        }else {
            viewHolder.iv_light.setImageResource(R.drawable.round_default2x);
            viewHolder.iv_icon.setImageResource(R.drawable.clockicon_light);
            viewHolder.tv_outline.setVisibility(View.GONE);
        }
        viewHolder.devicename.setText(model.getName());
        viewHolder.tv_deviceid.setText("ID:"+model.getDevice_code());
        return convertView;
    }

    final class ViewHolder {
        TextView devicename, tv_deviceid,tv_outline;
        ImageView iv_icon,iv_light;
    }
}

/*
 * Renders the pairing rows of MateDeviceActivity, turning each row's channel number into a status
 * text and colour. It reads the list object it is given, so the activity's edits show after
 * notifyDataSetChanged. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.example.myclock.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myclock.R;

import java.util.List;

public class MateListAdpter extends BaseAdapter {

    Context context;
    List<DeviceListJson> mlistData;

    /**
     * Keeps the caller's list reference itself, so size and rows always follow the owner's current
     * list.
     */
    public MateListAdpter(Context context, List<DeviceListJson> data) {
        this.context = context;
        mlistData = data;
    }

    @Override
    public int getCount() {
        return mlistData.size();
    }

    @Override
    public Object getItem(int position) {
        return mlistData.get(position);
    }

    /**
     * Ids are positions, so they shift when rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        final int pos = position;
        // The row view is inflated and its three text views cached only for a new view; a recycled
        // view gets its holder back from the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.matelist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_status = ((TextView) convertView.findViewById(R.id.tv_status));
            viewHolder.tv_codeid = ((TextView) convertView.findViewById(R.id.tv_codeid));
            viewHolder.tv_idnum = ((TextView) convertView.findViewById(R.id.tv_idnum));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DeviceListJson model = mlistData.get(pos);
        // The label uses the zero-based position, so the first row shows "ID0:".
        viewHolder.tv_idnum.setText("ID" + String.valueOf(pos) + ":");
        viewHolder.tv_codeid.setText(model.getDevice_code());
        // Status codes: 0 connecting, 1 connected, 11 pairing, and 2 or 22 paired are shown in
        // blue; 3 connection failed and 4 pair failed are shown in red.
        if (model.getChannel_no() == 0) {
            viewHolder.tv_status.setText("连接中...");
            viewHolder.tv_status.setTextColor(Color.parseColor("#4db1ff"));
        } else if (model.getChannel_no() == 1) {
            viewHolder.tv_status.setText("连接成功");
            viewHolder.tv_status.setTextColor(Color.parseColor("#4db1ff"));
        } else if (model.getChannel_no() == 11) {
            viewHolder.tv_status.setText("对码中...");
            viewHolder.tv_status.setTextColor(Color.parseColor("#4db1ff"));
        } else if (model.getChannel_no() == 2) {
            viewHolder.tv_status.setText("对码成功");
            viewHolder.tv_status.setTextColor(Color.parseColor("#4db1ff"));
        } else if (model.getChannel_no() == 22) {
            viewHolder.tv_status.setText("对码成功");
            viewHolder.tv_status.setTextColor(Color.parseColor("#4db1ff"));
        } else if (model.getChannel_no() == 3) {
            viewHolder.tv_status.setText("连接失败");
            viewHolder.tv_status.setTextColor(Color.parseColor("#FF0000"));
        } else if (model.getChannel_no() == 4) {
            viewHolder.tv_status.setText("对码失败");
            viewHolder.tv_status.setTextColor(Color.parseColor("#FF0000"));
        }
        return convertView;
    }

    /**
     * Caches the row's text views so getView avoids repeated findViewById calls on recycled rows.
     */
    final class ViewHolder {
        TextView tv_status;
        TextView tv_codeid;
        TextView tv_idnum;
    }

}

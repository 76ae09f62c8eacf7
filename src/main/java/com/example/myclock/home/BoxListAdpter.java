/*
 * Turns a list of BoxListJson into boxlist_item rows that show the name, "ID:" plus the gateway
 * code, and an icon and label that depend on link status. Rows are recycled through a ViewHolder
 * stored in the view tag, so the child views are looked up only when a row is inflated. The
 * adapter does no click handling of its own.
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

public class BoxListAdpter extends BaseAdapter {
    Context context;
    List<BoxListJson> mlistData;
    public BoxListAdpter(Context c,List<BoxListJson> g) {
        context=c;
        // Keeps the caller's list by reference, so edits to it appear after the caller calls
        // notifyDataSetChanged.
        mlistData=g;
    }
    public int getCount() {
        return mlistData.size();
    }

    public Object getItem(int position) {
        return mlistData.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.boxlist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_boxname);
            viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_boxid);
            viewHolder.iv_imagelink = (ImageView) convertView.findViewById(R.id.iv_boxicon);
            viewHolder.tv_link = (TextView) convertView.findViewById(R.id.tv_boxlink);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder that was set as its tag when it was
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BoxListJson model = mlistData.get(position);
        viewHolder.tv_name.setText(model.getName());
        viewHolder.tv_id.setText("ID:"+model.getGateway_code());
        // link_status must be non-null. Only exactly "true" gives the lit icon and hides tv_link;
        // any other value shows the plain icon and the label, and both branches set both views so
        // recycled rows keep no stale state.
        if (model.getLink_status().equals("true")){
            viewHolder.iv_imagelink.setImageResource(R.drawable.box_light);
            viewHolder.tv_link.setVisibility(View.GONE);
        }else {
            viewHolder.iv_imagelink.setImageResource(R.drawable.box);
            viewHolder.tv_link.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    final class ViewHolder {
        TextView tv_name, tv_id,tv_link;
        ImageView iv_imagelink;
    }
}

/*
 * Lists devices with their name and their code shown as "ID:" followed by the code, using the
 * deviceoutlist_item layout. It reads the caller's list directly and reuses row views through a
 * ViewHolder stored in each view's tag.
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

public class OutDeviceListAdpter extends BaseAdapter {

    Context context;
    List<DeviceListJson> mlistData;

    /**
     * Holds the caller's list itself, so its size and rows track the owner, and changes appear
     * after notifyDataSetChanged.
     */
    public OutDeviceListAdpter(Context context, List<DeviceListJson> data) {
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
     * Ids equal positions, so they change when earlier rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        final int pos = position;
        // A new row view is inflated and its five child views cached; a recycled view returns its
        // holder from the tag, skipping findViewById.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.deviceoutlist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.devicename = ((TextView) convertView.findViewById(R.id.devicename));
            viewHolder.tv_deviceid = ((TextView) convertView.findViewById(R.id.tv_deviceid));
            viewHolder.tv_outline = ((TextView) convertView.findViewById(R.id.tv_outline));
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.iv_light = (ImageView) convertView.findViewById(R.id.iv_light);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DeviceListJson model = mlistData.get(pos);
        viewHolder.devicename.setText(model.getName());
        // The code is prefixed with "ID:", so code A1 shows "ID:A1".
        viewHolder.tv_deviceid.setText("ID:" + model.getDevice_code());
        return convertView;
    }

    /**
     * Caches the row's child views, looked up once per inflated view.
     */
    final class ViewHolder {
        TextView devicename;
        TextView tv_outline;
        TextView tv_deviceid;
        ImageView iv_icon;
        ImageView iv_light;
    }

}

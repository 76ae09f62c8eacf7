/*
 * Binds BoxListJson rows to boxlisthide_item views with the same name, ID and link-status display
 * as a box list, but makes the icon clickable. The adapter is its own click listener and hands the
 * clicked icon view to the Callback given at construction. The icon's tag holds the row position,
 * so the callback can tell which row was tapped.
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

public class BoxListHideAdpter extends BaseAdapter implements View.OnClickListener{
    Context context;
    List<BoxListJson> mlistData;
    /**
     * Must be non-null, because onClick calls it without a check.
     */
    private Callback mCallback;
    @Override
    public void onClick(View v) {
        // The receiver reads the row index from v.getTag(), which getView stores as an Integer.
        mCallback.click(v);
    }
    public interface Callback {
        public void click(View v);
    }
    public BoxListHideAdpter(Context c,List<BoxListJson> g,Callback callback) {
        context=c;
        mlistData=g;
        mCallback = callback;
    }
    public int getCount() {
        return mlistData.size();
    }

    public Object getItem(int position) {
        return mlistData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.boxlisthide_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_boxname);
            viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_boxid);
            viewHolder.iv_imagelink = (ImageView) convertView.findViewById(R.id.iv_boxicon);
            viewHolder.tv_link = (TextView) convertView.findViewById(R.id.tv_boxlink);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 编辑模式下图标为升级按钮,位置放在tag里交给Callback
        viewHolder.iv_imagelink.setTag(position);
        viewHolder.iv_imagelink.setOnClickListener(this);
        BoxListJson model = mlistData.get(position);
        viewHolder.tv_name.setText(model.getName());
        viewHolder.tv_id.setText("ID:"+model.getGateway_code());
        // link_status must be non-null. Exactly "true" shows the lit icon and hides tv_link;
        // anything else shows the plain icon and the label.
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

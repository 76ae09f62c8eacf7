/*
 * Turns a list of AuthorizeUserJson entries into list rows, each showing the entry's user id next
 * to a delete area. getView inflates a new row or reuses a recycled one, keeps its two child views
 * in a ViewHolder, and tags the delete area with the row's position. A click on that area reaches
 * the adapter's onClick, which passes the view to the Callback given at construction, so the
 * callback can read the position back from the view's tag. The list is stored as given, not
 * copied.
 */
package com.example.myclock.authorize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myclock.R;

import java.util.List;

public class AuthorizeListAdpter extends BaseAdapter implements
		View.OnClickListener {
	/** context */
	Context context;
	/** 数据集合 */
	List<AuthorizeUserJson> mlistData;
	private Callback mCallback;
	
	public interface Callback {
		  void click(View v);
		 }


	public AuthorizeListAdpter(Context paramContext,
			List<AuthorizeUserJson> listItems, Callback callback) {
		this.context = paramContext;
		this.mlistData = listItems;
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		// mCallback is not checked for null, so the constructor must be given a callback before
		// any delete area can be clicked.
		mCallback.click(v);
	}

	@Override
	public int getCount() {
		return mlistData.size();
	}

	/**
	 * 通过指定position来获取对象
	 */
	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	/**
	 * 通过指定position获取id
	 */
	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an entry's id changes when entries before it are
		// removed.
		return position;
	}

	/**
	 * position 集合的索引 convertView 缓存视图 parent 该item所在的viewgroup
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.authorize_item,
					parent, false);
			viewHolder = new ViewHolder();

			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.ll_del = (LinearLayout) convertView
					.findViewById(R.id.ll_usedelet);
			
			convertView.setTag(viewHolder);
		} else {
			// A recycled row brings back the holder stored at inflation, so findViewById runs only
			// once per row view.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 每个item显示的值
		final AuthorizeUserJson model = mlistData
				.get(pos);
		viewHolder.tv_name.setText(model.getUserid());
		viewHolder.ll_del.setOnClickListener(this);
		// The tag is set on every bind because a recycled row still carries the position of the
		// item it showed before.
		viewHolder.ll_del.setTag(pos);
		return convertView;
	}

	/**
	 * 采用viewholder模式优化listview
	 * 
	 */
	final class ViewHolder {
		TextView tv_name;
		LinearLayout ll_del;
		
	}
}

package com.example.myclock.user;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有待释放的头像位图，cleanBitmapList() 回收并清空
 */
public class ReleasBitmap {

	private static final List<Bitmap> mBitmapList = new ArrayList<Bitmap>();

	public void cleanBitmapList() {
		synchronized (mBitmapList) {
			for (Bitmap bitmap : mBitmapList) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			mBitmapList.clear();
		}
	}
}

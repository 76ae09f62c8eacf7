/*
 * Converts images to Base64 text and back. Both encoders compress to JPEG at quality 100 and then
 * apply Base64.DEFAULT, which wraps lines, and they return null when there is no image or an
 * IOException occurs. The decoder reverses the Base64 and decodes the bytes as an image.
 */
package com.example.myclock.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @Description ：将一个图片转换成Base64字串，一般用于向服务器传图片。
 */
public class BitmapToBase64Util {
	/**
	 * 方法描述 ：根据一个Bitmap图片，返回一个base64字串
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		// Stays null when bitmap is null or the stream throws.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// JPEG carries no alpha channel, so transparent areas do not survive the round
				// trip.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				// Reading after close works because closing a ByteArrayOutputStream has no effect
				// on its buffer.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes again on every path; a second close of this stream does nothing.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		return result;
	}


	/** 
	 * 方法描述 ：根据一个图片的路径，获取该图片并转化为base64字串
	 *
	 * @param filePath 图片路径 
	 * @return 
	 */
	public static String filePathToBase64(String filePath) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			// Returns null for a missing or undecodable file, which leaves result null.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, null);
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		return result;
	}
	
	//将base64转换成Bitmap对象
	public static Bitmap base64ToBitmap(String base64Data){
		// A malformed Base64 string makes decode throw IllegalArgumentException; bytes that are
		// not an image make decodeByteArray return null.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes,0, bytes.length);
	}
	
}

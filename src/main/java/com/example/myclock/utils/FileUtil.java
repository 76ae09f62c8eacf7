/*
 * Deletes files and directory trees, sums folder sizes, picks a cache path, saves and loads
 * Java-serialized objects, and downloads a file onto external storage while updating a progress
 * dialog. DeleteFileOrDir is the public entry for removal: it sends plain files to deleteFile and
 * everything else to deleteDirectory, which calls itself for each subdirectory and deleteFile for
 * each file. writeObjectToFile and readObjectFromFile must be given the same path and file name to
 * find each other's data.
 */
package com.example.myclock.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	/**
	 * 作用：删除指定目录下的文件或者文件夹
	 * @param sPath 文件的路径
	 * @return 是否删除成功
	 */
	public static boolean DeleteFileOrDir(String sPath) {
	    // 要删除的文件或者目录的路径
	    File file = new File(sPath);
	    // 对文件进行判断是否存在
	    boolean flage = false;
	    // A missing path returns false without touching the disk; anything that exists but is not
	    // a plain file is treated as a directory.
	    if (file.exists()) {
	        // 再次判断是文件 还是文件夹
	        if (file.isFile()) {   // 判断是否是文件
	            // 如果是直接删除文件
	            flage = deleteFile(sPath);
	        } else {
	            // 如果是目录则递归删除
	            flage = deleteDirectory(sPath);
	        }
	    } else {
	        flage = false;        		// 如果文件不存在，表明删除失败
	    }
	    return flage;
	}

	/**
	 * 作用：删除文件
	 * @param sPath 文件的路径
	 * @return 是否删除成功
	 */
	private static boolean deleteFile(String sPath) {
	    boolean flage = false;
	    File file = new File(sPath);
	    // 路径为文件 并且存在的情况下即可删除
	    if (file.isFile() && file.exists()) {
	        flage = file.delete();
	    }
	    return flage;
	}

	/**
	 * 作用：删除目录（包括文件夹）
	 * @param sPath 文件的路径
	 * @return 是否删除成功
	 */
	private static boolean deleteDirectory(String sPath) {
	    if (!sPath.endsWith(File.separator)) {
	        sPath = sPath + File.separator;
	    }
	    File dirFile = new File(sPath);
	    if (!dirFile.exists() || !dirFile.isDirectory()) {
	        return false;									// 如果dir对应的文件不存在
	    }
	    boolean flage = true;
	    // Removal is depth-first, because a directory that still has children cannot be deleted.
	    File[] files = dirFile.listFiles();			// 如果下面还有文件
	    for (int i = 0; i < files.length; i++) {
	        //  删除子文件
	        if (files[i].isFile()) {
	            flage = deleteFile(files[i].getAbsolutePath());
	            // 如果删除失败，则跳出
	            if (!flage) {
	                // Stopping at the first failure leaves the remaining children and this
	                // directory in place, and false is returned.
	                break;
	             }
	        } else {
	            //  删除子目录
	            flage = deleteDirectory(files[i].getAbsolutePath());
	            if (!flage) {
		            break;
	            }
	        }
	    }
	    if (!flage) {
	        // 如果删除失败
	    	return false;
	    }
	    // 删除当前目录
	    if (dirFile.delete()) {
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * Gives <external storage root>/<package name>/cache when external storage is mounted,
	 * otherwise <internal cache dir>/<package name>/cache; the directory is only named here, not
	 * created.
	 */
	public static String getCachePath(Context context) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + context.getPackageName()
					+ File.separator + "cache";
		}else{
			return context.getCacheDir().getAbsolutePath() 
					+ File.separator + context.getPackageName() 
					+ File.separator + "cache";
		}
	}


	/**
	 * 获取目录文件大小（单位字节）
	 * 
	 * @param dir 目录
	 * @return 目录大小
	 */
	public static long getFolderSize(File dir) throws Exception {
		long size = 0;
		File[] fileList = dir.listFiles();
		// Directory entries add only what they contain, so an empty folder counts as 0 bytes.
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * 写入文件
	 * @param path        文件路径
	 * @param file        文件名
	 * @param src         写入对象
	 * @return            是否写入成功
	 */
	public static boolean writeObjectToFile( String path, String file, Object src ){
		boolean saved = false;
		ObjectOutputStream oos = null;
		File f = new File( path );
		// Missing parent directories are created so the stream below can open the file; an
		// existing file of that name is overwritten.
		if( !f.exists() )
			f.mkdirs();
		try {
			oos = new ObjectOutputStream( new FileOutputStream( path + File.separator + file ) );
			// Java serialization requires src and everything it references to be Serializable;
			// otherwise an IOException is caught and saved stays false.
			oos.writeObject( src );
			saved = true;
		} catch ( FileNotFoundException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		} finally {
			if(oos != null ){
				try {
					oos.flush();
					oos.close();
				} catch ( IOException e ) {
					// A failed flush or close means the bytes may not all be on disk, so success
					// is withdrawn.
					saved = false;
					e.printStackTrace();
				}
			}
		}
		return saved;
	}

	/**
	 * 读取文件
	 * @param path        文件路径
	 * @param file        文件名
	 * @return            读取出来的数据
	 */
	public static Object readObjectFromFile( String path, String file ) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Object obj = null;
		File f = new File( path + File.separator + file);
		// A missing file, like any read or deserialization error, yields null, and callers must
		// cast the result themselves.
		if( f.exists() ){
			try {
				fis = new FileInputStream( path + File.separator + file );
				ois = new ObjectInputStream( fis );
				obj = ois.readObject();
			} catch ( StreamCorruptedException e ) {
				e.printStackTrace();
			} catch ( FileNotFoundException e ) {
				e.printStackTrace();
			} catch ( IOException e ) {
				e.printStackTrace();
			} catch ( ClassNotFoundException e ) {
				e.printStackTrace();
			} finally {
				// Closing the ObjectInputStream also closes the FileInputStream it wraps; fis is
				// closed directly only when the object stream was never built.
				if( ois != null ){
					try {
						ois.close();
					} catch ( IOException e ) {
						e.printStackTrace();
					}
				} else if( fis != null ){
					try {
						fis.close();
					} catch ( IOException e ) {
						e.printStackTrace();
					}
				}
			}
		}
		return obj;
	}
	/**
	 * 获取服务器升级文件
	 * @throws Exception 
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception{  
	        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的  
	        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
	            // Only runs when external storage is mounted, otherwise null is returned and
	            // nothing is fetched; network errors propagate to the caller.
	            URL url = new URL(path);  
	            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();  
	            conn.setConnectTimeout(5000);  
	            //获取到文件的大小   
	            pd.setMax(conn.getContentLength());  
	            InputStream is = conn.getInputStream();  
	            // The download always lands at this one name in the external storage root,
	            // replacing any earlier copy.
	            File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");  
	            BufferedInputStream bis = new BufferedInputStream(is);  
	            FileOutputStream fos = null;
	            // 读写失败时也关闭文件和输入流
	            try {
	            fos = new FileOutputStream(file);  
	            byte[] buffer = new byte[1024];  
	            int len ;  
	            int total=0;  
	            while((len =bis.read(buffer))!=-1){  
	                fos.write(buffer, 0, len);  
	                total+= len;  
	                // Progress is the running byte count, e.g. after three full 1024-byte reads it
	                // is 3072, on the scale set by the content length.
	                pd.setProgress(total);  
	            }  
	            } finally {
	            if (fos != null) fos.close();  
	            bis.close();  
	            is.close();  
	            }
	            return file;  
	        }  
	        else{  
	            return null;  
	        }  
	}
}

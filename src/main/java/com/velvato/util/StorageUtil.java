/*
 * Resolves where the app keeps files, picking external storage when it is mounted and the internal
 * files directory otherwise, and creates the chosen folder on demand. The four context-based path
 * getters use isExternalStorageAvailable as their only switch, so their choices flip together when
 * the storage state changes. Besides paths, it deletes and copies files and folders, formats
 * timestamps, and captures the bitmap behind a PDFView as JPEG bytes. Failures are printed rather
 * than thrown, so callers see at most a null, false or partly finished result.
 */
package com.velvato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.hebca.crypto.ProviderManager;
import com.quasadex.pdf.seal.PDFView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StorageUtil {
	/**
	 * 获取存储路径
	 * @param context
	 * @return
	 */
	public static String getAvailableRootPath(Context context){
		// Unlike getStorageFilePath, this returns the bare external root, with no subfolder and
		// without creating anything.
		if(isExternalStorageAvailable()){
			return Environment.getExternalStorageDirectory().toString();
		}else{
			return context.getFilesDir().toString();
		}
	}
	/**
	 * 获取本地存储路径
	 * @param context
	 * @return
	 */
	public static String getStorageFilePath(Context context){
		if(isExternalStorageAvailable()){
			return getExternalFilePath();
		}else{
			return getInternalFilePath(context);
		}
	}
	/**
	 * 获取保存证书的本地存储路径
	 * @param context
	 * @return
	 */
	public static String getCertStorageFilePath(Context context){
		// Without external storage this returns the same internal directory as getStorageFilePath
		// and getDownloadStorageFilePath.
		if(isExternalStorageAvailable()){
			return getExternalCertFilePath();
		}else{
			return getInternalFilePath(context);
		}
	}
	/**
	 * 获取下载文件的存储路径
	 * @param context
	 * @return
	 */
	public static String getDownloadStorageFilePath(Context context){
		if(isExternalStorageAvailable()){
			return getExternalDownloadFilePath();
		}else{
			return getInternalFilePath(context);
		}
	}
	/** 
	 * 判断应用是否挂载sd卡
	 * @return
	 */
	public static boolean isExternalStorageAvailable(){
		// Only the MEDIA_MOUNTED state counts; read-only mounts and every other state fall back to
		// internal paths.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			return  true;
		}else{
			return false;
		}
	}
	
	/**
	 * 获取应用内部存储路径
	 * @param context
	 * @return
	 */
	public static String getInternalFilePath(Context context){
		// The returned path ends with a slash, unlike the external variants, so code appending
		// names gets different separators depending on the storage in use.
		File file = new File(context.getFilesDir()+"/");
		if(!file.exists()){
			file.mkdirs();
		}
		return context.getFilesDir()+"/";
		
	}
	
	/**
	 * 获取应用外部存储路径
	 * @return
	 */
	public static String getExternalFilePath(){
		// The result of mkdirs is ignored, so the path is returned whether or not the folder could
		// be made.
		File file = new File(Environment.getExternalStorageDirectory()+"/hebsi");
		if(!file.exists()){
			file.mkdirs();
		}
		return Environment.getExternalStorageDirectory()+"/hebsi";
	}
	/**
	 * 获取存储证书的应用外部存储路径
	 * @return
	 */
	public static String getExternalCertFilePath(){
		File file = new File(Environment.getExternalStorageDirectory()+"/hebsi/certs");
		if(!file.exists()){
			file.mkdirs();
		}
		return Environment.getExternalStorageDirectory()+"/hebsi/certs";
	}
	/**
	 * 获取下载文件的存储路径
	 * @return
	 */
	public static String getExternalDownloadFilePath(){
		File file = new File(Environment.getExternalStorageDirectory()+"/download");
		if(!file.exists()){
			file.mkdirs();
		}
		return Environment.getExternalStorageDirectory()+"/download";
	}
	
	/**
	 * 删除文件或目录内容
	 * @param fileString
	 * @param isDeleteDirectory
	 */
	public static void deleteFile(String fileString,boolean isDeleteDirectory)
	{
		if (TextUtils.isEmpty(fileString)) return;
		deleteFile(new File(fileString),isDeleteDirectory);
	}
	
	/**
	 * With isDeleteDirectory false, a directory's contents are removed but the directory is kept,
	 * and a plain file is left alone. With true, a directory is removed only when its recursive
	 * cleanup left it empty. Example: a folder holding one file and one empty subfolder, deleted
	 * with false, ends as an empty folder.
	 */
	public static void deleteFile(File file,boolean isDeleteDirectory)
	{
		if ( file != null &&file.exists()) {
			try {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (File file2 : files) {
						// Children are always deleted with true, so nested directories are removed
						// once they are empty.
						deleteFile(file2.getAbsolutePath(),true);
					}
				}
				if(isDeleteDirectory){
					if (!file.isDirectory()) {
						file.delete();
					}else{
						// A child that failed to delete keeps this directory non-empty, so the
						// directory is kept and no error is raised.
						if (file.listFiles().length == 0) {
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies each regular file at this level and recurses into subdirectories, merging into
	 * newPath if it already exists. The first exception stops the remaining entries and is only
	 * printed.
	 */
	public static void copyFolder(String oldPath, String newPath) {
		try {
			(new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
			File oldDir = new File(oldPath);
			String[] file = oldDir.list();
			File temp = null;
			for (int i = 0; i < file.length; i++) {
				// The source path joiner avoids a doubled separator when oldPath already ends with
				// one. Destination paths and the recursive call always append a plain slash.
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + file[i]);
				} else {
					temp = new File(oldPath + File.separator + file[i]);
				}
				if (temp.isFile()) {
					FileInputStream input = new FileInputStream(temp);
					FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
					// Files are streamed in 5 KB chunks, so a large file is never held in memory
					// all at once.
					byte[] b = new byte[1024 * 5];
					int len;
					while ((len = input.read(b)) != -1) {
						output.write(b, 0, len);
					}
					output.flush();
					output.close();
					input.close();
				}
				if (temp.isDirectory()) // 如果是子文件夹
				{
					copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
				}
			}
		} catch (Exception e) {
			System.out.println("复制整个文件夹内容操作出错");
			e.printStackTrace();
		}
	}

	/**
	 * Maps the crypto provider's storage position to its folder without creating that folder. Any
	 * position other than Memory or SDCard yields an empty string.
	 */
	public static String getCertPath(Context context, ProviderManager.FileDevicePosition position) {
		String path;
        if (position.equals(ProviderManager.FileDevicePosition.Memory))
          path = context.getFilesDir().getPath() + "/quasadex";
        else if (position.equals(ProviderManager.FileDevicePosition.SDCard))
          path = Environment.getExternalStorageDirectory().getPath() + "/quasadex";
        else
          path = "";

        return path;
	}
	/**
	 * Creates both parent directories first, including the source's. The content then moves in a
	 * single channel transfer of the source's size, and true is returned once that transfer
	 * completes. IO errors give false, and the finally block closes both streams on every path.
	 */
	public static boolean copyFile(File source,File dest){
		if(!source.getParentFile().exists()){
			source.getParentFile().mkdirs();
		}
		if(!dest.getParentFile().exists()){
			dest.getParentFile().mkdirs();
		}
		
        FileInputStream fis = null;  
        FileOutputStream fos = null;  
        FileChannel inputChannel = null;  
        FileChannel outputChannel = null;  
        try {  
            fis = new FileInputStream(source);  
            fos = new FileOutputStream(dest);  
            inputChannel = fis.getChannel();  
            outputChannel = fos.getChannel();  
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);  
            
            return true;
        } catch (FileNotFoundException e) {  
        	e.printStackTrace();
        }catch (IOException e) {
			e.printStackTrace();
		} finally {  
            if (fos != null) {
                try {  
                    fos.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }
            if (fis != null) {
                try {  
                    fis.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }
        }
		return false;        
    }
	
	/**
	 * 时间戳转str格式时间
	 * @param obj
	 * @param pattern 格式
	 * @return
	 */
	public static String ms2time(Object obj,String pattern){
		// A new formatter is made on each call. format accepts a Date or a Number of milliseconds,
		// so a long timestamp with pattern yyyy-MM-dd gives the date in that layout; any other
		// type throws IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern,Locale.getDefault());
		return 	sdf.format(obj);
	}
	
	
	/**
	 * Reads the private bm bitmap of the view's core object by reflection and encodes it as JPEG
	 * at quality 100. Returns null when the view or its core is null, when the bitmap is not set
	 * yet, or when the field lookup or the encoding throws.
	 */
	public static byte[] convertViewToBitmap(PDFView pdfView) {// 快照当前pdf
		if ((pdfView!=null)&&(pdfView.mCore != null))
        {
		      try
		      {
		        Bitmap bm = null;
		
		        // getDeclaredField finds only fields declared on the core's exact runtime class,
		        // so if bm lives in a superclass this throws and the method returns null.
		        Field fieldBm = pdfView.mCore.getClass().getDeclaredField("bm");
		        fieldBm.setAccessible(true);
		        bm = (Bitmap)fieldBm.get(pdfView.mCore);
		
		        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		
		        if (bm == null)
		        {
		          return null;
		        }
		
		        bm.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
		
		        return bStream.toByteArray();
		      }
		      catch (Exception ex)
		      {
		        ex.printStackTrace();
		      }
        }

      return null;
	}
}

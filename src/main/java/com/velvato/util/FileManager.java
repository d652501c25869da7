/*
 * Manages a per-user cache tree under the app root. rootPath is set to the app root plus /cache,
 * and each folder path is built from rootPath, the current user ID and a folder name. The
 * constructor creates the contacts, download and capture folders and throws IOException if one
 * cannot be made. The path helpers feed the read, write, copy, move, delete and listing methods.
 * One writeFile overload instead takes a raw folder path and reports progress to a Task, and two
 * others write to an absolute destination path.
 */
package com.velvato.util;

import android.content.Context;
import android.util.Log;

import com.velvato.App;
import com.velvato.task.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件管理类
 */
public class FileManager {
	
	public final static String FOLDER_CONTACTS = "contacts";
	public final static String FOLDER_DOWNLOAD = "download";
	public final static String FOLDER_CAPTURE = "capture";
	
	private App mApplication;
	private Context context;
	/**
	 * Static and reassigned by every constructor, so all instances use the root set by the most
	 * recently constructed one.
	 */
	public static String rootPath;
	
	public FileManager(Context context) throws IOException {
		this.context = context;
		mApplication = (App)context.getApplicationContext();
		rootPath = mApplication.getRootPath()+"/cache";
		checkDir(getFolderPath(FOLDER_CONTACTS));
		checkDir(getFolderPath(FOLDER_DOWNLOAD));
		checkDir(getFolderPath(FOLDER_CAPTURE));
	}
	
	/**
	 * 检查目录
	 * 
	 * @param dir
	 * @throws IOException
	 */
	private void checkDir(String dir) throws IOException {
		File file = new File(dir);
		// mkdirs creates missing parent directories as well; a path that already exists is
		// accepted without checking that it is a directory.
		if (!file.exists() && !file.mkdirs()) {
			throw new IOException("无法创建缓存目录");
		}
	}
	
	/**
	 * 获取文件夹路径
	 * 
	 * @param folder
	 * @return
	 */
	public String getFolderPath(String folder) {
		if (context != null) {
			// The user ID is read on every call, so paths follow the current user rather than the
			// one at construction time.
			return rootPath + "/" + mApplication.getUserID() + "/" + folder;
		} else {
			return folder;
		}
	}
	
	/**
	 * 是否存在该文件
	 * 
	 * @param folder
	 * @param fileName
	 * @return
	 */
	public boolean existFile(String folder, String fileName) {
		File f = new File(getFilePath(folder, fileName));
		return f.exists();
	}
	
	/**
	 * 获取文件路径
	 * 
	 * @param folder
	 * @param fileName
	 * @return
	 */
	public String getFilePath(String folder, String fileName) {
		// For example, folder download and file a.pdf give rootPath, then the user ID, then
		// download/a.pdf.
		return getFolderPath(folder) + "/" + fileName;
	}
	
	/**
	 * 获取文件长度
	 * 
	 * @param folder
	 * @param fileName
	 * @return
	 */
	public long getFileSize(String folder, String fileName) {
		File f = new File(getFilePath(folder, fileName));
		// length() returns 0 for a missing file, so a missing file and an empty one give the same
		// result.
		return f.length();
	}
	
	

	/**
	 * 移动文件
	 * 
	 * @param srcFolder
	 * @param srcFileName
	 * @param destFolder
	 * @param destFileName
	 */
	public void moveFile(String srcFolder, String srcFileName, String destFolder, String destFileName){
		String srcFile = getFilePath(srcFolder, srcFileName);
		moveFile(srcFile, destFolder, destFileName);
	}
	
	/**
	 * 移动文件
	 * 
	 * @param srcFile
	 * @param destFolder
	 * @param destFileName
	 */
	public void moveFile(String srcFile, String destFolder, String destFileName){
		try {
			// The source is deleted only after writeFile returns normally. Any failure, including
			// a missing source, is only logged and leaves the source in place.
			FileInputStream fis = new FileInputStream(srcFile);
			writeFile(fis, destFolder, destFileName);
			new File(srcFile).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 复制文件
	 * 
	 * @param source
	 * @param destFolder
	 * @param destFileName
	 * @throws IOException
	 */
	public void copyFile(String source, String destFolder, String destFileName) throws IOException {
		FileInputStream fis = new FileInputStream(source);
		// writeFile closes the source stream it is given.
		writeFile(fis, destFolder, destFileName);
	}
	
	/**
	 * 写文件
	 * 
	 * @param fis
	 * @param destFolder
	 * @param destFileName
	 * @throws IOException
	 */
	public void writeFile(InputStream fis, String destFolder, String destFileName) throws IOException {
		String filePath = getFilePath(destFolder, destFileName);
		int len = 0;
		int total = 0;
		byte[] buffer = new byte[4096];
		// Any existing destination file is truncated and overwritten.
		OutputStream fileOutputStream = new FileOutputStream(filePath);
		try {
			while ((len = fis.read(buffer)) > 0) {
				total = total+len;
				fileOutputStream.write(buffer, 0, len);

				// Logs the running byte total after every chunk.
				Log.d("下载长度",total+"");
			}
			fileOutputStream.flush();
		} finally {
			// Closes the caller's input stream as well, even when the copy fails.
			fis.close();
			fileOutputStream.close();
		}
	}
	
	/**
	 * 删除文件
	 * 
	 * @param folder
	 * @param fileName
	 */
	public void deleteFile(String folder, String fileName) {
		String filePath = getFilePath(folder, fileName);
		File f = new File(filePath);
		f.delete();
	}
	
	/**
	 * 删除文件
	 * 
	 * @param folder
	 */
	public void deleteFiles(String folder)              {
		// Deletes direct children only, and a non-empty subdirectory survives because delete fails
		// on it. A missing folder makes listFiles return null, which is skipped.
		File[] files = listFile(folder);
		if(files != null) {
			for(File file : files) {
				file.delete();
			}
		}
	}
	
	/**
	 * 获取文件夹长度
	 * 
	 * @param folder
	 * @return
	 */
	public long getAllFileSize(String folder)              {
		long size  = 0;
		File[] files = listFile(folder);
		if(files != null) {
			for(File file : files) {
				// Sums direct children only, so the contents of subdirectories are not counted.
				size += file.length();
			}
		}
		return size;
	}
	
	/**
	 * 获取文件夹下所有文件
	 * 
	 * @param folder
	 * @return
	 */
	public File[] listFile(String folder) {
		return new File(getFolderPath(folder)).listFiles();
	}
	
	/**
	 * 写入文件并发布进度
	 * 
	 * @param inputstream
	 * @param folder
	 * @param fileName
	 * @param threadid
	 * @param task
	 * @throws IOException
	 */
	public void writeFile(InputStream inputstream, String folder, String fileName,  String threadid, Task task) throws IOException { // 把输入流中的数据写到保存文件里面去
		// Unlike the other writers, folder is used as a literal path and is not resolved through
		// getFolderPath.
		OutputStream fileOutputStream = new FileOutputStream(folder+"/"+fileName);
		// threadid must parse as an int; otherwise NumberFormatException is thrown after the
		// destination file has already been created.
		int threadId  = Integer.parseInt(threadid);
		
		int total = 0;
		int len = 0;
		try {
			byte[] buffer = new byte[4096];

			// 发布写入进度
			while ((len = inputstream.read(buffer))>0) {
				total += len;
				fileOutputStream.write(buffer, 0, len);
				// Progress is the running total of bytes written, reported once per chunk.
				task.publishProgress(threadId, total);
			}
		} finally {
			inputstream.close();
			fileOutputStream.flush();
			fileOutputStream.close();
		}
	}
	
	/**
	 *  写入文件
	 * 
	 * @param fis
	 * @param destFile
	 * @throws IOException
	 */
	public void writeFile(InputStream fis, String destFile) throws IOException {
		// Delegates with isClose true, so the input stream is closed afterwards.
		writeFile(fis, destFile, true);
	}
	
	/**
	 *  写入文件
	 * 
	 * @param fis
	 * @param destFile
	 * @param isClose
	 * @throws IOException
	 */
	public void writeFile(InputStream fis, String destFile, boolean isClose) throws IOException {
		int len = 0;
		byte[] buffer = new byte[4096];

		OutputStream fileOutputStream = new FileOutputStream(destFile);
		try {
			while ((len = fis.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			}
		} finally {
			// With isClose false the input stream stays open for the caller; the output stream is
			// always flushed and closed.
			if(isClose){
				fis.close();
			}
			fileOutputStream.flush();
			fileOutputStream.close();
		}
	}
	
	
	/**
	 * 获取文件流
	 * @param folder
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public InputStream getFileStream(String folder, String fileName) throws IOException {
		String filePath = getFilePath(folder, fileName);
		// The caller owns the returned stream and must close it.
		return new FileInputStream(filePath);
	}
	
	/**
	 * 写入 String 类型文件
	 * 
	 * @param json
	 * @param folder
	 * @param fileName
	 * @throws IOException
	 */
	public void writeFileString(String json, String folder, String fileName) throws IOException {
		String filePath = getFilePath(folder, fileName);
		// Written with the platform default charset, replacing any existing content.
		FileWriter fileWriter = new FileWriter(filePath);
		try {
			fileWriter.write(json);
		} finally {
			fileWriter.close();
		}
	}
	
	/**
	 * 读取 String 类型文件
	 * 
	 * @param folder
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public String getFileString(String folder, String fileName) throws IOException {
		String filePath = getFilePath(folder, fileName);
		FileReader reader = new FileReader(filePath);
		BufferedReader breader = new BufferedReader(reader);
		try {
			StringBuilder builder = new StringBuilder();
			while (breader.ready()) {
				// readLine strips line terminators and lines are appended with no separator, so
				// multi-line content comes back joined into one line.
				builder.append(breader.readLine());
			}
			return builder.toString();
		} finally {
			reader.close();
			breader.close();
		}
	}
	
	/**
	 * 读取模板文件（gbk编码）
	 * 
	 * @param folder
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public String getTemplateFileString(String folder, String fileName) throws IOException {
		// Decoded as GBK, unlike getFileString; lines are joined without separators in the same
		// way.
		InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(getFilePath(folder, fileName)), "gbk");
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		
		try {
			StringBuilder builder = new StringBuilder();
			while (bufferedReader.ready()) {
				builder.append(bufferedReader.readLine());
			}
			return builder.toString();
		} finally {
			inputStreamReader.close();
			bufferedReader.close();
		}
	}
	
}

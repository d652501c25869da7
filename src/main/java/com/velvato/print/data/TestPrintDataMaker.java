/*
 * Builds the byte chunks for one receipt print job: a left-align command, then the constructor's
 * bitmap bytes if a file named by pdf exists in app storage, then a partial paper cut and the
 * closing data. getPrintData picks a 58 mm or 80 mm writer from its own width argument, but sizes
 * that writer with the height and width given to the constructor. Any exception gives an empty
 * list.
 */
package com.velvato.print.data;

import am.util.printer.PrintDataMaker;
import am.util.printer.PrinterWriter;
import am.util.printer.PrinterWriter58mm;
import am.util.printer.PrinterWriter80mm;

import android.content.Context;

import com.quasadex.seseal.Config;
import com.velvato.R;
import com.velvato.util.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class TestPrintDataMaker implements PrintDataMaker
{
	private Context	context;
	private String pdf;
	private byte[] bitmapBytes;
	private String qr;
	private int width, height;
	/**
	 * The width and height passed here size the writer. They are separate from the paper width
	 * that getPrintData later receives.
	 */
	public TestPrintDataMaker(Context context,String qr,int width, int height,String pdfpath,byte[] bitmapBytes)
	{
		this.context = context;
		this.qr = qr;
		this.width = width;
		this.height = height;
		pdf = pdfpath;
		this.bitmapBytes = bitmapBytes;
	}

	@Override
	public List<byte[]> getPrintData(int width)
	{
		ArrayList<byte[]> list = new ArrayList<>();
		try
		{
			// 创建打印命令辅助类，需要提供宽度
			PrinterWriter prw = width == 58 ? new PrinterWriter58mm(height, this.width)
					: new PrinterWriter80mm(height, this.width);
			prw.setAlignLeft();
			list.add(prw.getDataAndReset());
			prw.getImageByte(context.getResources(), R.drawable.ic_printer_logo);

			File file = new File(StorageUtil.getStorageFilePath(Config.mContext)+File.separator+pdf);
			ArrayList<byte[]> byteList=new ArrayList<byte[]>();
			// The bitmap bytes are added only when this file exists. If it is missing, the align
			// command is followed directly by the cut and close commands.
			if(file.exists()) {
				FileInputStream ins = new FileInputStream(file);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = ins.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}

				ins.close();
				outputStream.close();
				outputStream.toByteArray();

				byteList.add(bitmapBytes);
			}
			list.addAll(byteList);
			// 结束自动切纸

			prw.feedPaperCutPartial();
			// 结束打印机
			list.add(prw.getDataAndClose());
		}
		catch (Exception e)
		{
			// On any failure, chunks already built are dropped, so callers get an empty list
			// instead of a partial command stream.
			list = new ArrayList<byte[]>();
		}
		return list;
	}

}

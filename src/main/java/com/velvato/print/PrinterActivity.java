/*
 * Prints without the system print service. onCreate picks the first bonded Bluetooth device of the
 * imaging class and builds the printer bytes from the intent's file name and page image. It sends
 * them over a serial socket on a background thread. The activity shows a toast and finishes itself
 * in every case, including when no printer is found.
 */
package com.velvato.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.widget.Toast;

import com.velvato.print.data.TestPrintDataMaker;

import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * 低版本系统（没有PrintManager）的打印：把要打印的内容发送到已配对的蓝牙热敏打印机（58mm）
 * 参数：filename 本地pdf文件名，bitmapBytes pdf页面的截图
 */
public class PrinterActivity extends Activity {

	/** 蓝牙串口服务 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** 58mm纸 */
	private static final int PAPER_58 = 58;
	/** 图片宽度（点） */
	private static final int IMAGE_WIDTH = 384;
	/** 图片分段高度（点） */
	private static final int PARTING = 255;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final BluetoothDevice printer = findPrinter();
		if (printer == null) {
			Toast.makeText(this, "未找到已配对的蓝牙打印机", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The print data is built on the main thread before the worker starts, so only the socket
		// work runs in the background.
		final List<byte[]> data = new TestPrintDataMaker(this, "", IMAGE_WIDTH, PARTING,
				getIntent().getStringExtra("filename"),
				getIntent().getByteArrayExtra("bitmapBytes")).getPrintData(PAPER_58);
		new Thread() {
			public void run() {
				final boolean ok = print(printer, data);
				// The toast and finish must run on the UI thread, so the worker posts them back.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(PrinterActivity.this, ok ? "打印完成" : "打印失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		}.start();
	}

	/** 已配对的打印设备 */
	private BluetoothDevice findPrinter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A missing or disabled adapter is treated the same as having no printer.
		if (adapter == null || !adapter.isEnabled()) {
			return null;
		}
		// Returns the first match in the bonded set's iteration order, so with several imaging
		// devices the one chosen is not fixed. Devices with no class are skipped.
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (device.getBluetoothClass() != null && device.getBluetoothClass()
					.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
				return device;
			}
		}
		return null;
	}

	private boolean print(BluetoothDevice printer, List<byte[]> data) {
		BluetoothSocket socket = null;
		try {
			socket = printer.createRfcommSocketToServiceRecord(SPP_UUID);
			// connect blocks until the link is up, which is why print runs off the UI thread.
			socket.connect();
			OutputStream out = socket.getOutputStream();
			for (byte[] bytes : data) {
				out.write(bytes);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The socket is closed whether or not every chunk was written.
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Drives a fingerprint reader through the static ZAZAPIW instance and reports progress to a
 * caller-supplied Handler. init powers down and drops any earlier instance, creates a new one and
 * retries Init_Fp. getFp then captures fingerprintTimes prints, matches each new print against the
 * one before, and posts SPEAK, DRAW, WRONG_FINGER and DRAW_COMPLETED messages along the way. The
 * device object and the cancel flag are static, so all helpers share them. setFingerprintTimes
 * must be called before getFp, and closed powers the reader off.
 */
package com.quasadex.pdf.fingerprint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FingerprintHelper {

	// 音频信息
	public static final int SPEAK = 0;
	/**
	 * Used as Message.what: SPEAK carries a String, DRAW carries the print just captured,
	 * DRAW_COMPLETED carries the chosen print, and WRONG_FINGER carries no object.
	 */
	public static final int DRAW = 1;
	public static final int DRAW_BEFORE = 2;
	public static final int DRAW_COMPLETED = 3;
	public static final int IS_FINGER_EQUIPMENT = 4;
	public static final int WRONG_FINGER = 5;

	/* 模板一致 */
	public static final int KO = 6;
	/* 模板不一致 */
	public static final int NO_KO = 7;
	private String speakMsg;
	private Activity targetActivity;
	private int fingerprintTimes;

	public static ZAZAPIW ZAZAPI;
	/**
	 * Checked at the start of every capture attempt; when it is true the reader is powered off and
	 * getFp returns null. Nothing in this class clears it.
	 */
	public static boolean cancel;
	public Handler mhandler;


	public FingerprintHelper(Activity activity, Handler handler) {
		this.targetActivity = activity;
		this.mhandler = handler;
	}

	/**
	 *
	 * 初始化指纹设备
	 *
	 */
	public boolean init() {

		boolean result = false;

		// The old instance is uninitialised and powered off, then left idle for one second before
		// the new one is built.
		if (ZAZAPI != null) {
			ZAZAPI.UnInit_Fp();
			ZAZAPI.finger_power_off();
			ZAZAPI = null;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		ZAZAPI = new ZAZAPIW(targetActivity, 4, 1);
		// Makes up to three attempts. A failure that took more than 2000 ms stops at once, while a
		// quicker failure waits one second and retries: a 300 ms failure leads to a retry, and a
		// 2500 ms failure returns false.
		for (int i = 0; i < 3; i++) {
			Log.e("gpf", "init() times at " + i);
			boolean inited = false;
			long start = System.currentTimeMillis();
			if (ZAZAPI == null)
				break;
			inited = ZAZAPI.Init_Fp();
			long end = System.currentTimeMillis();
			if (!inited && end - start > 2000)
				break;

			if (inited) {
				result = true;
				break;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public FingerPrint getFp() {
		List<FingerPrint> fpList = new ArrayList<FingerPrint>();

		// With fingerprintTimes 3, the second pass announces 2 remaining captures and the third
		// announces 1; a value of 0 or less skips capturing altogether.
		for (int index = 1; index <= fingerprintTimes; index++) {
			/* 提示用户要按压指纹的次数 */
			if (index != 1) {
				speakMsg = "您还要录入" + (fingerprintTimes - index + 1) + "次指纹。";
				Message msg = Message.obtain();
				msg.what = SPEAK;
				msg.obj = speakMsg;
				mhandler.sendMessage(msg);
			}
			try {

				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Weak captures just loop again, so the only exits are an accepted print, cancel, or a
			// mismatch.
			while (true) {
				if (cancel) {
					ZAZAPI.finger_power_off();
					return null;
				}
				int sts = 0;
				// A fresh array on each attempt means the arrays already handed to earlier
				// FingerPrint objects are never reused as capture buffers.
				ZAZAPI.G_binImage = new byte[92160];

				// 采集指纹图像
				sts = ZAZAPI.UpFpimage(ZAZAPI.G_binImage, ZAZAPI.G_nWidth,
						ZAZAPI.G_nHeight);
				// 采集到图像
				if (sts == 1) {
					Bitmap[] bitmap = new Bitmap[1];
					ZAZAPI.showimg(ZAZAPI.G_binImage, ZAZAPI.G_nWidth,
							ZAZAPI.G_nHeight, bitmap);
					// 质量评分
					int quality = ZAZAPI.ImageQuality(ZAZAPI.G_binImage,
							ZAZAPI.G_nWidth, ZAZAPI.G_nHeight);

					// 生成模板
					ZAZAPI.G_TemplateA = new byte[1024];
					int sts2 = ZAZAPI.CreateTemplate(ZAZAPI.G_binImage,
							ZAZAPI.G_nWidth[0], ZAZAPI.G_nHeight[0],
							ZAZAPI.G_TemplateA);

					// A print is accepted only when template creation returns 1 and the quality
					// score is above 50.
					if (sts2 == 1 && quality > 50) {
						String fp = byte2Hex(ZAZAPI.G_TemplateA);
						FingerPrint entity = new FingerPrint();
						entity.setFpImg(bitmap[0]);
						entity.setFpVal(fp);
						entity.setImg(ZAZAPI.G_binImage);
						entity.setTemplate(ZAZAPI.G_TemplateA);
						entity.setQuality(quality);

						fpList.add(entity);

						// The new image is matched against the first 512 bytes of the previous
						// template. An exception leaves result at 0, which counts as a mismatch,
						// and because score is an int, a score of 1 or more is needed to pass.
						if (fpList.size() > 1) {
							FingerPrint lastFp = fpList.get(fpList.size() - 2);
							int result = 0;
							int[] score = new int[1];
							score[0] = 0;
							try {
								byte bb_template1[] = new byte[512];
								System.arraycopy(lastFp.getTemplate(), 0,
										bb_template1, 0, 512);

								result = ZAZAPI.ImgMatch(ZAZAPI.G_binImage,
										bb_template1, score);
							} catch (Exception e) {
								Log.getStackTraceString(e);
							}
							Log.i("gpf", "result: " + result);

							if (result == 1 && score[0] > 0.5) {
								// 一致
								Log.e("gpf", "match KO");
							} else {
								Message msg = Message.obtain();
								msg.what = WRONG_FINGER;
								mhandler.sendMessage(msg);
								// Returns without powering off the reader and without sending
								// DRAW_COMPLETED.
								return null;
							}
						}

						// Every capture but the last posts DRAW; the last posts the success
						// message instead.
						if (index != fingerprintTimes) {
							Message message = Message.obtain();
							message.what = DRAW;
							message.obj = entity;
							mhandler.sendMessage(message);
						} else {
							speakMsg = "指纹录入成功！";

							Message msg = Message.obtain();
							msg.what = SPEAK;
							msg.obj = speakMsg;

							mhandler.sendMessage(msg);
						}
						break;
					}

				}
			}
		}

		// Keeps a print only when its quality is strictly higher, so the earlier print wins a tie:
		// qualities 60, 72, 72 pick the second one.
		FingerPrint bestPrint = new FingerPrint();
		for (FingerPrint p : fpList) {
			if (p.getQuality() > bestPrint.getQuality())
				bestPrint = p;
		}

		Message msg = Message.obtain();
		msg.what = DRAW_COMPLETED;
		msg.obj = bestPrint;

		mhandler.sendMessage(msg);
		return bestPrint;
	}

	/**
	 * 二进制数据转为16进制字符串
	 *
	 * @return String
	 */
	public static String byte2Hex(byte[] bt) {
		// Masks each byte to 0..255 and writes two lowercase hex digits, zero-padded, so bytes
		// 0x0A and 0xFF become "0aff".
		String stmp = "";
		StringBuffer sb = new StringBuffer("");
		for (int n = 0; n < bt.length; n++) {
			stmp = Integer.toHexString(bt[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
		}
		return sb.toString();
	}

	/**
	 * 16进制字符串转为二进制字节数组
	 * 
	 * @param hexStr
	 * @return bt
	 */
	public static byte[] hexStr2ByteArray(String hexStr) {
		// Yields length/2 bytes, so an odd trailing character is ignored; "0AfF" is lowercased
		// first and becomes 0x0A, 0xFF.
		hexStr = hexStr.toLowerCase();
		byte[] bt = new byte[hexStr.length() / 2];
		for (int i = 0, ii = 0; i < bt.length; i++, ii += 2) {
			int high = (byte) (Character.digit(hexStr.charAt(ii), 16) & 0xFF);
			int low = (byte) (Character.digit(hexStr.charAt(ii + 1), 16) & 0xFF);
			bt[i] = (byte) ((byte) (high << 4) | (byte) (low));
		}
		return bt;
	}

	/**
	 * 
	 * 关闭设备
	 * 
	 */
	public void closed() {
		// Powers the reader off but keeps the ZAZAPI reference, so a later init still runs its
		// uninitialise-and-wait path.
		if (ZAZAPI != null) {
			ZAZAPI.finger_power_off();
			ZAZAPI.card_power_off();
		}
	}

	public int getFingerprintTimes() {
		return fingerprintTimes;
	}

	public void setFingerprintTimes(int fingerprintTimes) {
		this.fingerprintTimes = fingerprintTimes;
	}

	private final Handler noopHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			// ignores all messages
		}
	};

}

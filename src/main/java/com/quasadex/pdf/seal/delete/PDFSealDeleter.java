/*
 * Singleton that undoes the last signature in the document held by a MuPDFCore, working on a
 * background task. initialize must set the core before deleteSignature is called. Each call
 * cancels any pending task, then on the worker checks that the signature exists and is the last
 * one, and asks the core to delete it. On success it reloads all signatures through
 * PDFSealVerifier before telling the listener.
 */
package com.quasadex.pdf.seal.delete;

import android.content.Context;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.SignatureWidget;
import com.quasadex.pdf.seal.IPDFDeleteListener;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;

/**
 * 撤销签章/签批：只能撤销文档中最后一个签名，文档恢复到签名前的版本
 */
public class PDFSealDeleter {
	private static PDFSealDeleter instance = null;
	private static Context mContext = null;
	private MuPDFCore mCore;
	private AsyncTask<Void, Void, PDFException> mDeleteTasker;

	private PDFSealDeleter() {}

	public static synchronized PDFSealDeleter getInstance(Context context) {
		if (instance == null)
			instance = new PDFSealDeleter();
		// The context is replaced on every call, so the signature reload uses the context of the
		// most recent caller.
		mContext = context;
		return instance;
	}

	public void initialize(MuPDFCore core) {
		mCore = core;
	}

	/**
	 * 撤销第page页第index个签名
	 * @param authType 签名类型：0 签名签章，1 手写签名，2 文字签批
	 */
	public void deleteSignature(final int page, final int index, final IPDFDeleteListener listener, final int authType) {
		// Starting a new delete cancels the previous task, interrupting it if it is running.
		if (mDeleteTasker != null) {
			mDeleteTasker.cancel(true);
			mDeleteTasker = null;
		}
		mDeleteTasker = new AsyncTask<Void, Void, PDFException>() {
			@Override
			protected void onPreExecute() {
				FLog.d("撤销第%d页第%d个签批, 类型%d", page, index, authType);
				listener.onDeletePre();
			}

			@Override
			protected PDFException doInBackground(Void... voids) {
				try {
					SignatureWidget[] widgets = mCore.getSignatures(page);
					// The index must fall within this page's signatures; for example, index 2 on a
					// page with two signatures gives code 1.
					if (index < 0 || index >= widgets.length) {
						return new PDFException(1, "签批不存在");
					}
					// deleteLastSignature takes no index, so the widget's last flag is checked
					// first to make sure the requested signature is the one removed.
					if (!widgets[index].last) {
						return new PDFException(1, "只能撤销最后一个签批");
					}
					if (!mCore.deleteLastSignature()) {
						return new PDFException(2, "撤销签批失败");
					}
				} catch (Exception e) {
					// Errors are returned rather than thrown so that onPostExecute can pass them
					// to the listener.
					return new PDFException(2, "撤销签批发生异常:" + e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(PDFException e) {
				if (e == null) {
					// 重新加载文档中的签名
					PDFSealVerifier.getInstance(mContext).loadSignatureAll();
					listener.onDeleteSuccess();
				} else {
					listener.onDeleteFailed(e);
				}
			}
		};
		mDeleteTasker.execute();
	}
}

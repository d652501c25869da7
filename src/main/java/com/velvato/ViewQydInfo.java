/*
 * Shows a PDF document and offers print, save-a-copy and WeChat-share actions for it. onCreate
 * reads filename, url and year from the launching intent and opens the local copy at the app
 * storage path if it exists. Otherwise it submits downloadPdfTask through TaskManager, which
 * streams url into that same path and opens the file on success. The menu button builds moreDialog
 * lazily, and its three entries route their clicks to this activity's onClick. Each handled action
 * dismisses moreDialog and sets it to null, so the next tap rebuilds it.
 */
package com.velvato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hebca.crypto.enroll.OnlineException;
import com.hebca.crypto.enroll.server.HttpException;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.IPDFViewListener;
import com.velvato.print.MyPrintPdfAdapter;
import com.velvato.print.PrinterActivity;
import com.velvato.prove.services.SendEmailUrlRequest;
import com.velvato.service.ServerManager;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.quasadex.pdf.seal.PDFView;
import com.velvato.util.ConfigUtil;
import com.velvato.util.FileManager;
import com.velvato.util.ScreenUtils;
import com.velvato.util.StorageUtil;
import com.velvato.util.StringUtil;
import com.velvato.wxapi.WeChatShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The activity is its own click listener for the three menu entries, and its own PDFView listener,
 * whose callbacks are all empty below.
 */
public class ViewQydInfo extends BaseActivity implements View.OnClickListener,
		IPDFViewListener {

	private TextView iv_back;
	private ImageView addMenu;
	private Button signin_btn;
	protected FileManager fileManager;
	private PDFView pdfView;
	private TextView tvtitle;
	/**
	 * Stays null until the menu button is first tapped. It is reset to null after an action, so it
	 * only lives between a tap and the next handled menu action.
	 */
	private Dialog moreDialog;
	private WeChatShareUtil weChatShareUtil;

	/**
	 * The same url is both the download source and the link shared to WeChat.
	 */
	private String url;
	private String filename;
	private String filePath;
	/**
	 * Only read by sendEmailTask, which puts it into the email request.
	 */
	private String year;


	/**
	 * Asks the server to email the document for the stored certCN and the year extra. Errors are
	 * caught inside doBackground and reported on the UI thread, so doBackground always returns
	 * RESULT_SUCCESS.
	 */
	Task sendEmailTask = new Task() {
		// Any exception from the cast or from starting the loading dialog is only printed, so the
		// task still proceeds.
		@Override
		protected void onBegin() {
			super.onBegin();
			try {
				((BaseActivity) mContext).startLoading("加载中，请稍候...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected int doBackground() throws Exception {
			// Errors are shown through runOnUiThread because the tip and loading dialog are UI
			// calls made from inside doBackground.
			try {
				String cert = ConfigUtil.getString(mContext, "config", "certCN");
				SendEmailUrlRequest request = new SendEmailUrlRequest();
				
				request.setCert(cert);
				request.setSendtype("0");
				request.setYear(year);
				ServerManager.getManager(mContext).sendEmail(request);
			} catch (final Exception e) {
				e.printStackTrace();
				((BaseActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BaseActivity) mContext).stopLoading();
					}
				});
				// OnlineException shows its detail message, HttpException shows a fixed failure
				// text, and any other exception shows its own message.
				if (e instanceof OnlineException) {
					((BaseActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActivity) mContext)
							.showErrorTip(((OnlineException) e)
									.getDetailMessage());
						}
					});
				} else {
					((BaseActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (e instanceof HttpException) {
								((BaseActivity) mContext)
								.showErrorTip("邮件分享失败");
							} else {
								((BaseActivity) mContext).showErrorTip(e
										.getMessage());
							}
						}
					});

				}

			}
			// Because the catch swallows the error, onSuccess also runs after a failure and stops
			// the loading dialog again.
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			((BaseActivity) mContext).stopLoading();
		}

		// Reached only for exceptions that escape doBackground, since the request errors above are
		// already caught there.
		@Override
		protected void onException(Exception e) {
			((BaseActivity) mContext).stopLoading();
			if (e instanceof OnlineException) {
				((BaseActivity) mContext)
				.showErrorTip(((OnlineException) e).getDetailMessage());
			} else {
				((BaseActivity) mContext).showErrorTip(e.getMessage());
			}
			e.printStackTrace();
		}
	};

	/**
	 * Streams the file at url into filePath/filename while reporting progress. It returns
	 * RESULT_CANCELED when cancelled mid-transfer and RESULT_SUCCESS when the stream is fully read;
	 * only a full read keeps the file.
	 */
	Task downloadPdfTask = new Task() {
		@Override
		protected void onBegin() {
			restart();
			startLoading("下载中，请稍候...");
			// Back no longer dismisses the dialog directly; the key listener below handles it and
			// asks for confirmation instead.
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only a back key-down is handled. While the task runs, returning true
					// consumes the key and shows the confirm dialog. Otherwise false leaves the
					// key to the dialog's default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (isRunning()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setTitle("提醒")
							.setMessage("文件正在下载中，您确定要取消下载吗？")
							.setPositiveButton(
									"取消下载",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Cancelling only sets the flag; doBackground notices
											// it at its next chunk and returns RESULT_CANCELED.
											downloadPdfTask.cancel();
											dialog.dismiss();
										}
									})
									.setNegativeButton(
											"继续下载",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();
							return true;
						}
					}
					return false;
				}
			});
		}

		@Override
		protected int doBackground() throws Exception {
			// The list holds the input stream first and the total length as text second. A
			// non-numeric length makes parseInt throw before the target file is created.
			List<Object> list = ServerManager.getManager(mContext)
					.getDownloadFileInfo(url);

			InputStream is = (InputStream) list.get(0);
			int fileLength = Integer.parseInt(list.get(1).toString());

			// Builds the same path that onCreate checks, because "/" and File.separator are the
			// same on Android.
			File fTargetFile = new File(filePath + "/" + filename);
			OutputStream os = new FileOutputStream(fTargetFile);
			// Stays false on both the cancel return and on any exception, so the finally block can
			// tell them apart from a full read.
			boolean complete = false;
			try {
				byte data[] = new byte[4096];
				int cnt;
				int downloadLength = 0;
				// Example: a 10000-byte stream is read as 4096, 4096 and 1808 bytes, which reports
				// progress 4096, 8192 and 10000 against a total of 10000.
				while ((cnt = is.read(data)) > 0) {
					// Cancellation is checked once per 4096-byte chunk; the finally block still
					// closes both streams on this early return and deletes the partial file.
					if (isCanceled()) {
						return Task.RESULT_CANCELED;
					}
					downloadLength = downloadLength + cnt;
					os.write(data, 0, cnt);
					// Arrives in onProgress as (total, p).
					publishProgress(fileLength, downloadLength);
				}
				complete = true;
			} finally {
				is.close();
				os.flush();
				os.close();
				// A cancelled or failed transfer leaves no partial file that onCreate would open.
				if (!complete) {
					fTargetFile.delete();
				}
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onProgress(int total, int p) {
			// Integer math truncates: with a total of 10000 and p of 4096, 409600 / 10000 shows
			// 40%.
			mLoadingDialog.setMessage("下载中，请稍候..." + p * 100 / total + "%");
		}

		@Override
		protected void onSuccess() {
			stopLoading();
			try {
				// The file is opened only once the full read has completed and the loading dialog
				// is gone.
				pdfView.openFile(filePath + "/" + filename, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onException(Exception e) {
			stopLoading();
		}

		@Override
		protected void onCanceled() {
			stopLoading();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weChatShareUtil = WeChatShareUtil.getInstance(this);
		setContentView(R.layout.activity_pdf_view);

		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setCompoundDrawablePadding(8);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmQuit = false;
				animationQuit = true;
				backOrConfirmQuit();
			}
		});

		addMenu = (ImageView) findViewById(R.id.bt_addsbzm);
		addMenu.setVisibility(View.VISIBLE);
		addMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the dialog once and reuses it while moreDialog is non-null. Both the
				// inflated entries and the activity's onClick rely on the three view ids below.
				if (moreDialog == null) {
					moreDialog = new Dialog(mContext, R.style.HebcaDialog);
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialog_qyd_more = inflater.inflate(
							R.layout.dialog_qyd_more, null);
					TextView tv_share = (TextView) dialog_qyd_more
							.findViewById(R.id.dialog_share_weixin);
					TextView tv_printer = (TextView) dialog_qyd_more
							.findViewById(R.id.dialog_printer);
					TextView tv_send_email = (TextView) dialog_qyd_more
							.findViewById(R.id.dialog_send_email);
					tv_share.setOnClickListener(ViewQydInfo.this);
					tv_printer.setOnClickListener(ViewQydInfo.this);
					tv_send_email.setOnClickListener(ViewQydInfo.this);
					moreDialog.setContentView(dialog_qyd_more);
					Window dialogWindow = moreDialog.getWindow();
					dialogWindow.setWindowAnimations(R.style.animation_dialog);
					dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
					WindowManager.LayoutParams lp = dialogWindow
							.getAttributes();

					// The width is the first value from getScreenSize minus 60; for example, 1080
					// gives 1020.
					lp.width = ScreenUtils.getScreenSize(mContext)[0] - 60;

					moreDialog.setCanceledOnTouchOutside(true);
					dialogWindow.setAttributes(lp);

				}
				// Guards against calling show on a dialog that is already visible after repeated
				// taps.
				if (!moreDialog.isShowing()) {
					moreDialog.show();
				}
				moreDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(
							DialogInterface dialog) {
						if (moreDialog != null
								&& moreDialog
								.isShowing()) {
							moreDialog.dismiss();
							moreDialog = null;
						}
					}
				});
			}
		});

		tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText("权益单浏览");
		filename = getIntent().getStringExtra("filename");
		url = getIntent().getStringExtra("url");
		year = getIntent().getStringExtra("year");
		// This storage directory is both where the download writes and where the local copy is
		// looked up.
		filePath = StorageUtil.getStorageFilePath(mContext);
		pdfView = (PDFView) findViewById(R.id.qyd_pdf_view);
		pdfView.setListener(this);
		// An existing file is opened without any network access. Because a cancelled or failed
		// download deletes its partial file, only a full download is found here.
		File file = new File(filePath + File.separator + filename);
		if (file.exists()) {
			try {
				pdfView.openFile(file.toString(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (!StringUtil.isNullOrEmpty(url)) {
				// The same task instance is submitted again only if it has never been submitted or
				// its earlier run has finished, so two runs never overlap.
				if (!downloadPdfTask.isSubmited() || downloadPdfTask.isFinished()) {
					TaskManager.getManager().submit(downloadPdfTask);
				}
			} else {
				// With neither a local file nor a url, there is nothing to open.
				alertError("暂无数据");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Starts true, so the toast at the end appears only when shareUrl reports a failure.
		boolean sentToWeChat = true;
		switch (v.getId()) {
		case R.id.dialog_printer:
			File file = new File(filePath + File.separator + filename);
			if (file.exists()) {
				// PrintManager exists only from KitKat (API 19) on. Older devices get a bitmap of
				// the current PDFView sent as bytes to PrinterActivity.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(mContext, PrinterActivity.class);
					intent.putExtra("filename", filename);
					byte[] convertViewToBitmap = StorageUtil
							.convertViewToBitmap(pdfView);
					try {
						intent.putExtra("bitmapBytes", convertViewToBitmap);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
					// The adapter is given the file path, so the system print job reads the stored
					// PDF rather than the on-screen view.
					MyPrintPdfAdapter myPrintPdfAdapter = new MyPrintPdfAdapter(
							filePath + File.separator + filename);
					printManager.print("print", myPrintPdfAdapter, null);
				}


			} else {
				((BaseActivity) mContext).alertError("请先申请生成pdf文件");
			}

			if (moreDialog != null && moreDialog
					.isShowing()) {
				moreDialog.dismiss();
				moreDialog = null;
			}
			break;
		case R.id.dialog_send_email:
			// Saves a copy of the PDF to the user's storage
		if (!StringUtil.isNullOrEmpty(url) && !TextUtils.isEmpty(filename)) {

			// This local filePath shadows the field. The target name joins the download directory,
			// the stored userName, the title text and a parenthesised timestamp, then adds ".pdf".
			File sourcefile = new File(filePath + File.separator + filename);
			String filePath = StorageUtil.getDownloadStorageFilePath(getApplicationContext())
					+ File.separator
					+ ConfigUtil.getString(mContext, "config", "userName")
					+ tvtitle.getText().toString().trim()
					+ StorageUtil.ms2time(System.currentTimeMillis(), "(yyyy-MM-dd_HH:mm:ss)") + ".pdf";
			File targetfile = new File(filePath);
			// Only url and filename are checked above, not whether the source exists, so a missing
			// source shows up as the failure text in the toast.
			boolean success = StorageUtil.copyFile(sourcefile, targetfile);
			Toast.makeText(getApplicationContext(), "保存" + (success ? "成功" : "失败") + "：" +	filePath, Toast.LENGTH_SHORT).show();
		} else {
			alertError("下载pdf失败，请尝试重新进入该页面");
		}
		if (moreDialog != null && moreDialog
				.isShowing()) {
			moreDialog.dismiss();
			moreDialog = null;
		}
		break;
		case R.id.dialog_share_weixin:
			// The WeChat support check comes first; without it no share is attempted and
			// sentToWeChat stays true.
			if (weChatShareUtil.isSupportWX()) {
				// Shares the url as a link with the launcher icon as its thumbnail, and stores
				// shareUrl's result for the check after the switch.
				if (!StringUtil.isNullOrEmpty(url)) {
					Bitmap bmp = BitmapFactory.decodeResource(
							getResources(), R.mipmap.ic_launcher);
					sentToWeChat = weChatShareUtil.shareUrl(url,
							"权益单", bmp, "权益单", 0);
				} else {
					Toast.makeText(this, "下载pdf失败，请尝试重新进入该页面", Toast.LENGTH_SHORT)
					.show();
				}
			} else {
				Toast.makeText(this, "请安装微信或者手机上微信版本不支持分享到朋友圈",
						Toast.LENGTH_SHORT).show();
			}
			if (moreDialog != null && moreDialog
					.isShowing()) {
				moreDialog.dismiss();
				moreDialog = null;
			}
			break;
		default:
			break;
		}

		// Only the WeChat branch can set this to false; printing and saving leave it true.
		if (!sentToWeChat) {
			Toast.makeText(this, "没有检测到微信", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPDFDocLongPress(int x, int y) {

	}

	@Override
	public void onPDFDocMotion() {

	}

	@Override
	public void onPDFDocPageMoveProgress(int pos, int percent) {

	}

	@Override
	public void onPDFMenuClickDeleteSignature(IPDFSignature sig) {

	}

	@Override
	public void onPDFMenuClickVerifySignature(IPDFSignature sig) {

	}

	@Override
	public void onPDFTapDocMainArea() {

	}

	@Override
	public void onPDFTapSignatureArea() {

	}


}

/*
 * Shows a PDF certificate for the ID number stored in config inside a PDFView, downloading it from
 * the server when needed, and offers sharing, printing, emailing and re-applying through a pop-up
 * menu. Creating the view submits checkIsApplyTask. Its onSuccess opens a local file, shows the
 * empty notice, or submits getSbzmPdfUrlTask, which fetches a URL and filename and passes them to
 * downloadPdfTask through the shared url and filename fields. downloadPdfTask writes the file,
 * stores filename and URL in the "cache" config and opens it, and the print and email actions
 * later read that stored filename. Every task casts mContext to BaseActivity for its loading
 * dialog and error tips, so the host must be a BaseActivity.
 */
package com.velvato.prove;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hebca.crypto.enroll.OnlineException;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.IPDFViewListener;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.print.MyPrintPdfAdapter;
import com.velvato.print.PrinterActivity;
import com.velvato.prove.services.SendEmailUrlRequest;
import com.velvato.service.ServerManager;
import com.velvato.service.request.CheckIsApplyRequest;
import com.velvato.service.request.GetSbzmRequest;
import com.velvato.service.response.CheckIsApplyResponse;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.quasadex.pdf.seal.PDFView;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.ScreenUtils;
import com.velvato.util.StorageUtil;
import com.velvato.util.StringUtil;
import com.velvato.wxapi.WeChatShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SBZMFragment extends Fragment implements View.OnClickListener, IPDFViewListener {

    /**
     * Set in onAttach and cast to BaseActivity throughout, so the fragment has to be attached
     * before any task or click handler runs.
     */
    private Context mContext;
    private Button signin_btn;
    private File mDirectory;
    /**
     * Built on the first menu tap and set back to null whenever an action dismisses it, so the
     * next tap builds a fresh dialog.
     */
    private Dialog moreDialog;
    private ImageView addMenu, addsbzmimg;
    private WeChatShareUtil weChatShareUtil;
    /**
     * filePath is the directory every PDF path is built from; url and filename are written by a
     * URL task's onSuccess and read by downloadPdfTask, the cache writes and the share action.
     */
    private String filePath, filename, url, pdffilename;
    String idcard;
    private String personid;
    private PDFView pdfView;
    /**
     * Written by checkIsApplyTask in the background and read in its onSuccess on the UI thread.
     */
    private CheckIsApplyResponse response;
    /**
     * Holds the server answer from getSbzmPdfUrl; the URL tasks read its "url" and "filename"
     * entries.
     */
    private Map<String, String> map;
    private TextView tv_none;
    private String fileRootPath;
    private TextView tvtitle;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept so the tasks and dialogs below can use it as an Activity context after the casts to
        // BaseActivity.
        this.mContext = activity;
        this.weChatShareUtil = WeChatShareUtil.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_pdf_view, container, false);
        tvtitle = (TextView) view.findViewById(R.id.tv_title);
        tvtitle.setText("社保证明");
        tv_none= (TextView) view.findViewById(R.id.tv_none);
        // Must be set before checkIsApplyTask is submitted below, because that task's onSuccess
        // builds the local file path from it.
        filePath = StorageUtil.getStorageFilePath(mContext);
        pdfView = (PDFView) view.findViewById(R.id.qyd_pdf_view);
        pdfView.setListener(this);
        // Submits only when the task was never submitted or its last run finished, so recreating
        // the view while a check is in flight does not queue a second one.
        if (!checkIsApplyTask.isSubmited() || checkIsApplyTask.isFinished()) {
            TaskManager.getManager().submit(checkIsApplyTask);
        }

        addMenu = (ImageView) view.findViewById(R.id.bt_addsbzm);
        addMenu.setVisibility(View.VISIBLE);
        addMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the menu dialog once; the four entries all route to this fragment's
                // onClick, which switches on the view id.
                if (moreDialog == null) {
                    moreDialog = new Dialog(mContext, R.style.HebcaDialog);
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.dialog_prove_more, null);
                    TextView share = (TextView) v.findViewById(R.id.dialog_share_weixin);
                    TextView print = (TextView) v.findViewById(R.id.dialog_printer);
                    TextView send = (TextView) v.findViewById(R.id.dialog_send_email);
                    TextView sendsignature = (TextView) v.findViewById(R.id.dialog_send_signature);
                    share.setOnClickListener(SBZMFragment.this);
                    print.setOnClickListener(SBZMFragment.this);
                    send.setOnClickListener(SBZMFragment.this);
                    sendsignature.setOnClickListener(SBZMFragment.this);
                    moreDialog.setContentView(v);
                    Window dialogWindow = moreDialog.getWindow();
                    dialogWindow.setWindowAnimations(R.style.animation_dialog);
                    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // Width is the first value from ScreenUtils.getScreenSize minus 60, e.g. 1080
                    // gives a 1020 pixel wide dialog.
                    lp.width = ScreenUtils.getScreenSize((BaseActivity) mContext)[0] - 60;
                    //点击Dialog以外区域时关闭
                    moreDialog.setCanceledOnTouchOutside(true);
                    dialogWindow.setAttributes(lp);
                }
                if (!moreDialog.isShowing()) {
                    moreDialog.show();
                }
                // Reattached on every tap; on dismiss it dismisses and clears moreDialog only when
                // the dialog still reports itself as showing.
                moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (moreDialog != null && moreDialog.isShowing()) {
                            moreDialog.dismiss();
                            moreDialog = null;
                        }
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //重新申请PDF文件,获取路径后总是请求服务器下载
    Task getNewSbzmPdfUrlTask = new Task() {

        @Override
        protected void onBegin() {
            super.onBegin();
            // A failure to show the loading dialog is only logged, so the request still goes
            // ahead.
            try {
                ((BaseActivity) mContext).startLoading("加载中，请稍候...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int doBackground() throws Exception {
            try {
                // Stores the ID number in the idcard field as a side effect, in addition to
                // sending it as the social number.
                idcard = ConfigUtil.getString(mContext, "config", "idcard");
                String userName = ConfigUtil.getString(mContext, "config", "userName");
                GetSbzmRequest request = new GetSbzmRequest();
                request.setSocialno(idcard);
                request.setName(userName);
                request.setChannel(ConfigUtil.CHANNEL);
                // The timestamp is the current time string DES-encrypted with
                // ConfigUtil.mobileCode, sent with the ID number, stored user name and channel.
                request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode));
                map = ServerManager.getManager(mContext).getSbzmPdfUrl(request);
            } catch (final Exception e) {
                // Errors are caught here instead of reaching onException; the tip is posted with
                // runOnUiThread because doBackground runs off the UI thread.
                e.printStackTrace();
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).stopLoading();
                        ((BaseActivity) mContext).showErrorTip(e.getMessage());
                    }
                });
            }
            // Returned even after a caught error, so onSuccess still runs and goes further only
            // when map is non-null and non-empty.
            return RESULT_SUCCESS;
        }

        // Unlike getSbzmPdfUrlTask, this never reuses a local file: any non-empty URL is cached
        // and downloaded again.
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
            if (map != null && map.size() > 0) {
                url = map.get("url");
                filename = map.get("filename");
                File file = new File(filePath + File.separator + filename);
                String localurl = ConfigUtil.getString(mContext, "cache", "sbzmpdfurl");
                if (!StringUtil.isNullOrEmpty(url)) {
                    ConfigUtil.putString(mContext, "cache", "sbzmpdfurl", url);
                    // Resubmits only when the download is idle or finished, so repeated taps do
                    // not stack downloads.
                    if (!downloadPdfTask.isSubmited() || downloadPdfTask.isFinished()) {
                        TaskManager.getManager().submit(downloadPdfTask);
                    }
                } else {
                    Toast.makeText(mContext, "申请失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

        }

        ;

        @Override
        protected void onException(final Exception e) {
            ((BaseActivity) mContext).stopLoading();
            // Runs only for exceptions the Task base class reports, since doBackground catches its
            // own errors.
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            }
            e.printStackTrace();
        }
    };

    //获取PDF文件路径,若本地存在PDF文件,则显示,若不存在,则请求服务器下载
    Task getSbzmPdfUrlTask = new Task() {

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
            try {
                // Same request as getNewSbzmPdfUrlTask; the two differ only in how onSuccess
                // treats an existing file.
                idcard = ConfigUtil.getString(mContext, "config", "idcard");
                String userName = ConfigUtil.getString(mContext, "config", "userName");
                GetSbzmRequest request = new GetSbzmRequest();
                request.setSocialno(idcard);
                request.setName(userName);
                request.setChannel(ConfigUtil.CHANNEL);
                request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode));
                map = ServerManager.getManager(mContext).getSbzmPdfUrl(request);
            } catch (final Exception e) {
                e.printStackTrace();
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).stopLoading();
                        ((BaseActivity) mContext).showErrorTip(e.getMessage());
                    }
                });
            }
            return RESULT_SUCCESS;
        }

        // Stops the loading dialog first because either branch below may start another task with
        // its own dialog.
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
            if (map != null && map.size() > 0) {
                url = map.get("url");
                filename = map.get("filename");
                File file = new File(filePath + File.separator + filename);
                String localurl = ConfigUtil.getString(mContext, "cache", "sbzmpdfurl");
                // Reuses the local file only if it exists and the server URL equals the cached
                // one; e.g. cached "u1" with server "u1" opens the file, while server "u2" caches
                // "u2" and downloads.
                if (file.exists() && url != null && url.equals(localurl)) {
                    try {
                        pdfView.openFile(filePath + File.separator + filename, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!StringUtil.isNullOrEmpty(url)) {
                    // The URL is cached before the download starts; downloadPdfTask's onSuccess
                    // writes it again with the filename.
                    ConfigUtil.putString(mContext, "cache", "sbzmpdfurl", url);
                    if (!downloadPdfTask.isSubmited() || downloadPdfTask.isFinished()) {
                        TaskManager.getManager().submit(downloadPdfTask);
                    }
                } else {
                    // Reached when the server answer has no usable URL.
                    Toast.makeText(mContext, "申请失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

        }

        ;

        @Override
        protected void onException(final Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            }
            e.printStackTrace();
        }
    };

    //判断是否已经申请生成pdf的文件
    Task checkIsApplyTask = new Task() {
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
            try {
                String socialno;
                // Uses the same "idcard" config value that the URL tasks send as the social
                // number.
                socialno = ConfigUtil.getString(mContext, "config", "idcard");
                CheckIsApplyRequest request = new CheckIsApplyRequest();
                request.setSocialno(socialno);
                // On failure response keeps whatever it held before, and the catch below shows the
                // error tip.
                response = ServerManager.getManager(mContext).checkIfApply(request);
            } catch (final Exception e) {
                e.printStackTrace();
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).stopLoading();
                        ((BaseActivity) mContext).showErrorTip(e.getMessage());
                    }
                });
            }
            return RESULT_SUCCESS;
        }

        protected void onSuccess() {

            ((BaseActivity) mContext).stopLoading();

            // A null response means no answer was stored, which is reported as a network problem.
            if (!(response==null)) {
                // isExist means a PDF was already generated; its filename decides whether a local
                // copy can be opened at once.
                if (response.isExist()) {
                    pdffilename = response.getFilename();
                    File file = new File(filePath + File.separator + pdffilename);
                    if (file.exists()) {
                        try {
                            pdfView.openFile(file.toString(), 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //网络请求,获取pdf地址并下载到本地
                        if (!getSbzmPdfUrlTask.isSubmited() || getSbzmPdfUrlTask.isFinished()) {
                            // No local copy, so the URL is fetched, which in turn leads to the
                            // download.
                            TaskManager.getManager().submit(getSbzmPdfUrlTask);
                        }

                    }
                } else {

                    // Nothing was generated yet, so only the empty-state text is shown.
                    tv_none.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(getContext(), "网络错误，请确保网络畅通", Toast.LENGTH_SHORT).show();
            }
        }

        ;

        @Override
        protected void onException(final Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            }
            e.printStackTrace();
        }
    };


    Task downloadPdfTask = new Task() {

        @Override
        protected void onBegin() {
            // Calls the task's restart() first, before the download dialog is set up.
            restart();
            ((BaseActivity) mContext).startLoading("下载中，请稍候...");
            ((BaseActivity) mContext).mLoadingDialog.setCancelable(false);
            ((BaseActivity) mContext).mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Only a back key-down during a running download asks for confirmation and
                    // consumes the event; any other key returns false and is handled normally.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (downloadPdfTask.isRunning()) {
                                new AlertDialog.Builder(mContext).setTitle("提醒").setMessage(
                                        "文件正在下载中，您确定要取消下载吗？").setPositiveButton("取消下载",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Sets the cancel flag that the read loop checks,
                                                // which ends the run with RESULT_CANCELED and
                                                // onCanceled.
                                                downloadPdfTask.cancel();
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton("继续下载",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                dialog.dismiss();
                                            }
                                        }).show();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }

        ;

        protected int doBackground() throws Exception {
            System.out.println("------downloadPdfTask------url-----------" + url);
            System.out.println("------downloadPdfTask------filePath-----------" + filePath);
            System.out.println("------downloadPdfTask------filename-----------" + filename);
            // The filename comes from the server; the canonical path check rejects null or names
            // like "../x.pdf" that resolve outside filePath, and the IOException ends up in
            // onException with this message.
            if (filename == null || !isInsideDirectory(new File(filePath), new File(filePath + "/" + filename))) {
                throw new IOException("文件名无效: " + filename);
            }
            // The list holds the response stream at index 0 and the content length at index 1.
            List list = ServerManager.getManager(mContext).getDownloadFileInfo(url);
            InputStream in = (InputStream) list.get(0);
            // Parsed as an int and passed as the total to onProgress for the percentage.
            int fileLength = Integer.parseInt(list.get(1).toString());
            // Opened before the try so the finally block can always flush and close it.
            FileOutputStream out = new FileOutputStream(filePath + "/" + filename);
            boolean complete = false;
            try {
                byte[] buffer = new byte[4096];
                int readLength = 0;
                int length;
                // The cancel flag is checked once per 4096-byte chunk, so cancelling takes effect
                // after the current read returns. RESULT_CANCELED marks a cancelled run and
                // RESULT_SUCCESS a finished one.
                while ((length = in.read(buffer)) > 0) {
                    if (this.isCanceled()) {
                        return RESULT_CANCELED;
                    }
                    readLength += length;
                    out.write(buffer, 0, length);
                    // Delivered to onProgress as (total, loaded).
                    publishProgress(fileLength, readLength);
                }
                // Set only after the stream is fully read; a cancel return or exception leaves it
                // false and triggers the delete below.
                complete = true;
            } finally {
                in.close();
                out.flush();
                out.close();
                // A cancelled or failed download leaves no partial file for the cached URL to reuse.
                if (!complete) {
                    new File(filePath + "/" + filename).delete();
                }
            }
            return RESULT_SUCCESS;
        }

        ;

        // Integer percent: 2048 bytes loaded of 8192 shows 25%.
        protected void onProgress(int total, int loaded) {
            ((BaseActivity) mContext).mLoadingDialog.setMessage("下载中，请稍候..." + loaded * 100
                    / total + "%");
        }

        ;

        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
            // Stored filename is what the print and email actions later read, so they work only
            // after a download has succeeded.
            ConfigUtil.putString(mContext, "cache", "sbzmpdffilename", filename);
            ConfigUtil.putString(mContext, "cache", "sbzmpdfurl", url);
            tv_none.setVisibility(View.GONE);

            try {
                Log.e("filepath~~~~~~~~",filePath + "/" + filename +"");
                // Closing first replaces any document the viewer already shows with the new file.
                pdfView.closeFile();
                pdfView.openFile(filePath + "/" + filename, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ;

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            // Non-online errors show their own message, e.g. the invalid filename IOException from
            // doBackground.
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }

        @Override
        protected void onCanceled() {
            ((BaseActivity) mContext).stopLoading();
        }
    };


    @Override
    public void onClick(View v) {

        // Cleared only when a WeChat share call fails, which triggers the notice after the switch.
        boolean flag = true;
        switch (v.getId()) {
            case R.id.dialog_send_signature:
                // The guard checks getSbzmPdfUrlTask's state, while getNewSbzmPdfUrlTask is
                // submitted through trySubmitIfNotRunning.
                if (!getSbzmPdfUrlTask.isSubmited() || getSbzmPdfUrlTask.isFinished()) {
                    Log.e("cccc", "test");
                    TaskManager.getManager().trySubmitIfNotRunning(getNewSbzmPdfUrlTask);
                }

                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                    moreDialog = null;
                }
                break;
            case R.id.dialog_share_weixin:
                if (weChatShareUtil.isSupportWX()) {
                    // url is filled only by a URL task's onSuccess, so after checkIsApplyTask
                    // opens an existing local file without fetching, sharing reports that nothing
                    // was applied.
                    if (!StringUtil.isNullOrEmpty(url)) {
                        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
                        flag = weChatShareUtil.shareUrl(url, "社保权益单", thumb, "权益单", 0);
                    } else {
                        Toast.makeText(mContext, "您还未申请生成证明，请先申请", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "请安装微信或者手机上微信版本不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
                }

                if (moreDialog != null && moreDialog.isShowing()) {

                    moreDialog.dismiss();
                    moreDialog = null;
                }
                break;
            case R.id.dialog_printer:

                // Reads the filename stored by a successful download rather than the pdffilename
                // field, so a file opened from checkIsApplyTask alone is not printable until
                // downloaded here.
                pdffilename = ConfigUtil.getString(mContext, "cache", "sbzmpdffilename");
                if (TextUtils.isEmpty(pdffilename)) {
                    Toast.makeText(mContext.getApplicationContext(), "请先申请生成pdf文件", Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(filePath + File.separator + pdffilename);
                    Log.e("pdffilename", "" + pdffilename);
                    if (file.exists()) {
                        // Below KitKat printing goes to PrinterActivity with the filename as an
                        // extra; from KitKat on the system PrintManager prints through
                        // MyPrintPdfAdapter on the full path.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Intent printer = new Intent(mContext, PrinterActivity.class);
                            printer.putExtra("filename",pdffilename);
                            startActivity(printer);
                        } else {
                            PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);
                            MyPrintPdfAdapter adapter = new MyPrintPdfAdapter(filePath +
                                    File.separator + pdffilename);
                            PrintAttributes.Builder builder = new PrintAttributes.Builder();
                            printManager.print("print", adapter, null);
                        }
                    } else {
                        ((BaseActivity) mContext).alertError("请先申请生成pdf文件");
                    }

                }
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                    moreDialog = null;
                }
                break;
            case R.id.dialog_send_email:
                // Emailing requires a stored filename from a past download, though the request
                // itself does not send that filename.
                pdffilename = ConfigUtil.getString(mContext, "cache", "sbzmpdffilename");
                if (!StringUtil.isNullOrEmpty(pdffilename)) {
                    // The guard checks isRunning here rather than isSubmited like the other
                    // submissions.
                    if (!sendEmailTask.isRunning() || sendEmailTask.isFinished()) {
                        TaskManager.getManager().submit(sendEmailTask);
                    }
                } else {
                    Toast.makeText(mContext, "您还未申请生成证明，请先申请", Toast.LENGTH_SHORT).show();
                }

                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                    moreDialog = null;
                }
                break;
        }
        if (!flag) {
            Toast.makeText(getActivity(), "没有检测到微信", Toast.LENGTH_SHORT).show();
        }
    }

    //发送电子邮件
    Task sendEmailTask = new Task() {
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

            try {
                // The request carries the stored certificate CN, send type "1" and a fixed year
                // value.
                String cert = ConfigUtil.getString(mContext, "config", "certCN");
                SendEmailUrlRequest urlRequest = new SendEmailUrlRequest();
                urlRequest.setCert(cert);
                urlRequest.setSendtype("1");
                urlRequest.setYear("2017");
                ServerManager.getManager(mContext).sendEmail(urlRequest);
            } catch (final Exception e) {
                e.printStackTrace();
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).stopLoading();
                    }
                });
                if (e instanceof OnlineException) {
                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
                        }
                    });

                } else {
                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) mContext).showErrorTip(e.getMessage());
                        }
                    });

                }
            }
            // Returned after a caught error too, so onSuccess stops the loading dialog once more.
            return RESULT_SUCCESS;
        }

        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();

        }

        ;

        @Override
        protected void onException(final Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            }
            e.printStackTrace();
        }

        ;
    };

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; the base gets a trailing
     * separator so a base of "/data/files" does not accept "/data/files2/a.pdf", while
     * "/data/files/a.pdf" passes.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * The viewer callbacks from here to the end are empty: the fragment reacts to none of the PDF
     * view's taps, gestures, page moves or signature menu actions.
     */
    @Override
    public void onPDFTapDocMainArea() {

    }

    @Override
    public void onPDFTapSignatureArea() {

    }

    @Override
    public void onPDFDocMotion() {

    }

    @Override
    public void onPDFDocLongPress(int x, int y) {

    }

    @Override
    public void onPDFDocPageMoveProgress(int page, int pageCount) {

    }

    @Override
    public void onPDFMenuClickDeleteSignature(IPDFSignature sig) {

    }

    @Override
    public void onPDFMenuClickVerifySignature(IPDFSignature sig) {

    }

}

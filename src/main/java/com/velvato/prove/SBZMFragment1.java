/*
 * Drives a screen that finds, downloads and shows a certificate PDF, then offers sharing,
 * printing, e-mailing and signed mailing from a pop-up menu. On view creation checkIsApplyTask
 * asks the server whether a certificate exists. If the named file is already in filePath it opens
 * it in the PDFView; otherwise getSbzmPdfUrlTask fetches a URL and filename, and downloadPdfTask
 * writes the file and opens it. The category rows go through apply, which runs
 * getNewSbzmPdfUrlTask with a type and always downloads. The tasks talk through the shared fields
 * map, url, filename and response, which each background step writes and the matching onSuccess
 * reads. The download's filename and URL are kept in the "cache" config, where print and e-mail
 * read them back.
 */
package com.velvato.prove;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class SBZMFragment1 extends Fragment implements View.OnClickListener, IPDFViewListener {

    /**
     * Set in onAttach and cast to BaseActivity throughout, so every loading, error and UI-thread
     * call needs the host activity to be a BaseActivity.
     */
    private Context mContext;
    /**
     * Overwritten from the "idcard" config value each time a URL task runs in the background.
     */
    String idcard;
    private TextView tv_none;
    private String fileRootPath;
    private ImageView addMenu;
    private Dialog moreDialog;
    private TextView tvtitle;
    /**
     * Written by either URL task's doBackground and read by its onSuccess; both tasks share it, so
     * it keeps the last successful result until a later call replaces it.
     */
    private Map<String , String> map;
    /**
     * URL of the certificate PDF, taken from map; downloadPdfTask reads it and the WeChat share
     * sends it.
     */
    private String url;
    /**
     * Name the server gave the PDF; downloadPdfTask writes to filePath plus this name once
     * isInsideDirectory accepts it.
     */
    private String filename;
    private Button signin_btn;

    private PDFView pdfView;
    /**
     * Download directory; every PDF path here is this directory joined with a file name.
     */
    private String filePath;
    private File mDirectory;
    /**
     * Written by checkIsApplyTask in the background and read in its onSuccess; it stays null if
     * the request threw.
     */
    private CheckIsApplyResponse response;
    /**
     * Re-read from the "cache" config before printing or e-mailing, so it reflects the last
     * completed download rather than the current fields.
     */
    private String pdffilename;
    private String personid;
    //微信
    private WeChatShareUtil weChatShareUtil;
    private ImageView addsbzmimg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Obtained once per attach and used only by the share entry in onClick.
        weChatShareUtil = WeChatShareUtil.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sbzm, container, false);

        tvtitle = (TextView) view.findViewById(R.id.tv_title);
        tvtitle.setText("社保证明");

        tv_none = (TextView) view.findViewById(R.id.tv_none);
        //pdf下载目录
        filePath = StorageUtil.getStorageFilePath(mContext);
        //-----PDFView------
        pdfView = (PDFView) view.findViewById(R.id.qyd_pdf_view);
        // Registers this fragment for PDF view events; all of those callbacks below are empty.
        pdfView.setListener(this);
        pdfView.setVisibility(View.VISIBLE);

        // The task object is a field, so it outlives the view; it is submitted only if it was
        // never submitted or has already finished, so recreating the view while a check is pending
        // does not queue a second one.
        if (!checkIsApplyTask.isSubmited() || checkIsApplyTask.isFinished()) {
            TaskManager.getManager().submit(checkIsApplyTask);
        }
        // 加号
        addMenu = (ImageView) view.findViewById(R.id.bt_addsbzm);
        addMenu.setVisibility(View.VISIBLE);
        // The plus button opens the action menu dialog, whose four entries all route to this
        // fragment's onClick.
        addMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is built once and reused; each menu branch sets it back to null after
                // dismissing, so the next tap builds it again.
                if (moreDialog == null) {
                    moreDialog = new Dialog(mContext, R.style.HebcaDialog);
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.dialog_prove_more, null);

                    TextView dialog_share_weixin = (TextView) view.findViewById(R.id.dialog_share_weixin);
                    TextView dialog_printer = (TextView) view.findViewById(R.id.dialog_printer);
                    TextView dialog_send_email = (TextView) view.findViewById(R.id.dialog_send_email);
                    TextView dialog_send_signature = (TextView) view.findViewById(R.id.dialog_send_signature);

                    dialog_share_weixin.setOnClickListener(SBZMFragment1.this);
                    dialog_printer.setOnClickListener(SBZMFragment1.this);
                    dialog_send_email.setOnClickListener(SBZMFragment1.this);
                    dialog_send_signature.setOnClickListener(SBZMFragment1.this);

                    moreDialog.setContentView(view);
                    Window dialogWindow = moreDialog.getWindow();
                    dialogWindow.setWindowAnimations(R.style.animation_dialog);

                    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // Dialog width is the screen width minus 60 pixels, e.g. 1080 becomes 1020.
                    lp.width = ScreenUtils.getScreenSize((BaseActivity) mContext)[0] - 60;
                    moreDialog.setCanceledOnTouchOutside(true);

                    dialogWindow.setAttributes(lp);
                }
                if (!moreDialog.isShowing()) {
                    moreDialog.show();
                }

                // The dismiss listener is attached again on every tap, whether the dialog was new
                // or reused.
                moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {//点击加号弹出该弹出框事监听
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (moreDialog != null && moreDialog.isShowing()) {
                            moreDialog.dismiss();
                            moreDialog = null;
                        }
                    }
                });
            }
        });

        view.findViewById(R.id.sbzm_yanglao_ll).setOnClickListener(this);
        view.findViewById(R.id.sbzm_yiliao_ll).setOnClickListener(this);
        view.findViewById(R.id.sbzm_shiye_ll).setOnClickListener(this);
        view.findViewById(R.id.sbzm_gongshang_ll).setOnClickListener(this);
        view.findViewById(R.id.sbzm_shengyu_ll).setOnClickListener(this);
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


    /**
     * Handles both the five category rows and the four menu entries; the double-click guard drops
     * a tap that comes too soon after the last one.
     */
    @Override
    public void onClick(View v) {
        //1防止重复点击
        if (StringUtil.isDClick()) {
            return;
        }

        // Only the WeChat branch can set this false, and it produces the extra toast after the
        // switch.
        boolean flag = true;
        //根据点击的按钮分别处理
        switch (v.getId()) {
            case R.id.sbzm_yanglao_ll://养老申请
                apply(1);
                break;
            case R.id.sbzm_yiliao_ll://医疗申请
                apply(2);
                break;
            case R.id.sbzm_shiye_ll://失业申请
                apply(3);
                break;
            case R.id.sbzm_gongshang_ll://工伤申请
                apply(4);
                break;
            case R.id.sbzm_shengyu_ll://生育申请
                apply(5);
                break;
            case R.id.dialog_share_weixin://分享微信
                // Sharing needs WeChat support and a non-empty url; url is set only once a URL
                // task has succeeded.
                if (weChatShareUtil.isSupportWX()) {
                    if (!StringUtil.isNullOrEmpty(url)) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        flag = weChatShareUtil.shareUrl(url, "社保权益单", bitmap, "权益单", 0);
                    } else {
                        Toast.makeText(mContext, "您还未申请生成证明，请先申请", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "请安装微信或者手机上微信版本不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
                }

                //关闭
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                    moreDialog = null;
                }
                break;
            case R.id.dialog_printer://打印
                // The cached filename is written only by downloadPdfTask.onSuccess, so printing
                // needs a completed download whose file is still in filePath.
                pdffilename = ConfigUtil.getString(mContext, "cache", "sbzmpdffilename");

                Intent intent = new Intent(mContext, PrinterActivity.class);
                File file = new File(filePath + File.separator + pdffilename);
                Log.e("pdffilename",""+pdffilename);
                if (file.exists()) {
                    intent.putExtra("filename", pdffilename);
                    startActivity(intent);
                } else {
                    ((BaseActivity) mContext).alertError("请先申请生成pdf文件");
                }

                //关闭
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                    moreDialog = null;
                }
                break;
            case R.id.dialog_send_email://发送邮件
                // Only a non-empty cached filename is checked; the e-mail request itself sends the
                // certificate CN from config, not the file.
                pdffilename = ConfigUtil.getString(mContext, "cache", "sbzmpdffilename");
                if (!StringUtil.isNullOrEmpty(pdffilename)) {
                    // Submitted when the task is not running or has finished, so repeated taps
                    // while a send is in flight do not stack.
                    if (!sendEmailTask.isRunning() || sendEmailTask.isFinished()) {
                        TaskManager.getManager().submit(sendEmailTask);
                    }
                } else {
                    Toast.makeText(mContext, "您还未申请生成证明，请先申请", Toast.LENGTH_SHORT).show();
                }
                //关闭
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                    moreDialog = null;
                }
                break;
            case R.id.dialog_send_signature://签名邮寄
                // The guard reads getSbzmPdfUrlTask's state, but the task submitted is
                // getNewSbzmPdfUrlTask, which carries whatever type it last stored (0 before any
                // apply call).
                if (!getSbzmPdfUrlTask.isSubmited() || getSbzmPdfUrlTask.isFinished()) {
                    Log.e("cccc","test");
                    TaskManager.getManager().trySubmitIfNotRunning(getNewSbzmPdfUrlTask);
                }
                //关闭
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                    moreDialog = null;
                }
                break;
            default:
                break;
        }
        if (!flag) {
            Toast.makeText(this.getActivity(), "没有检测到微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Types 1 to 5 come from the five rows. Only 1 and 2 reach the server; 3, 4 and 5 just show a
     * toast and return.
     */
    private void apply(int type) {
        if (type > 2) {
            Toast.makeText(mContext.getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
            return;
        }

        // Refuses to start while either URL task is submitted and unfinished, so the two never
        // write map, url and filename at once.
        if ((getSbzmPdfUrlTask.isSubmited() && !getSbzmPdfUrlTask.isFinished())
                || (getNewSbzmPdfUrlTask.isSubmited() && !getNewSbzmPdfUrlTask.isFinished())) {
            Toast.makeText(getContext().getApplicationContext(), "正在处理之前的下载任务，请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            // getTaskByType stores the type on the shared task and returns it, or returns null if
            // that task is running.
            TaskManager.getManager().trySubmitIfNotRunning(getNewSbzmPdfUrlTask.getTaskByType(type));
        }

        //关闭
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
            moreDialog = null;
        }
    }

    /**
     * 重新获取证明地址并下载
     */
    TaskImpl getNewSbzmPdfUrlTask = new TaskImpl() {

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
                idcard = ConfigUtil.getString(mContext, "config", "idcard");
                String userName = ConfigUtil.getString(mContext, "config", "userName");
                GetSbzmRequest requestGet = new GetSbzmRequest();
                requestGet.setSocialno(idcard);
                requestGet.setName(userName);
                // The stored type is sent as text, e.g. 2 becomes "2".
                requestGet.setType("" + getType());
                requestGet.setChannel(ConfigUtil.CHANNEL);
                // The timestamp is the current time string DES-encrypted with
                // ConfigUtil.mobileCode.
                String timestamp = AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode);
                requestGet.setTimestamp(timestamp);
                map = ServerManager.getManager(mContext).getSbzmPdfUrl(requestGet);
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

        @Override
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
            // A null or empty map ends the flow quietly with loading stopped; a map without a
            // "url" entry gives the failure toast.
            if (map != null && map.size() > 0) {
                url = map.get("url");
                filename = map.get("filename");
                File file = new File(filePath + File.separator + filename);

                String cachedUrl = ConfigUtil.getString(mContext, "cache", "sbzmpdfurl");

                if (StringUtil.isNullOrEmpty(url)) {
                    Toast.makeText(mContext, "申请失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    // The URL is cached before the download starts; downloadPdfTask caches it
                    // again together with the filename once it succeeds.
                    ConfigUtil.putString(mContext, "cache", "sbzmpdfurl", url);
                    // Submits only if the download was never submitted or has finished, so a
                    // download already in progress is not restarted.
                    if (!downloadPdfTask.isSubmited() || downloadPdfTask.isFinished())
                        TaskManager.getManager().submit(downloadPdfTask);
                }
            }
        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            // OnlineException carries its text in getDetailMessage; other exceptions show
            // getMessage.
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }
    };

    /**
     * 获取证明地址
     */
    TaskImpl getSbzmPdfUrlTask = new TaskImpl() {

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
            // As in the other URL task, failures are shown from here and RESULT_SUCCESS is
            // returned, so onSuccess runs with the previous map.
            try {
                idcard = ConfigUtil.getString(mContext, "config", "idcard");
                String userName = ConfigUtil.getString(mContext, "config", "userName");
                GetSbzmRequest requestGet = new GetSbzmRequest();
                requestGet.setSocialno(idcard);
                requestGet.setName(userName);
                requestGet.setChannel(ConfigUtil.CHANNEL);
                String timestamp = AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode);
                requestGet.setTimestamp(timestamp);
                map = ServerManager.getManager(mContext).getSbzmPdfUrl(requestGet);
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

        @Override
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
            if (map != null && map.size() > 0) {
                url = map.get("url");
                filename = map.get("filename");
                File file = new File(filePath + File.separator + filename);

                String cachedUrl = ConfigUtil.getString(mContext, "cache", "sbzmpdfurl");

                // The local file is reused only if it exists and the new URL matches the cached
                // one. For example, the same URL as last time with the file present opens at once
                // and skips the download.
                if (file.exists() && url.equals(cachedUrl)) {
                    try {
                        pdfView.openFile(filePath + File.separator + filename, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (StringUtil.isNullOrEmpty(url)) {
                        Toast.makeText(mContext, "申请失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        ConfigUtil.putString(mContext, "cache", "sbzmpdfurl", url);
                        if (!downloadPdfTask.isSubmited() || downloadPdfTask.isFinished())
                            TaskManager.getManager().submit(downloadPdfTask);
                    }
                }
            }
        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }
    };

    /**
     * 查询是否已申请证明
     */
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
            // Failures are reported here and RESULT_SUCCESS is still returned, so onSuccess runs
            // and sees response null.
            try {
                String idcard = ConfigUtil.getString(mContext, "config", "idcard");
                CheckIsApplyRequest requestGet = new CheckIsApplyRequest();
                requestGet.setSocialno(idcard);
                response = ServerManager.getManager(mContext).checkIfApply(requestGet);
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

        @Override
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
            // A null response, e.g. after a failed request, is reported as a network problem.
            if (response != null) {

                boolean exist = response.isExist();
                //如果存在,则展示,如果不存在,让用户申请
                if (exist) {
                    // The server's filename is checked against filePath; a file found locally is
                    // opened without any network download.
                    pdffilename = response.getFilename();
                    File file = new File(filePath + File.separator + pdffilename);
                    if (file.exists()) {
                        try {
                            pdfView.openFile(file.toString(), 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Known to the server but not on disk: fetch the URL, which leads on to
                        // the download.
                        if (!getSbzmPdfUrlTask.isSubmited() || getSbzmPdfUrlTask.isFinished())
                            TaskManager.getManager().submit(getSbzmPdfUrlTask);
                    }
                } else {
                    // Nothing applied for yet, so the "none" hint is shown until a download
                    // succeeds and hides it.
                    tv_none.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getContext(), "网络错误，请确保网络畅通", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }
    };

    /**
     * The PDF view callbacks are required by IPDFViewListener; this screen acts on none of them.
     */
    @Override
    public void onPDFMenuClickVerifySignature(IPDFSignature signature) {

    }

    @Override
    public void onPDFMenuClickDeleteSignature(IPDFSignature signature) {

    }

    @Override
    public void onPDFDocLongPress(int x, int y) {

    }

    @Override
    public void onPDFDocMotion() {

    }

    @Override
    public void onPDFDocPageMoveProgress(int page, int pageCount) {

    }

    @Override
    public void onPDFTapSignatureArea() {

    }

    @Override
    public void onPDFTapDocMainArea() {

    }

    //下载证明pdf文件
    Task downloadPdfTask = new Task() {

        @Override
        protected void onBegin() {
            // This onBegin calls restart() rather than super.onBegin().
            restart();
            ((BaseActivity) mContext).startLoading("下载中，请稍候...");
            ((BaseActivity) mContext).mLoadingDialog.setCancelable(false);
            ((BaseActivity) mContext).mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts only on the back key's ACTION_DOWN while the task runs; returning true
                    // consumes it, so the loading dialog stays up behind the confirmation.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                            && downloadPdfTask.isRunning()) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("提醒")
                                .setMessage("文件正在下载中，您确定要取消下载吗？")
                                .setPositiveButton("取消下载", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sets the cancel flag that the read loop checks, which
                                        // makes doBackground return RESULT_CANCELED.
                                        downloadPdfTask.cancel();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("继续下载", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        protected int doBackground() throws Exception {
            InputStream is = null;
            OutputStream os = null;
            System.out.println("------downloadPdfTask------url-----------" + url);
            System.out.println("------downloadPdfTask------filePath-----------" + filePath);
            System.out.println("------downloadPdfTask------filename-----------" + filename);
            // The returned list holds the input stream at index 0 and the file size at index 1.
            List result = ServerManager.getManager(mContext).getDownloadFileInfo(url);
            is = (InputStream) result.get(0);
            int fileSize = Integer.parseInt(result.get(1).toString());
            // A server name that resolves outside filePath, e.g. "../x.pdf", closes the stream and
            // throws before any file is created.
            if (!isInsideDirectory(filePath, filename)) {
                is.close();
                throw new IOException("文件名无效");
            }
            // The output file is opened only after the path check, so a rejected name leaves
            // nothing on disk.
            os = new FileOutputStream(filePath + "/" + filename);
            // Stays false on a cancel return or an exception, which makes the finally block delete
            // the file.
            boolean complete = false;

            try {
                int progress = 0;
                int read;
                byte[] buff = new byte[4096];
                // A read of zero or less ends the loop. Cancellation is checked after each read,
                // so a cancel stops writing within one 4096-byte chunk and returns RESULT_CANCELED
                // instead of RESULT_SUCCESS.
                while (true) {
                    read = is.read(buff);
                    if (read <= 0) {
                        break;
                    }
                    if (isCanceled()) {
                        return RESULT_CANCELED;
                    }
                    progress += read;
                    os.write(buff, 0, read);
                    publishProgress(fileSize, progress);
                }
                complete = true;
            } finally {
                // Both streams are closed before the delete, so the partial file is no longer held
                // open.
                is.close();
                os.flush();
                os.close();
                // A cancelled or failed download leaves no partial file for the cached URL to reuse.
                if (!complete) {
                    new File(filePath + "/" + filename).delete();
                }
            }
            return RESULT_SUCCESS;
        }

        @Override
        protected void onProgress(int total, int progress) {
            ((BaseActivity) mContext).mLoadingDialog.setMessage("下载中，请稍候..." + progress * 100 / total + "%");
        }

        @Override
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
            // These two cache entries are what printing, e-mailing and the URL comparison in
            // getSbzmPdfUrlTask read later.
            ConfigUtil.putString(mContext, "cache", "sbzmpdffilename", filename);
            ConfigUtil.putString(mContext, "cache", "sbzmpdfurl", url);
            tv_none.setVisibility(View.GONE);
            try {
                Log.e("filepath~~~~~~~~", filePath + "/" + filename);
                // Any open document is closed first so the new file replaces it in the view.
                pdfView.closeFile();
                pdfView.openFile(filePath + "/" + filename, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }

        // Only the loading dialog needs clearing here; doBackground's finally block has already
        // deleted the partial file.
        @Override
        protected void onCanceled() {
            ((BaseActivity) mContext).stopLoading();
        }
    };

    /**
     * Asks the server to send the certificate by e-mail for the certificate CN kept in config.
     */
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
            // Errors are shown here through runOnUiThread and not rethrown. The method returns
            // RESULT_SUCCESS either way.
            try {
                String certCN = ConfigUtil.getString(mContext, "config", "certCN");
                SendEmailUrlRequest requestGet = new SendEmailUrlRequest();
                requestGet.setCert(certCN);
                // The send type and year are fixed request values.
                requestGet.setSendtype("1");
                requestGet.setYear("2017");
                ServerManager.getManager(mContext).sendEmail(requestGet);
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
            return RESULT_SUCCESS;
        }

        // Success only clears the loading dialog; no confirmation is shown.
        @Override
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
        }

        @Override
        protected void onException(final Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext).showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e.getMessage());
            }
            e.printStackTrace();
        }
    };

    /**
     * Both paths are made canonical, so ".." parts and links resolve before comparing. The target
     * must start with the base plus a separator and be longer than it. With base /data/files,
     * "a.pdf" passes, "../x" gives /data/x and fails, and an empty name equals the prefix length
     * and fails.
     */
    private static boolean isInsideDirectory(String baseDir, String name) throws IOException {
        String basePath = new File(baseDir + "/").getCanonicalPath();
        String targetPath = new File(baseDir + "/" + name).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
    }

    /**
     * Adds a stored request type to Task; type starts at 0 and only getTaskByType changes it.
     */
    private static abstract class TaskImpl extends Task {

        private int type = 0;

        /**
         * Returns null while the task runs, so the type of a running request is never overwritten;
         * otherwise it records the type and returns this task for submitting.
         */
        protected Task getTaskByType(int type) {
            if (isRunning()) {
                return null;
            } else {
                this.type = type;
                return this;
            }
        }

        protected int getType() {
            return type;
        }
    }
}

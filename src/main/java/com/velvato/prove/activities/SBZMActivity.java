/*
 * Shows an insurance proof PDF for the proof type passed in the launching intent, and lets the
 * user request it, view it, share its link, print it or save a copy. On start it deletes an
 * expired cached download, then checkIsApplyTask asks the server whether a proof already exists
 * for this type and either opens the local copy or shows the empty-state text and apply button.
 * Applying runs getNewSbzmPdfUrlTask, which stores the server's url and filename in fields.
 * downloadPdfTask then streams that file into the storage folder, records filename and url per
 * type in the "cache" config and opens the file. The menu actions later read those per-type cache
 * entries, so they only work once a download has succeeded.
 */
package com.velvato.prove.activities;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.velvato.util.TimeUtils;
import com.velvato.wxapi.WeChatShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles both the apply button and the items of the lazily built menu dialog, telling
 * them apart by view id.
 */
public class SBZMActivity extends BaseActivity implements OnClickListener, IPDFViewListener {
    private TextView tvtitle;
    private TextView iv_back;
    private TextView tv_none;
    /**
     * Proof type from the intent extra "type". It is sent as the request type and appended to the
     * cache keys "sbzmpdfurl" and "sbzmpdffilename", so each type keeps its own cached file and
     * link.
     */
    private int type;
    String idcard;
    private PDFView pdfView;
    private String url;
    private String filePath;
    private String fileRootPath;
    private File mDirectory;
    /**
     * Written by the URL tasks on the background thread and read in their onSuccess; the keys used
     * are "url" and "filename".
     */
    private Map<String, String> map;
    /**
     * Result of the existence check, written in checkIsApplyTask's background step and read in its
     * onSuccess.
     */
    private CheckIsApplyResponse response;
    /**
     * Built on first use from the menu button and set back to null whenever an action dismisses
     * it, so the next tap builds a fresh dialog.
     */
    private Dialog moreDialog;
    private WeChatShareUtil weChatShareUtil;
    private ImageView addMenu;
    private ImageView addsbzmimg;
    private Button signin_btn;
    /**
     * Server-supplied name of the file to download. downloadPdfTask needs it and url to be set by
     * a URL task before it is submitted.
     */
    private String filename;
    /**
     * Name of the file to open, print or copy. It comes from the existence check or from the
     * per-type cache entry, not from the last download.
     */
    private String pdffilename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbzm);
        // A missing extra gives 0. That still builds requests with type "0", and the default title
        // set above stays in place.
        type = getIntent().getIntExtra("type", 0);
        weChatShareUtil = WeChatShareUtil.getInstance(mContext);
        tvtitle = (TextView) findViewById(R.id.tv_title);
        tvtitle.setText("社保证明");
        iv_back = (TextView) findViewById(R.id.iv_back);

        iv_back.setCompoundDrawablePadding(8);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_none = (TextView) findViewById(R.id.tv_none);
        // Folder for downloaded PDFs. Every file path in this class is built from it and a file
        // name.
        filePath = StorageUtil.getStorageFilePath(mContext);
        pdfView = (PDFView) findViewById(R.id.qyd_pdf_view);

        pdfView.setListener(this);
        // Runs before the existence check so that an expired file is already gone. The check then
        // finds no local copy and shows the apply prompt instead.
        isToVoid();
        // Submits only when the task has never been submitted or has finished, so a run already in
        // flight is not queued twice.
        if (!checkIsApplyTask.isSubmited()
                || checkIsApplyTask.isFinished()) {
            TaskManager.getManager().submit(checkIsApplyTask);
        }
        addMenu = (ImageView) findViewById(R.id.bt_addsbzm);
        addMenu.setVisibility(View.VISIBLE);

        findViewById(R.id.apply_bt).setOnClickListener(this);
        addMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view and window settings are applied only when the dialog is built. Later
                // taps just show the dialog again.
                if (moreDialog == null) {
                    moreDialog = new Dialog(mContext, R.style.HebcaDialog);
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View moreView = inflater.inflate(R.layout.dialog_prove_more, null);

                    TextView tvShareWeixin = (TextView) moreView
                            .findViewById(R.id.dialog_share_weixin);
                    TextView tvPrinter = (TextView) moreView
                            .findViewById(R.id.dialog_printer);
                    TextView tvSendEmail = (TextView) moreView
                            .findViewById(R.id.dialog_send_email);
                    TextView tv_send_signature = (TextView)moreView.findViewById(R.id.dialog_send_signature);
                    tvShareWeixin.setOnClickListener(SBZMActivity.this);
                    tvPrinter.setOnClickListener(SBZMActivity.this);
                    tvSendEmail.setOnClickListener(SBZMActivity.this);
                    tv_send_signature.setOnClickListener(SBZMActivity.this);
                    moreDialog.setContentView(moreView);
                    Window window = moreDialog.getWindow();

                    window.setWindowAnimations(R.style.animation_dialog);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Dialog width is the first value returned by getScreenSize minus 60 pixels;
                    // on a 1080-pixel-wide screen that gives 1020.
                    lp.width = ScreenUtils
                            .getScreenSize((BaseActivity) mContext)[0] - 60;
                    moreDialog.setCanceledOnTouchOutside(true);
                    window.setAttributes(lp);

                }
                if (moreDialog != null && !moreDialog.isShowing()) {
                    moreDialog.show();
                }
                moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (moreDialog != null) {
                            if (moreDialog.isShowing()) {
                                moreDialog.dismiss();
                                moreDialog = null;
                            }
                        }
                    }
                });
            }
        });
        // Types 1 to 5 each replace the default title. Any other value keeps the title set above.
        switch (type) {
            case 1:
                tvtitle.setText("养老保险证明");
                break;
            case 2:
                tvtitle.setText("工伤保险证明");
                break;
            case 3:
                tvtitle.setText("失业保险证明");
                break;
            case 4:
                tvtitle.setText("医疗保险证明");
                break;
            case 5:
                tvtitle.setText("生育保险证明");
                break;
        }

    }

    // Deletes the cached PDF once its expiry time has passed
    private void isToVoid() {
        // ToVoidTime is stored as a decimal string of epoch milliseconds by
        // downloadPdfTask.onSuccess. When the current time has passed it, the file recorded under
        // PDFPath is removed.
        if (ConfigUtil.getString(mContext, "cache", "ToVoidTime") != null) {
            long toVoidTime = Long.parseLong(ConfigUtil.getString(mContext, "cache", "ToVoidTime"));
            if (System.currentTimeMillis() > toVoidTime) {
                // Only one path is recorded, the last successful download of any type. Files of
                // other types are not purged here.
                if (ConfigUtil.getString(mContext, "cache", "PDFPath") != null && !ConfigUtil.getString(mContext, "cache", "PDFPath").equals("")) {
                    File file = new File(ConfigUtil.getString(mContext, "cache", "PDFPath"));
                    if (file.exists()) {
                        if (file.isFile()) {
                            file.delete();
                            // Clearing PDFPath makes later launches skip the delete. ToVoidTime
                            // itself is left in place until the next download overwrites it.
                            ConfigUtil.putString(mContext, "cache", "PDFPath", "");
                        }
                    }
                }
            }
        }

    }

    /**
     * Asks the server for a fresh proof link and always downloads it again, even when a local file
     * with the same name exists. The apply button and the send-signature menu item start it.
     */
    Task getNewSbzmPdfUrlTask = new Task() {

        @Override
        protected void onBegin() {
            super.onBegin();
            // startLoading is wrapped so that a failure to show the loading dialog does not stop
            // the task.
            try {
                ((BaseActivity) mContext).startLoading("加载中，请稍候...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int doBackground() throws Exception {
            try {
                // The identity values come from the "config" store. The class reads them but never
                // writes them.
                idcard = ConfigUtil.getString(mContext, "config", "idcard");
                String realName = ConfigUtil.getString(mContext, "config",
                        "userName");
                String personId = ConfigUtil
                        .getString(mContext, "config", "personid");
                String unittypecode = ConfigUtil.getString(mContext.getApplicationContext(), "config", "unittypecode");
                GetSbzmRequest req = new GetSbzmRequest();
                req.setSocialno(idcard);
                req.setName(realName);
                req.setChannel(ConfigUtil.CHANNEL);
                req.setPersionid(personId);
                // The timestamp is sent DES-encrypted with ConfigUtil.mobileCode as the key.
                req.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode));

                req.setType(type + "");
                req.setUnittypecode(unittypecode);
                map = ServerManager.getManager(mContext).getSbzmPdfUrl(req);

            } catch (final Exception e) {
                // Exceptions are caught here and reported on the UI thread. The method still
                // returns RESULT_SUCCESS, so onSuccess runs and acts only if map is non-null and
                // non-empty.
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
                String urlStr = ConfigUtil.getString(mContext, "cache",
                        "sbzmpdfurl" + type);

                // The new url is cached for this type before the download starts. The download's
                // onSuccess writes it again along with the filename.
                if (!StringUtil.isNullOrEmpty(url)) {
                    ConfigUtil.putString(mContext, "cache", "sbzmpdfurl"
                            + type, url);
                    // Same in-flight guard as in onCreate, so pressing apply again during a
                    // download does not start a second one.
                    if (!downloadPdfTask.isSubmited()
                            || downloadPdfTask.isFinished()) {
                        TaskManager.getManager().submit(downloadPdfTask);
                    }
                } else {

                    Toast.makeText(mContext, "申请失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext)
                        .showErrorTip(((OnlineException) e)
                                .getDetailMessage());
            } else {
                ((BaseActivity) mContext)
                        .showErrorTip(((OnlineException) e)
                                .getDetailMessage());
            }
            e.printStackTrace();

        }
    };
    /**
     * Same request as getNewSbzmPdfUrlTask. In onSuccess it reuses the local file instead of
     * downloading when that file exists and the returned url equals the cached url for this type.
     */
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
                String personId = ConfigUtil
                        .getString(mContext, "config", "personid");
                idcard = ConfigUtil.getString(mContext, "config", "idcard");
                String realName = ConfigUtil.getString(mContext, "config",
                        "userName");

                String unittypecode = ConfigUtil.getString(mContext.getApplicationContext(), "config", "unittypecode");
                GetSbzmRequest req = new GetSbzmRequest();
                req.setSocialno(idcard);
                req.setName(realName);
                req.setChannel(ConfigUtil.CHANNEL);
                req.setPersionid(personId);
                req.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode));
                req.setType(type + "");
                req.setUnittypecode(unittypecode);
                map = ServerManager.getManager(mContext).getSbzmPdfUrl(req);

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
                String urlStr = ConfigUtil.getString(mContext, "cache",
                        "sbzmpdfurl" + type);

                // The reuse needs both conditions. For example, if the same filename comes back
                // with a new url, the file is downloaded again and overwrites the old one.
                if (file.exists() && url.equals(urlStr)) {
                    try {

                        pdfView.openFile(filePath + File.separator + filename, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!StringUtil.isNullOrEmpty(url)) {
                        ConfigUtil.putString(mContext, "cache", "sbzmpdfurl"
                                + type, url);
                        if (!downloadPdfTask.isSubmited()
                                || downloadPdfTask.isFinished()) {
                            TaskManager.getManager().submit(downloadPdfTask);
                        }
                    } else {

                        Toast.makeText(mContext, "申请失败，请重试", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext)
                        .showErrorTip(((OnlineException) e)
                                .getDetailMessage());
            } else {
                ((BaseActivity) mContext)
                        .showErrorTip(((OnlineException) e)
                                .getDetailMessage());
            }
            e.printStackTrace();

        }
    };
    /**
     * Asks the server whether a proof of this type has already been generated for the user. The
     * answer decides between opening the local file and showing the empty state.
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
            try {
                // This local idcard shadows the field, so the field is not updated by this task.
                String idcard = ConfigUtil.getString(mContext, "config",
                        "idcard");
                String pid = ConfigUtil
                        .getString(mContext, "config", "personid");

                String unittypecode = ConfigUtil.getString(mContext.getApplicationContext(), "config", "unittypecode");
                CheckIsApplyRequest req = new CheckIsApplyRequest();
                req.setSocialno(idcard);
                req.setPersionid(pid);
                req.setType(type + "");
                req.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode));
                req.setChannel(ConfigUtil.CHANNEL);

                req.setUnittypecode(unittypecode);
                // As in the URL tasks, errors are caught and reported here, so onSuccess then sees
                // a null response and shows the network toast.
                response = ServerManager.getManager(mContext).checkIfApply(req);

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
            if (response != null) {
                // A proof that exists on the server but has no local file is treated like a
                // missing one. The user must apply again to download it.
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
                        // A visible tv_none is the flag onClick uses to block share, print and
                        // save until a proof is available.
                        tv_none.setVisibility(View.VISIBLE);
                        findViewById(R.id.apply_bt).setVisibility(View.VISIBLE);
                    }

                } else {
                    tv_none.setVisibility(View.VISIBLE);
                    findViewById(R.id.apply_bt).setVisibility(View.VISIBLE);
                }
            } else {

                Toast.makeText(getApplicationContext(), "网络错误，请确保网络畅通", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext)
                        .showErrorTip(((OnlineException) e)
                                .getDetailMessage());
            } else {
                ((BaseActivity) mContext)
                        .showErrorTip(((OnlineException) e)
                                .getDetailMessage());
            }
            e.printStackTrace();

        }
    };

    @Override
    public void onClick(View v) {

        // When no proof is shown, every action except apply and send-signature is rejected with a
        // toast and the menu is closed.
        if (tv_none.getVisibility() == View.VISIBLE && v.getId() != R.id.apply_bt&&v.getId()!=R.id.dialog_send_signature) {
            if (moreDialog != null) {
                if (moreDialog.isShowing()) {
                    moreDialog.dismiss();
                    moreDialog = null;
                }
            }
            Toast.makeText(mContext, "您还未申请生成证明，请先申请", Toast.LENGTH_SHORT).show();
        } else {
            boolean result = true;
            switch (v.getId()) {
                case R.id.apply_bt:
                case R.id.dialog_send_signature:
                    // The guard checks getSbzmPdfUrlTask's state, while the task actually
                    // submitted is getNewSbzmPdfUrlTask through trySubmitIfNotRunning.
                    if (!getSbzmPdfUrlTask.isSubmited()
                            || getSbzmPdfUrlTask.isFinished()) {
                        Log.e("cccc", "test");
                        TaskManager.getManager().trySubmitIfNotRunning(getNewSbzmPdfUrlTask);
                    }
                    if (moreDialog != null) {
                        if (moreDialog.isShowing()) {
                            moreDialog.dismiss();
                            moreDialog = null;
                        }
                    }
                    break;
                case R.id.dialog_share_weixin:
                    // isSupportWX decides whether sharing is tried at all. If it is not supported,
                    // a toast is shown and result stays true.
                    if(weChatShareUtil.isSupportWX()){
                        String url_get = ConfigUtil.getString(mContext, "cache",
                                "sbzmpdfurl" + type);
                        // The in-memory url from this session wins over the cached one for this
                        // type. A link is needed to share, not a downloaded file.
                        url_get = !StringUtil.isNullOrEmpty(url) ? url : url_get;
                        if (StringUtil.isNullOrEmpty(url_get) && StringUtil.isNullOrEmpty(url_get)) {
                            Toast.makeText(mContext, "您还未申请生成证明，请先申请", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                            String title = "社保证明";
                            String description = "社保证明";
                            // shareUrl's return value lands in result. A false value shows the
                            // toast after the switch.
                            result = weChatShareUtil.shareUrl(url_get, title, icon,
                                    description, 0);
                        }
                    }else{
                        Toast.makeText(mContext, "请安装微信或者手机上微信版本不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
                    }

                    if (moreDialog != null) {
                        if (moreDialog.isShowing()) {
                            moreDialog.dismiss();
                            moreDialog = null;
                        }
                    }
                    break;
                case R.id.dialog_printer:
                    // Printing uses the file name cached for this type by the last successful
                    // download, not the one from the existence check.
                    pdffilename = ConfigUtil.getString(mContext, "cache", "sbzmpdffilename" + type);

                    if(TextUtils.isEmpty(pdffilename)){
                        Toast.makeText(getApplicationContext(), "请先申请生成pdf文件", Toast.LENGTH_SHORT).show();
                    }else{
                        File file = new File(filePath + File.separator + pdffilename);
                        Log.e("pdffilename", "" + pdffilename);
                        if (file.exists()) {
                            // Before KitKat there is no PrintManager, so a bitmap snapshot of the
                            // current PDF view is handed to PrinterActivity instead of the file.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                //使用自定义打印功能
                                Intent printIntent = new Intent(mContext, PrinterActivity.class);
                                // This passes the field filename, which is only set after a URL
                                // task has run in this session, not the cached pdffilename.
                                printIntent.putExtra("filename", filename);
                                byte[] bitmapBytes = StorageUtil.convertViewToBitmap(pdfView);
                                try {
                                    printIntent.putExtra("bitmapBytes", bitmapBytes);
                                    startActivity(printIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Create a print job with name and adapter instance
                                PrintManager printManager = (PrintManager) getSystemService(
                                        Context.PRINT_SERVICE);

                                // From KitKat on, the system print framework prints the PDF file
                                // itself through MyPrintPdfAdapter. The job is named "print" and
                                // given null attributes.
                                MyPrintPdfAdapter printAdapter = new MyPrintPdfAdapter(filePath + File.separator + pdffilename);

                                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                                String printName = "print";
                                printManager.print(printName, printAdapter, null);
                            }
                        } else {
                            ((BaseActivity) mContext).alertError("请先申请生成pdf文件");
                        }
                    }

                    if (moreDialog != null) {
                        if (moreDialog.isShowing()) {
                            moreDialog.dismiss();
                            moreDialog = null;
                        }
                    }

                    break;
                case R.id.dialog_send_email:
                    pdffilename = ConfigUtil.getString(mContext, "cache", "sbzmpdffilename" + type);
                    if(!StringUtil.isNullOrEmpty(pdffilename)) {
                        File sourceFile= new File(filePath + File.separator + pdffilename);
                        // Despite the item's name, this copies the cached PDF into the download
                        // folder. The name is user name + page title + a formatted current time +
                        // ".pdf".
                        String dirFile = StorageUtil.getDownloadStorageFilePath(getApplicationContext())+ File.separator + ConfigUtil.getString(mContext, "config", "userName") + tvtitle.getText().toString().trim() + StorageUtil.ms2time(System.currentTimeMillis(), "(yyyy-MM-dd_HH:mm:ss)") + ".pdf";
                        File destFile= new File(dirFile);
                        // The toast reports the copyFile result together with the full target
                        // path, whether or not the copy succeeded.
                        boolean result_temp = StorageUtil.copyFile(sourceFile,destFile);
                        Toast.makeText(getApplicationContext(), "保存"+(result_temp?"成功":"失败")+"："+ dirFile, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, "您还未申请生成证明，请先申请", Toast.LENGTH_LONG).show();
                    }

                    if (moreDialog != null) {
                        if (moreDialog.isShowing()) {
                            moreDialog.dismiss();
                            moreDialog = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            if (!result) {
                Toast.makeText(getApplicationContext(), "没有检测到微信", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a request built from the stored certCN with sendtype "1". Nothing in this class
     * submits it; the dialog's email item copies the file instead.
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
            try {
                String certCN = ConfigUtil.getString(mContext, "config",
                        "certCN");
                SendEmailUrlRequest req = new SendEmailUrlRequest();
                req.setCert(certCN);
                req.setSendtype("1");
                req.setYear("2017");

                // The response is discarded. Only a thrown exception changes what the user sees.
                ServerManager.getManager(mContext).sendEmail(req);
            } catch (final Exception e) {
                e.printStackTrace();
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).stopLoading();
                    }
                });
                // Error text is chosen by exception type: the detail message for OnlineException,
                // fixed text for HttpException, otherwise getMessage().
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

            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            ((BaseActivity) mContext).stopLoading();
        }

        @Override
        protected void onException(Exception e) {
            ((BaseActivity) mContext).stopLoading();
            if (e instanceof OnlineException) {
                ((BaseActivity) mContext)
                        .showErrorTip(((OnlineException) e)
                                .getDetailMessage());
            } else {
                ((BaseActivity) mContext)
                        .showErrorTip(e.getMessage());
            }
            e.printStackTrace();

        }
    };

    /**
     * Streams the file at url into filePath under filename, reporting percent progress in the
     * loading dialog. The back key asks before cancelling.
     */
    Task downloadPdfTask = new Task() {

        protected void onBegin() {
            restart();
            ((BaseActivity) mContext).startLoading("下载中，请稍候...");
            ((BaseActivity) mContext).mLoadingDialog.setCancelable(false);
            ((BaseActivity) mContext).mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {

                    // Only a back key down while the task is running opens the confirm dialog. The
                    // positive button cancels the task, which doBackground notices on its next
                    // read.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (downloadPdfTask.isRunning()) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("提醒")
                                    .setMessage("文件正在下载中，您确定要取消下载吗？")
                                    .setPositiveButton(
                                            "取消下载",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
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
                            // Returning true consumes the back press so the loading dialog stays
                            // up while the user decides.
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        protected int doBackground() throws Exception {
            int total, recv;
            byte[] buf = new byte[1024 * 4];
            recv = 0;
            File target = new File(filePath + "/" + filename);
            // filename comes from the server. A null name, or one such as "../x" whose canonical
            // path falls outside filePath, fails with an IOException before any network call or
            // file write.
            if (filename == null || !isInsideFolder(new File(filePath), target)) {
                throw new IOException("文件名无效");
            }
            // getDownloadFileInfo returns a list: element 0 is the response stream and element 1
            // is the total length, parsed as an int.
            List info = ServerManager.getManager(mContext)
                    .getDownloadFileInfo(url);
            InputStream is = (InputStream) info.get(0);
            total = Integer.parseInt(info.get(1).toString());
            OutputStream out = new FileOutputStream(target);
            boolean complete = false;
            try {
                while (true) {
                    // Reads 4 KiB at a time until read returns 0 or -1. Each write is followed by
                    // a progress callback.
                    int len = is.read(buf);
                    if (len <= 0) {
                        break;
                    }
                    // Cancellation is checked after each read, so a chunk already read is dropped
                    // and the task returns RESULT_CANCELED.
                    if (isCanceled()) {
                        return Task.RESULT_CANCELED;
                    }
                    recv += len;
                    out.write(buf, 0, len);
                    publishProgress(total, recv);
                }
                complete = true;

                return RESULT_SUCCESS;

            } finally {
                // Runs on success, cancel and exceptions alike. It closes both streams and deletes
                // the file unless the loop finished, so no truncated PDF remains under the cached
                // name.
                is.close();
                out.flush();
                out.close();
                // A cancelled or failed download leaves no partial file for the cached URL to reuse.
                if (!complete) {
                    target.delete();
                }
            }
        }

        // The percent uses integer arithmetic: total 20000 and recv 4096 give 409600 / 20000 =
        // 20%.
        @Override
        protected void onProgress(int total, int recv) {
            ((BaseActivity) mContext).mLoadingDialog
                    .setMessage("下载中，请稍候..." + recv * 100 / total
                            + "%");
        }

        @Override
        protected void onSuccess() {

            try {
                // The expiry time from TimeUtils and this file's path are what isToVoid reads on
                // the next launch to decide whether to delete it.
                long toVoidTime = TimeUtils.getToVoidTime(System.currentTimeMillis());
                Log.e("wkToVoidTime", toVoidTime + "");
                ConfigUtil.putString(mContext, "cache", "ToVoidTime", toVoidTime + "");
                //保存下载文件的路径
                ConfigUtil.putString(mContext, "cache", "PDFPath", filePath + "/" + filename);
            } catch (Exception e) {
                Log.e("wkException", e.toString());
            }
            ((BaseActivity) mContext).stopLoading();
            // These per-type entries drive the later share, print and save actions and the reuse
            // check in getSbzmPdfUrlTask.
            ConfigUtil.putString(mContext, "cache",
                    "sbzmpdffilename" + type, filename);
            ConfigUtil.putString(mContext, "cache",
                    "sbzmpdfurl" + type, url);
            // Hiding tv_none lifts the onClick block on the menu actions.
            tv_none.setVisibility(View.GONE);
            findViewById(R.id.apply_bt).setVisibility(View.GONE);
            try {
                Log.e("filepath~~~~~~~~", filePath + "/" + filename);
                // The previous document is closed first, so opening the replacement reloads the
                // view even when the path is unchanged.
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
                ((BaseActivity) mContext)
                        .showErrorTip(((OnlineException) e)
                                .getDetailMessage());
            } else {
                ((BaseActivity) mContext).showErrorTip(e
                        .getMessage());
            }
            e.printStackTrace();

        }

        @Override
        protected void onCanceled() {
            ((BaseActivity) mContext).stopLoading();
        }
    };

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling folder sharing a prefix is rejected: with
        // base "/data/pdf", "/data/pdfx/a.pdf" fails and "/data/pdf/a.pdf" passes. The base folder
        // itself fails too.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * The activity does nothing for PDF taps, long presses, motion, page moves or the signature
     * menu. These empty bodies only satisfy IPDFViewListener.
     */
    @Override
    public void onPDFTapSignatureArea() {

    }

    @Override
    public void onPDFTapDocMainArea() {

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
    public void onPDFMenuClickVerifySignature(IPDFSignature ipdfSignature) {

    }

    @Override
    public void onPDFMenuClickDeleteSignature(IPDFSignature ipdfSignature) {

    }

}

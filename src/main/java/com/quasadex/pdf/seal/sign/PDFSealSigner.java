/*
 * Places a seal image or an external signing image onto the current page of a PDF and writes a
 * digital signature for it, using a singleton that keeps the state of one signing at a time. A
 * seal goes through signSealByDraggable, which shows a movable preview; confirming it calls
 * signSealByLocation. signByLocation does the same work for an external signing request. Both
 * check a certificate login, then run a background task that copies the PDF to a temporary file,
 * inserts the image, signs the returned digest, writes the signature into the byte range and swaps
 * the temporary file in for the original. Success, failure and cancellation all end in
 * clearSignData, which resets the shared fields and flags.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFView;
import com.hebca.crypto.enroll.alipay.Base64;
import com.quasadex.base.server.request.LogRequest;
import com.quasadex.pdf.fingerprint.FingerprintHelper;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.IPDFSignListener;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.pdf.seal.written.views.WrittenSignView;
import com.quasadex.seseal.HSConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class PDFSealSigner {
    /**
     * Document engine that does the image insertion and signature writing on the temporary file;
     * set by initialize, which must run before any signing call.
     */
    private MuPDFCore mCore;
    private static PDFSealSigner instance = null;
    /**
     * Static and replaced on every getInstance call, so the singleton always uses the most
     * recently passed context for views and dialogs.
     */
    private static Context mContext = null;
    private SealSignView mSealSignView;
    private WrittenSignView mWrittenSignView;
    private MuPDFView mCurrentPdfView;
    private PDFSeal mCurrentSealInfo;
    /**
     * Target rectangle in view coordinates, set just before the login dialog and turned into page
     * coordinates by getRealRect inside the background task.
     */
    private RectF mCurrentSealPosition;
    private PDFCert mCurrentCert;
    /**
     * True from the start of a seal placement until clearSignData; signSealByDraggable refuses to
     * start while it is set.
     */
    private boolean mIsSigning = false;
    private boolean mIsWriting = false;//是否正在手写签名
    private String mFileName;
    /**
     * At most one task is kept here; each new signing cancels the previous one before replacing
     * it.
     */
    private AsyncTask<Void, Void, PDFException> mSignTasker;
    private IPDFSignListener mSignListener = null;
    private SealSignView.OnMenuClickListener onMenuClickListener = null;
    private PDFSign mSignInfo;//外部签批信息

    private PDFSealSigner() {}

    /**
     * Creates the single instance on first use; later calls return that instance but still
     * overwrite the shared context with the one passed in.
     */
    public static synchronized PDFSealSigner getInstance(Context context) {
        if(instance == null)
            instance = new PDFSealSigner();
        instance.mContext = context;
        return instance;
    }

    /**
     * Both views are built with the context current at this call, and the file name is used later
     * for the document name and the ".tmp" path.
     */
    public void initialize(String fileName, MuPDFCore muPDFCore) {
        mCore = muPDFCore;
        mFileName = fileName;
        mSealSignView = new SealSignView(mContext);
        mWrittenSignView = new WrittenSignView(mContext);
    }

    public void setMenuListener(SealSignView.OnMenuClickListener l) {
        onMenuClickListener = l;
    }

    public View getSignerView() {
        return mSealSignView.mView;
    }

    public View getWrittenView() {
        return mWrittenSignView.mView;
    }

    public WrittenSignView getWrittenSignView() { return mWrittenSignView; }

    public boolean isSigning() {
        return mIsSigning;
    }

    public boolean isWriting() { return mIsWriting; }

    /**
     * Scales the seal size by 86.974/25.4 and centres a rectangle of that size on the touch point;
     * for a seal 40 wide and a touch at x=100, the width becomes about 136.97, so left is about
     * 31.52 and right about 168.48. The view argument is not read.
     */
    public RectF getSealImageRect(MuPDFView muPDFView, IPDFSeal sealInfo, Point signTouchPoint) {
        PDFSeal pdfSeal = (PDFSeal)sealInfo;

        float widthPdf = pdfSeal.getWidth()*86.974F/25.4F;
        float heightPdf = pdfSeal.getHeight()*86.974F/25.4F;
        float sealImageW = widthPdf / 2.0F;
        float sealImageH = heightPdf / 2.0F;

        return new RectF(signTouchPoint.x - sealImageW, signTouchPoint.y - sealImageH, signTouchPoint.x + sealImageW, signTouchPoint.y + sealImageH);
    }

    /**
     * Entry point for interactive placement: it validates the request, marks signing as started
     * and shows the draggable preview; the actual signing happens only when the user confirms in
     * the preview.
     */
    public void signSealByDraggable(MuPDFView muPDFView, IPDFSeal sealInfo, Point signTouchPoint, final IPDFSignListener l) {
        // Stored before the checks so a failure can be reported through the same listener that
        // will later get results.
        mSignListener = l;
        //正在签名时不能进行终止
        if(mIsSigning) {
            mSignListener.onSignFailed(new PDFException(1, "不能终止正在盖章的操作"));
            return;
        }
        if (null == sealInfo || !(sealInfo instanceof PDFSeal)) {
            mSignListener.onSignFailed(new PDFException(1, "无效的签章数据"));
            return;
        }
        // Set before the preview appears and cleared only by clearSignData, so a user cancel or a
        // finished task is what re-enables new placements.
        mIsSigning = true;
        mCurrentSealInfo = (PDFSeal)sealInfo;
        mCurrentPdfView = muPDFView;
        byte[] sealImageData = mCurrentSealInfo.getPictureData();
        String sealTitle = "签章 "+mCurrentSealInfo.getName();
        String sealInfoTip = "持有人："+((PDFSeal)sealInfo).getHolder();
        // With no touch point the preview starts centred on the page; a page size of 800 by 1200
        // gives the point (400, 600).
        if (signTouchPoint == null) {
            signTouchPoint = new Point(muPDFView.getPageSize().x/2,
                    muPDFView.getPageSize().y/2);
        }
        RectF sealImgRect = getSealImageRect(muPDFView, sealInfo, signTouchPoint);
        mSealSignView.show(sealImageData, sealImgRect, signTouchPoint, sealTitle, sealInfoTip, new SealSignView.OnMenuClickListener() {
            @Override
            public void onClickOK(Point touch) {
                // Uses the view and seal saved when the preview opened, not the method arguments,
                // with the point where the user finally released the preview.
                signSealByLocation(mCurrentPdfView, mCurrentSealInfo, touch, l);
                onMenuClickListener.onClickOK(touch);
            }

            @Override
            public void onClickCancel() { onSignCancel(); onMenuClickListener.onClickCancel();}
        });
    }

    /**
     * Sets only the flag; nothing else starts, and clearSignData resets it.
     */
    public void startSign() { mIsSigning = true; }
    public void startWrite() { mIsWriting = true; }

    /**
     * Performs the certificate login and the background sealing for a given point, and reports
     * through the listener: onSignPre before work, then exactly one of onSignSuccess or
     * onSignFailed unless cancelled.
     */
    public void signSealByLocation(MuPDFView muPDFView, IPDFSeal sealInfo, Point signTouchPoint, final IPDFSignListener l) {
        // Encrypted documents are refused before any login dialog is shown.
        if (mCore.isEncryptedPDF()) {
            l.onSignFailed(new PDFException(1, "文档已加密无法盖章"));
            return;
        }
        IPDFCert cert;
        try {
            cert = sealInfo.getBindingCert();
            if (null == cert || !(cert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取签章证书");
            }
            mCurrentCert = (PDFCert) cert;
            mCurrentSealPosition = getSealImageRect(muPDFView, sealInfo, signTouchPoint);
            // Any PDFException here stops the signing before a task is created; error code 5 is
            // treated as the user cancelling and goes through onSignCancel instead of
            // onSignFailed.
            mCurrentCert.showLoginDialog(mContext, "盖章 数字证书登录", false, true);
        }
        catch (PDFException e) {
            if(5 == e.getErrorCode()) {
                onSignCancel();
            }
            else{
                l.onSignFailed(new PDFException(1, e.getErrorMessage()));
            }
            return;
        }
        // A task still running from an earlier request is cancelled so only one writes the
        // temporary file at a time.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected void onPreExecute() {
                FLog.d("开始在第%d页进行盖章", muPDFView.getCurrentPage());
                l.onSignPre();
            }

            @Override
            protected PDFException doInBackground(Void... voids) {
                try {
                    //服务器版需确认签章状态
                    if (HSConstant.SEAL_VERSION_ONLINE == PDFApplication.getConfig().getSealEdition()) {
                        int status = PDFApplication.getSealStatusInSealServer(sealInfo);
                        if (0 == status) {
                            throw new PDFException(3, "签章服务器不存在该签章");
                        } else if (HSConstant.SEAL_STATUS_INUSE == status) {
                            FLog.d("签章状态可用");
                            //验证签章数据
                            PDFApplication.getConfig().loadServerConfig();
                            PDFApplication.verifySealInSealServer(sealInfo.getSealBase64(), sealInfo.getFormatType());
                        } else if (HSConstant.SEAL_STATUS_DISABLED == status) {
                            FLog.d("签章状态已停用");
                            throw new PDFException(3, "签章已停用，无法盖章");
                        } else if (HSConstant.SEAL_STATUS_REPEALED == status) {
                            FLog.d("签章状态已废除");
                            throw new PDFException(3, "签章已废除，无法盖章");
                        } else {
                            FLog.d("签章状态未知");
                            throw new PDFException(3, "签章状态未知，无法盖章");
                        }
                    } else {
                        // Without the online edition the seal's own dates are checked locally: a
                        // start date in the future always fails, while a past end date fails only
                        // when the configuration asks for it.
                        Date date = new Date();
                        //验证签章有效期
                        if (date.getTime() < sealInfo.getValidDateBegin().getTime()) {
                            throw new PDFException(1, "签章未生效, 无法盖章");
                        }
                        if (PDFApplication.getConfig().isVerifySealEndDate()) {
                            if (date.getTime() > sealInfo.getValidDateEnd().getTime()) {
                                throw new PDFException(1, "签章已过期, 无法盖章");
                            }
                        }
                    }

                    //PNG格式的签章图片须带Alpha信息
                    byte[] stampBmpbuf = sealInfo.getPictureData();
                    // The first four bytes are compared with the PNG signature; a PNG image is
                    // decoded and rejected with code 4 when it has no alpha channel, while other
                    // formats pass without decoding. An image shorter than four bytes throws and
                    // is reported by the generic handler as code 1.
                    if ((stampBmpbuf[0] & 0xFF) == 0x89
                            && (stampBmpbuf[1] & 0xFF) == 0x50
                            && (stampBmpbuf[2] & 0xFF) == 0x4E
                            && (stampBmpbuf[3] & 0xFF) == 0x47){
                        Bitmap bmp = BitmapFactory.decodeByteArray(stampBmpbuf, 0, stampBmpbuf.length);
                        if(!bmp.hasAlpha()) {
                            throw new PDFException(4, "PNG格式印章图片没有Alpha信息，无法盖章");
                        }
                    }

                    //创建临时文件
                    tempFileCreate();
                    //终止检测
                    if (this.isCancelled()) return null;
                    //插入盖章位图
                    RectF sealImageRect = muPDFView.getRealRect(mCurrentSealPosition);
                    int pageNum = muPDFView.getCurrentPage();
                    // The last argument 0 is the type passed for seal images, while signByLocation
                    // passes the signing request's auth type in the same position. The returned
                    // object carries the digest to sign and the byte range where the signature
                    // goes.
                    PDFSealSignInternal signObj = mCore.insertSealImage(getTempFileName(), pageNum, sealImageRect, sealInfo.getPictureData(), 0);
                    if (null == signObj) {
                        throw new PDFException(4, "写入签章图片失败");
                    }
                    //终止检测
                    if (this.isCancelled()) return null;
                    //生成签章结果
                    SealSigner signer = new SealSigner(mContext, sealInfo, mCurrentCert);
                    byte[] signData = signer.generateSignature(
                            getDocName(),
                            signObj.mDigest,
                            sealInfo.getSealBase64(), null
                    );
                    if (null == signData) {
                        throw new PDFException(4, "生成签名结果失败");
                    }
                    //终止检测
                    if (this.isCancelled()) return null;
                    //写入签章结果
                    if (!mCore.insertSealSignature(getTempFileName(), signObj.mByteRange, signData)) {
                        throw new PDFException(4, "写入签章签名结果失败");
                    }
                    //终止检测
                    if (this.isCancelled()) return null;
                    //成功保存PDF文档
                    tempFileReplace();
                    //签章完成需要记录日志
                    if (HSConstant.SEAL_VERSION_ONLINE == PDFApplication.getConfig().getSealEdition()) {
                        try {
                            //签完章进行日志信息的发送
                            PDFApplication.loginSealServer(mCurrentCert);
                            LogRequest logRequest = new LogRequest();
                            logRequest.setAppName(signer.mSignature.getAppName());
                            logRequest.setAppVersion(signer.mSignature.getAppVersion());
                            logRequest.setDocDigest(Base64.encode(signer.mSignature.getDigest()));
                            logRequest.setDocName(signer.mSignature.getDocName());
                            logRequest.setHostIp(signer.mSignature.getHostIp());
                            logRequest.setHostMac(signer.mSignature.getHostMac());
                            logRequest.setHostName(signer.mSignature.getComputerName());
                            // Operation type "1" is sent together with the signature details taken
                            // from the signer and the Base64 encoded signature result.
                            logRequest.setOpType("1");
                            logRequest.setSealSN(sealInfo.getSerialNumber());
                            logRequest.setSealResult(Base64.encode(signData));
                            PDFApplication.sendLogToSealServer(mCurrentCert, logRequest);
                        } catch (PDFException e) {
                            e.printStackTrace();
                            FLog.e("记录日志失败 " + e.getErrorMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                            FLog.e("记录日志失败 " + e.getMessage());
                        }
                    }
                } catch (PDFException e) {
                    return e;
                } catch (Exception e) {
                    return new PDFException(1, "盖章发生异常:" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(PDFException pdfException) {
                // Every branch clears the shared state; on failure the seal preview menu is shown
                // again so the user can retry or cancel.
                if (this.isCancelled()) {
                    clearSignData();
                } else {
                    if (null == pdfException) {
                        clearSignData();
                        l.onSignSuccess();
                    } else {
                        clearSignData();
                        l.onSignFailed(pdfException);
                        mSealSignView.showMenu();
                    }
                }
            }

            @Override
            protected void onCancelled() {
                // Cancellation also clears state, keeping mIsSigning from staying set after an
                // aborted task.
                super.onCancelled();
                clearSignData();
            }
        };
        mSignTasker.execute();
    }

    /**
     * Signing variant for an outside request object rather than a stored seal: it checks the
     * certificate's own validity dates and uses a Base64 image from the request, with the same
     * temporary file steps as sealing.
     */
    public void signByLocation(MuPDFView muPDFView, PDFSign signInfo, Point signTouchPoint, final IPDFSignListener l) {
        if (mCore.isEncryptedPDF()) {
            l.onSignFailed(new PDFException(1, "文档已加密无法盖章"));
            return;
        }

        // An auth type of 0 is refused, as is a null request; the same type is later handed to
        // insertSealImage.
        if (null == signInfo || signInfo.getAuthType() == 0) {
            l.onSignFailed(new PDFException(1, "签批参数错误"));
            return;
        }

        mSignInfo = signInfo;//保存外部签批信息

        IPDFCert cert;
        try {
            cert = signInfo.getCert();
            if (null == cert || !(cert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取签名证书");
            }
            mCurrentCert = (PDFCert) cert;
            // Same size rule as getSealImageRect, but taken from the request's width and height
            // and with no default point, so a null touch point throws before the try block can
            // catch it.
            float widthPdf = signInfo.getWidth()*86.974F/25.4F;
            float heightPdf = signInfo.getHeight()*86.974F/25.4F;
            float sealImageW = widthPdf / 2.0F;
            float sealImageH = heightPdf / 2.0F;
            mCurrentSealPosition = new RectF(signTouchPoint.x - sealImageW, signTouchPoint.y - sealImageH, signTouchPoint.x + sealImageW, signTouchPoint.y + sealImageH);
            mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false, true);
        }
        catch (PDFException e) {
            if(5 == e.getErrorCode()) {
                onSignCancel();
            }
            else{
                l.onSignFailed(new PDFException(1, e.getErrorMessage()));
            }
            return;
        }
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected void onPreExecute() {
                FLog.d("开始在第%d页进行盖章", muPDFView.getCurrentPage());
                l.onSignPre();
            }

            @Override
            protected PDFException doInBackground(Void... voids) {
                try {
                    //服务器版加载服务器配置
                    if (HSConstant.SEAL_VERSION_ONLINE == PDFApplication.getConfig().getSealEdition()) {
                        PDFApplication.getConfig().loadServerConfig();
                    }
                    Date date = new Date();
                    //验证签章证书有效期
                    if (date.getTime() < mCurrentCert.getSignCert().getNotBefore().getTime()) {
                        throw new PDFException(1, "证书未生效, 无法签批");
                    }
                    if (PDFApplication.getConfig().isVerifySealEndDate()) {
                        if (date.getTime() > mCurrentCert.getSignCert().getNotAfter().getTime()) {
                            throw new PDFException(1, "证书已过期, 无法签批");
                        }
                    }

                    //PNG格式的签批图片须带Alpha信息
                    byte[] stampBmpbuf = org2.bouncycastle.util.encoders.Base64.decode(signInfo.getPicture().getBytes());
                    if ((stampBmpbuf[0] & 0xFF) == 0x89
                            && (stampBmpbuf[1] & 0xFF) == 0x50
                            && (stampBmpbuf[2] & 0xFF) == 0x4E
                            && (stampBmpbuf[3] & 0xFF) == 0x47){
                        Bitmap bmp = BitmapFactory.decodeByteArray(stampBmpbuf, 0, stampBmpbuf.length);
                        if(!bmp.hasAlpha()) {
                            throw new PDFException(4, "PNG格式印章图片没有Alpha信息，无法签批");
                        }
                    }

                    //创建临时文件
                    tempFileCreate();
                    //终止检测
                    if (this.isCancelled()) return null;
                    //插入盖章位图
                    RectF sealImageRect = muPDFView.getRealRect(mCurrentSealPosition);
                    int pageNum = muPDFView.getCurrentPage();
                    PDFSealSignInternal signObj = mCore.insertSealImage(getTempFileName(), pageNum, sealImageRect, stampBmpbuf, mSignInfo.getAuthType());
                    if (null == signObj) {
                        throw new PDFException(4, "写入签章图片失败");
                    }
                    //终止检测
                    if (this.isCancelled()) return null;
                    //生成签章结果
                    SealSigner signer = new SealSigner(mContext, null, mCurrentCert);
                    byte[] signData = signer.generateSignature(
                            getDocName(),
                            signObj.mDigest,
                            null, signInfo
                    );
                    if (null == signData) {
                        throw new PDFException(4, "生成签名结果失败");
                    }
                    //终止检测
                    if (this.isCancelled()) return null;
                    //写入签章结果
                    if (!mCore.insertSealSignature(getTempFileName(), signObj.mByteRange, signData)) {
                        throw new PDFException(4, "写入签章签名结果失败");
                    }
                    //终止检测
                    if (this.isCancelled()) return null;
                    //成功保存PDF文档
                    tempFileReplace();
                } catch (PDFException e) {
                    return e;
                } catch (Exception e) {
                    return new PDFException(1, "盖章发生异常:" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(PDFException pdfException) {
                if (this.isCancelled()) {
                    clearSignData();
                } else {
                    if (null == pdfException) {
                        clearSignData();
                        l.onSignSuccess();
                    } else {
                        clearSignData();
                        l.onSignFailed(pdfException);
                        mSealSignView.showMenu();
                    }
                }
                // Runs after every outcome, including cancellation handled in this method, and
                // again in onCancelled.
                System.gc();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                clearSignData();
                System.gc();
            }
        };
        mSignTasker.execute();
    }

    /**
     * This does what onSignCancel does and also sets FingerprintHelper.cancel.
     */
    public void stopSignature() {
        // Cancelling the task first keeps it from writing further steps while the views are hidden
        // and the state is reset.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSealSignView.hidden();
        mWrittenSignView.hidden();
        FingerprintHelper.cancel = true;
        clearSignData();
    }

    /**
     * Shared by the preview cancel button and login error code 5; it also ends a handwritten
     * signing, since both views are hidden and mIsWriting is reset.
     */
    public void onSignCancel() {
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSealSignView.hidden();
        mWrittenSignView.hidden();
        clearSignData();
    }

    /**
     * Drops the per-signing references and lowers both flags; it does not touch the task, the
     * listener or the external request in mSignInfo.
     */
    private void clearSignData() {
        mCurrentPdfView = null;
        mCurrentSealInfo = null;
        mCurrentSealPosition = null;
        mCurrentCert = null;
        mIsSigning = false;
        mIsWriting = false;
    }

    /**
     * Returns the part after the last slash, so "/docs/a.pdf" gives "a.pdf", a name with no slash
     * is returned whole, and a trailing slash gives an empty name.
     */
    private String getDocName() {
        int pos = mFileName.lastIndexOf('/');
        String name = "";
        if (pos == -1) {
            name = mFileName;
        } else {
            name = mFileName.substring(pos + 1);
        }
        return new String(name);
    }

    /**
     * The temporary file sits next to the original, so the rename in tempFileReplace stays in the
     * same directory.
     */
    private String getTempFileName() {
        return mFileName + ".tmp";
    }

    /**
     * Needs a readable original file and fails with code 2 otherwise; a leftover temporary file is
     * deleted first so the copy always starts from the current original.
     */
    private void tempFileCreate() throws PDFException {
        File srcFile = new File(mFileName);
        File tmpFile = new File(getTempFileName());
        if (srcFile.exists() && srcFile.canRead()) {
        } else {
            throw new PDFException(2, "文件状态不正确, 无法创建临时文件");
        }
        if (tmpFile.exists() == true) {
            if (!tmpFile.delete()) {
                throw new PDFException(2, "删除已存在的临时文件失败");
            }
        }
        try {
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream fos = new FileOutputStream(tmpFile);
            int len = 0;
            byte[] buff = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1, writing only the number of bytes
            // read so the last partial chunk is not padded.
            while (-1 != (len = fis.read(buff))) {
                fos.write(buff, 0, len);
            }
            fos.flush();
            fos.close();
            fis.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new PDFException(2, "创建临时文件失败" + e.getMessage());
        }
        FLog.d("创建签名临时文件%s", getTempFileName());
    }

    /**
     * Deletes the original before renaming the temporary file onto its path, each failure giving
     * code 2; it is called only after the signature has been written into the temporary file.
     */
    private void tempFileReplace() throws PDFException {
        File srcFile = new File(mFileName);
        if (srcFile.exists() == true) {
            if (true != srcFile.delete()) {
                throw new PDFException(2, "删除原文件失败");
            }
        }
        File tmpFile = new File(getTempFileName());
        if (true != tmpFile.renameTo(new File(mFileName))) {
            throw new PDFException(2, "重命名文件失败");
        }
        FLog.d("替换签名文件成功");
    }

    private void tempFileClear() {
        File tmpFile = new File(getTempFileName());
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }
}

/*
 * Holds a process-wide singleton that init creates once; the constructor sets up networking, the
 * service url, the scan library, a public-key post and a version check. The entry points startSdk,
 * startScanCode and startPaFace, and pullCashierDesk through startSdk, proceed only when Biap
 * reports the version flag, and otherwise show an upgrade toast, preparing a temporary looper when
 * called off the main thread. Static fields share detected face frames between whoever sets and
 * reads them. They also keep a keyed registry of activities that closeSDK finishes. Title and text
 * colors are plain instance state read by the SDK pages.
 */
package hc.mhis.paic.com.essclibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

import zalvalin.esscpermission.Action;
import zalvalin.esscpermission.AndPermission;
import zalvalin.esscpermission.runtime.Permission;
import zalvalin.pingan.ai.request.biap.Biap;
import zalvalin.pingan.ai.request.biap.bean.CheckPhotoBean;
import zalvalin.pingan.ai.request.biap.net.LogUtils;
import zalvalin.pingan.ai.request.biap.net.OkHttpUtils;

import hc.mhis.paic.com.essclibrary.activity.ESSCFaceDetectActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCScanCodeActivity;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.listener.PayCallBack;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import hc.mhis.paic.com.essclibrary.scancode.activity.ZXingLibrary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EsscSDK {

    private static PaFaceDetectFrame eyeFaceInfo;
    private static PaFaceDetectFrame headFaceInfo;
    private static PaFaceDetectFrame leftHeadFaceInfo;
    private static EsscSDK instance;
    private static PaFaceDetectFrame mouthFaceInfo;
    private static PaFaceDetectFrame faceInfo;
    private static PaFaceDetectFrame rightHeadFaceInfo;
    /**
     * Keyed by caller-chosen strings; adding with an existing key replaces the earlier activity.
     */
    private static Map<String, Activity> destoryMap = new HashMap<>();
    /**
     * Passed to Biap.checkVersionCode during construction.
     */
    private final String mVersionCode = "1.0.2";
    private Application application;
    private String mBackIconColor;
    private PayCallBack mPayCallBack;
    /**
     * Default colors as hex strings; mBackIconColor stays null until setBackIconColor is called.
     */
    private String mTextColor = "#ffffffff";
    private String mTitleColor = "#666F78";
    private boolean isStateLight = true;

    /**
     * Runs only once per process because init constructs only while instance is null.
     */
    private EsscSDK(Application application, String url) {
        this.application = application;
        OkHttpUtils.init();
        Biap.getInstance().setConfig(url);
        ZXingLibrary.initDisplayOpinion(application);
        Biap.getInstance().postPublicKey();
        Biap.getInstance().checkVersionCode(mVersionCode);
        LogUtils.setDEBUG(false);
    }

    public static void addDestoryActivity(AppCompatActivity appCompatActivity, String key) {
        //记录activity
        destoryMap.put(key, appCompatActivity);
    }

    public static PaFaceDetectFrame getAceEyeFaceInfo() {
        return eyeFaceInfo;
    }

    public static PaFaceDetectFrame getAceFaceInfo() {
        return faceInfo;
    }

    public static PaFaceDetectFrame getAceLeftHeadInfo() {
        return leftHeadFaceInfo;
    }

    public static PaFaceDetectFrame getAceRightHeadInfo() {
        return rightHeadFaceInfo;
    }

    public static PaFaceDetectFrame getHeadAceFaceInfo() {
        return headFaceInfo;
    }

    /**
     * Returns null until init has run.
     */
    public static EsscSDK getInstance() {
        return instance;
    }

    public static PaFaceDetectFrame getMouthAceFaceInfo() {
        return mouthFaceInfo;
    }

    /**
     * The first call wins: a later call with another application or url leaves the existing
     * instance and its configuration unchanged.
     */
    public static synchronized void init(Application application, String url) {
        synchronized (EsscSDK.class) {
            if (instance == null) {
                instance = new EsscSDK(application, url);
            }
        }
    }

    /**
     * Only on grant does the face-detect activity open with the bean and listener; on denial the
     * user sees a toast and the listener is not called.
     */
    private void requestPer(final Activity activity, final CheckPhotoBean checkPhotoBean,
                            final PingAnFaceLitener pingAnFaceLitener, String[]... permissionGroups) {
        AndPermission.with(activity).runtime().permission(permissionGroups).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> list) {
                ESSCFaceDetectActivity.toNextActivity(activity, checkPhotoBean, pingAnFaceLitener);
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(@NonNull List<String> list) {
                showShortToast("请先赋予权限");
            }
        }).start();
    }

    private void requestScanPer(final Activity activity, String[]... permissionGroups) {
        AndPermission.with(activity).runtime().permission(permissionGroups).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> list) {
                ESSCScanCodeActivity.toScanActivity(activity);
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(@NonNull List<String> list) {
                showShortToast("请先赋予权限");
            }
        }).start();
    }

    public static void setAceEyeFaceInfo(PaFaceDetectFrame paFaceDetectFrame) {
        eyeFaceInfo = paFaceDetectFrame;
    }

    public static void setAceFaceInfo(PaFaceDetectFrame paFaceDetectFrame) {
        faceInfo = paFaceDetectFrame;
    }

    public static void setAceHeadFaceInfo(PaFaceDetectFrame paFaceDetectFrame) {
        headFaceInfo = paFaceDetectFrame;
    }

    public static void setAceLeftHeadInfo(PaFaceDetectFrame paFaceDetectFrame) {
        leftHeadFaceInfo = paFaceDetectFrame;
    }

    public static void setAceMouthFaceInfo(PaFaceDetectFrame paFaceDetectFrame) {
        mouthFaceInfo = paFaceDetectFrame;
    }

    public static void setAceRightHeadInfo(PaFaceDetectFrame paFaceDetectFrame) {
        rightHeadFaceInfo = paFaceDetectFrame;
    }

    public void closeSDK() {
        destoryActivity();
    }

    /**
     * Calls finish on each registered non-null activity; with an empty map it does nothing.
     */
    public void destoryActivity() {
        Set<String> keySet = destoryMap.keySet();
        if (keySet.size() > 0) {
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (destoryMap.get(next) != null) {
                    destoryMap.get(next).finish();
                }
            }
        }
    }

    public String getBackIconColor() {
        return mBackIconColor;
    }

    public boolean getStateLight() {
        return isStateLight;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public String getTitleColor() {
        return mTitleColor;
    }

    /**
     * True only when the current thread is the main looper's thread, which is where a Toast can be
     * shown without preparing a looper.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * The url is getPayDesk() plus "?" plus query, so query must be a query string without its own
     * leading "?". A set PayCallBack receives the url instead of the SDK page opening.
     */
    public void pullCashierDesk(Context context, String query, ESSCCallBack esscCallBack) {
        //设置了支付回调时交给调用方处理，否则直接打开收银台页面
        if (mPayCallBack != null) {
            // Here the esscCallBack argument is not used; the registered PayCallBack gets only the
            // built url.
            mPayCallBack.onpulldesk(Biap.getInstance().getPayDesk() + "?" + query);
        } else {
            startSdk(context, Biap.getInstance().getPayDesk() + "?" + query, esscCallBack);
        }
    }

    public void setBackIconColor(String color) {
        this.mBackIconColor = color;
    }

    public void setTextColor(String color) {
        this.mTextColor = color;
    }

    public void setTitleColor(String color) {
        this.mTitleColor = color;
    }

    /**
     * Sets the title color and the flag that getStateLight returns, which defaults to true.
     */
    public void setTitleColor(String color, boolean stateLight) {
        setTitleColor(color);
        this.isStateLight = stateLight;
    }

    public void setmPayCallBack(PayCallBack payCallBack) {
        this.mPayCallBack = payCallBack;
    }

    /**
     * Uses the application context, so the toast can show even after the calling activity has
     * finished.
     */
    public void showShortToast(String text) {
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Quits the calling thread's looper once a short toast has been shown and hidden, so that its
     * Looper.loop() returns.
     */
    private void quitLooperAfterToast() {
        // new Handler() binds to the looper just prepared on this thread; 3000 ms outlasts a short
        // toast of about two seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        }, 3000);
    }

    public void startPaFace(Activity activity, CheckPhotoBean checkPhotoBean, PingAnFaceLitener pingAnFaceLitener) {
        // Camera and storage groups are requested together; the face-detect activity opens only
        // after both are granted.
        if (Biap.getInstance().getVersionFlag()) {
            requestPer(activity, checkPhotoBean, pingAnFaceLitener, Permission.Group.CAMERA, Permission.Group.STORAGE);
        } else if (isMainThread()) {
            showShortToast("请升级SDK");
        } else {
            // A Toast needs a Looper on the calling thread, so a worker thread gets one prepared
            // here. Looper.loop() holds the calling thread until that looper quits, once the toast
            // has been shown and hidden.
            Looper.prepare();
            showShortToast("请升级SDK");
            quitLooperAfterToast();
            Looper.loop();
        }
    }

    public void startScanCode(Activity activity) {
        if (Biap.getInstance().getVersionFlag()) {
            requestScanPer(activity, Permission.Group.CAMERA, Permission.Group.STORAGE);
        } else if (isMainThread()) {
            showShortToast("请升级SDK");
        } else {
            // Looper.prepare throws if this thread already has a looper, so this branch suits only
            // a worker thread without one.
            Looper.prepare();
            showShortToast("请升级SDK");
            quitLooperAfterToast();
            Looper.loop();
        }
    }

    /**
     * With the version flag set, ESSCMainActivity opens with the url and callback; otherwise only
     * the upgrade toast shows, and the callback is not called.
     */
    public void startSdk(Context context, String url, ESSCCallBack esscCallBack) {
        if (Biap.getInstance().getVersionFlag()) {
            ESSCMainActivity.start(context, url, esscCallBack);
            return;
        }
        if (isMainThread()) {
            showShortToast("请升级SDK");
            return;
        }
        Looper.prepare();
        showShortToast("请升级SDK");
        quitLooperAfterToast();
        Looper.loop();
    }

}

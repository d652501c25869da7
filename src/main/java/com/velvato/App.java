/*
 * Holds process-wide state for the app as a singleton: onCreate stores the instance for
 * getInstance, starts logging and JPush, and the object then carries the session's user ID, root
 * path, certificates, device and a stack of open activities. Signing certificates are found by
 * building a ProviderManager from the crypto.xml asset and matching each sign certificate's
 * subject GIVENNAME against the stored certCN. getSignCert caches the match and logs its device in
 * with a password decrypted from config. uploadImg runs a background task that asks the server
 * whether picture upload is switched on before sending the file. getInstance returns null until
 * onCreate has run.
 */
package com.velvato;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.Provider;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.config.CryptoConfig;
import com.hebca.crypto.config.CryptoConfigFactory;
import com.hebca.crypto.enroll.OnlineException;
import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.imp.file.ProviderConfigFile;
import com.hebca.crypto.util.DES;
import com.quasadex.pdf.seal.PDFApplication;
import com.orhanobut.logger.Logger;
import com.velvato.exception.CertNotFoundException;
import com.velvato.login.services.IfUploadPicRequest;
import com.velvato.login.services.IfUploadPicResponse;
import com.velvato.login.services.UploadPicRequest;
import com.velvato.login.services.UploadPicResponse;
import com.velvato.service.ServerManager;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StorageUtil;
import com.velvato.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class App extends PDFApplication {
    // 根路径
    public static final String ROOT_FOLDER = "hebsi";
    public static final String CERTS_FOLDER = "certs";
    // 下载的目录
    public static final String DOWNLOAD_FOLDER = "download";
    public static final String BUG_REPORT = "bug_report";
    // 下载的文件的格式
    public static final String DOWNLOAD_FORMAT = "(yyyy-MM-dd_HH:mm:ss)";

    // 调试标识
    public static final boolean DEBUG = false;
    public static final boolean IS_PRIVATE_CERT = false;
    public static final boolean IS_EDITABLE = true;

    //服务地址
    public static final String SERVER_BASE_URL = "server_base_url";
    public static final String ONLINE_URL = "online_url";
    //项目ID
    public static final String PROJECT_ID = "project_id";

    //查询更多时 分页的页面大小
    public static final int QUERY_MORE_PAGE_SIZE = 10;


    /**
     * Replaced with a freshly built manager on every certificate lookup, so it always reflects the
     * last lookup.
     */
    private ProviderManager mProviderManager;
    String FirstDoor;

    /**
     * Assigned in onCreate; the upload task also uses it as the Context for ServerManager.
     */
    private static App mContext;

    /**
     * signCert is the cache read by getSignCert; setting it to null makes the next getSignCert
     * call search the providers again.
     */
    private Cert signCert,encryptCert;
    private Device device;

    private String LoggerTag = "hebca";
    /**
     * Ordered oldest to newest: pushActivity appends, and finishActivity always removes the last
     * entry.
     */
    private List<BaseActivity> activityStack = new ArrayList<BaseActivity>();

    private String rootPath;

    private String userID;

    private String fullName;
    private String deptName;

    private boolean mapInited;

    private Properties props;

    private Map<Integer,String> authContactStrMap;

    boolean ShowShake;
    private SQLiteDatabase db;

    public static App getInstance() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files are loaded before onCreate or
        // any class they contain is touched.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so code running during startup can already reach the instance
        // through getInstance.
        mContext = this;

        Logger.init(LoggerTag);

        // 初始化 JPush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        authContactStrMap = new HashMap<Integer, String>();

        // Every new process starts with the flag true; callers turn it off through setShowShake.
        setShowShake(true);//判断是否需要最开始就显示
    }

    public boolean getShowShake() {
        return ShowShake;
    }

    public void setShowShake(boolean flag) {
        ShowShake = flag;
    }

    public String getFirstDoor() {
        return FirstDoor;
    }

    public void setFirstDoor(String FirstDoor) {
        this.FirstDoor = FirstDoor;
    }

    public String getRootPath() {
        // Computed on first use and then kept for the life of the process, so a storage change
        // after that call is not seen.
        if (rootPath == null) {
            rootPath = StorageUtil.getStorageFilePath(this);
        }
        return rootPath;
    }


    public String getUserID() {
        if (userID == null) {
            // Cached only when found; if config has no userId the lookup is repeated on every
            // call.
            userID = ConfigUtil.getString(this, "config", "userId");
        }
        return userID;
    }

    public void setSignCert(Cert signCert) {
        this.signCert = signCert;
    }

    protected ProviderManager getProviderManager()
            throws CryptoException, IOException {
        // Each call builds a new manager, opens crypto.xml, adds every provider the config
        // creates, then initializes, resets and sets the context in that order.
        ProviderManager providerManager = ProviderManager.Factory.getInstance(this);
        CryptoConfigFactory cryptoConfigFactory = CryptoConfigFactory.getInstance(this);
        InputStream in = getAssets().open("crypto.xml");
        CryptoConfig config = cryptoConfigFactory.create(this, in);
        addConfigPath(config, ProviderManager.FileDevicePosition.SDCard);
        List<Provider> providerList = config.createProviders();
        for (int i = 0; i < providerList.size(); i++) {
            providerManager.addProvider(providerList.get(i));
        }
        providerManager.initialize();
        providerManager.reset();
        providerManager.setContext(this);
        return providerManager;
    }

    public String getProperty(String key) {
        // Loaded once; if the asset cannot be read the exception is printed, props stays an empty
        // Properties and is not reloaded, so every key returns null.
        if (props == null) {
            props = new Properties();
            try {
                props.load(getResources().getAssets()
                        .open("kuaiban365.properties"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return props.getProperty(key);
    }

    /**
     * Same search as getSignCert but always rebuilds the manager, keeps the match in a local
     * variable rather than the signCert field, and does not log in to the device.
     */
    public Cert getFindBackPwdSignCert() throws Exception {
        try {
            Cert signCert = null;
            String certCN = ConfigUtil.getString(this, "config", "certCN");
            mProviderManager = getProviderManager();
            int signCertCount = mProviderManager.getSignCertCount();
            for (int i = 0; i < signCertCount; i++) {
                Cert cert = mProviderManager.getSignCert(i);
                // The first certificate whose first GIVENNAME item equals the stored certCN wins;
                // a missing certCN matches nothing and ends in CertNotFoundException.
                if (certCN != null && certCN.equals(cert.getSubjectDN().getItem("GIVENNAME", 0))) {
                    signCert = cert;
                    break;
                }
            }
            if (signCert == null) {
                    throw new CertNotFoundException("未找到登录的数字证书。若您近期取出过SD卡，则请将SD卡插回并重新登录；若您近期清理过手机上的文件，请联系管理员进行解绑操作，并重新申请证书。");
            }
            return signCert;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }


    public Cert getSignCert() throws Exception {

        try {
            // Providers are searched only when no certificate is cached; after one success later
            // calls skip straight to the device login check.
            if (signCert == null) {
                String certCN = ConfigUtil.getString(this, "config", "certCN");
                mProviderManager = getProviderManager();
                int signCertCount = mProviderManager.getSignCertCount();
                for (int i = 0; i < signCertCount; i++) {
                    Cert cert = mProviderManager.getSignCert(i);
                    if (certCN != null && certCN.equals(cert.getSubjectDN().getItem("GIVENNAME", 0))) {
                        signCert = cert;
                        break;
                    }
                }
            }
            if (signCert == null) {
                throw new CertNotFoundException("未找到登录的数字证书。若您近期取出过SD卡，则请将SD卡插回并重新登录；若您近期清理过手机上的文件，请联系管理员进行解绑操作，并重新申请证书。");
            }
            // This local variable shadows the device field, so the field set by setDevice is
            // neither read nor updated here.
            Device device = signCert.getContainer().getDevice();
            if (!device.isLogined()) {
                // The stored cert_pwd value is decrypted with DES.decrypt and used for login only
                // when the device reports it is not yet logged in.
                String encryptPwd = ConfigUtil.getString(this, "config", "cert_pwd");
                String password = DES.decrypt(encryptPwd);
                device.login(password);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return signCert;
    }


    public void pushActivity(BaseActivity page) {
        activityStack.add(page);
    }

    public void finishActivity() {
        // Requires at least one entry: the newest activity is finished and then removed from the
        // stack.
        int index = activityStack.size() - 1;
        BaseActivity current = activityStack.get(index);
        current.finish();
        activityStack.remove(index);
    }

    public void finishAllActivity() {
        // Size is read once because each finishActivity call shrinks the list; with 3 entries the
        // loop pops exactly three times, newest first.
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            finishActivity();
        }
    }


    public boolean isMapInited() {
        return mapInited;
    }

    public void setMapInited(boolean mapInited) {
        this.mapInited = mapInited;
    }

    public Cert getEncryptCert() {
        return encryptCert;
    }

    public void setEncryptCert(Cert encryptCert) {
        this.encryptCert = encryptCert;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void moveCertsIn() {
        // Deletes whatever is at the memory-position certificate path, then copies the certificate
        // storage path over it.
        String sourcePath = StorageUtil.getCertStorageFilePath(this);
        String destPath = StorageUtil.getCertPath(this, ProviderManager.FileDevicePosition.Memory);

        StorageUtil.deleteFile(destPath, false);

        StorageUtil.copyFile(new File(sourcePath), new File(destPath));
    }

    public static void addConfigPath(CryptoConfig cryptoConfig, ProviderManager.FileDevicePosition fileDevicePosition) {

    }

    public void logout() {
    }

    @Deprecated
    public static void addConfigPath(Context context, CryptoConfig cryptoConfig, @NonNull String certDirPathSdcard) {
        // Returns without change when the directory name is empty or the config has no provider
        // configs; only the first provider config is used, and only if it is file-based.
        if (TextUtils.isEmpty(certDirPathSdcard) || cryptoConfig == null || cryptoConfig.getProviderConfigs() == null || cryptoConfig.getProviderConfigs().size() <= 0) {
            return;
        }
        if (cryptoConfig.getProviderConfigs().get(0) == null || !(cryptoConfig.getProviderConfigs().get(0) instanceof ProviderConfigFile)) {
            return;
        }
        ProviderConfigFile providerConfig = (ProviderConfigFile) cryptoConfig.getProviderConfigs().get(0);

        // The API level is parsed from the string Build.VERSION.SDK. At level 8 or below the
        // external storage root is added first when mounted, then the app files directory; for
        // "certs" that gives <external>/certs and then <filesDir>/certs.
        if (Integer.parseInt(Build.VERSION.SDK) <= 8) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                providerConfig.addRootPath(Environment.getExternalStorageDirectory().getPath() + File.separator + certDirPathSdcard);
            }
            providerConfig.addRootPath(context.getApplicationContext().getFilesDir().getPath() + File.separator + certDirPathSdcard);
        } else {
            // On newer levels the app files directory is added first, so it comes before every
            // storage volume in the search order.
            providerConfig.addRootPath(context.getApplicationContext().getFilesDir().getPath() + File.separator + certDirPathSdcard);
            StorageManager storageManager = (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
            try {
                // 通过反射获取所有存储卷路径
                Method getPaths = StorageManager.class.getMethod("getVolumePaths");
                String[] paths = (String[]) getPaths.invoke(storageManager);
                for (int i = 0; i < paths.length; i++) {
                    providerConfig.addRootPath(paths[i] + File.separator + certDirPathSdcard);
                }
            } catch (Exception e) {
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    providerConfig.addRootPath(Environment.getExternalStorageDirectory().getPath()
                            + "/" + certDirPathSdcard);
                }
            }
        }
    }

    /**
     * Carries the picture path into the anonymous task subclass created in uploadImg.
     */
    abstract static class TaskImpl extends Task {
        String picPath;
        TaskImpl(String picPath) {
            this.picPath = picPath;
        }
    }
    /**
     * Builds the upload task and hands it to TaskManager; the result goes only to the task's
     * callbacks and is not returned to the caller.
     */
    public void uploadImg(String picPath,boolean uploadServer){
            TaskImpl impl = new TaskImpl(picPath) {
                @Override
                protected void onBegin() {
                    super.onBegin();

                }

                @Override
                protected int doBackground() throws Exception {
                    try{
                        IfUploadPicRequest ifUploadPicRequest = new IfUploadPicRequest();
                        ifUploadPicRequest.setChannel(ConfigUtil.CHANNEL);

                        // The request timestamp is the current time string encrypted by AndroidDes
                        // with ConfigUtil.mobileCode.
                        ifUploadPicRequest.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),ConfigUtil.mobileCode));
                        IfUploadPicResponse ifUploadPicResponse = ServerManager.getManager(mContext).getSvCardUploadSwitch(ifUploadPicRequest);
                        // The switch is on only when the server answers exactly "1"; an empty,
                        // null or any other value falls through to RESULT_ERROR without uploading.
                        if(!TextUtils.isEmpty(ifUploadPicResponse.getIfUploadPic()) && "1".equals(ifUploadPicResponse.getIfUploadPic())){

                            // A missing path or a file that does not exist fails the task before
                            // any upload request is built.
                            if(TextUtils.isEmpty(picPath)){
                                return RESULT_ERROR;
                            }else {
                                File f = new File(picPath);
                                if(!f.exists()){
                                    return RESULT_ERROR;
                                }
                                    UploadPicRequest request = new UploadPicRequest();
                                    request.setUserid("1");
                                    request.setKey("head");
                                    request.setAttachment(picPath);
                                    request.setDescription("证件OCR图");

                                    try{
                                        UploadPicResponse uploadPicResponse = ServerManager.getManager(mContext).setUploadPic(request);
                                        if(!TextUtils.isEmpty(uploadPicResponse.getFlag()) && "1".equals(uploadPicResponse.getFlag())){
                                            return RESULT_SUCCESS;
                                        }
                                        return RESULT_SUCCESS;
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        return RESULT_ERROR;
                                    }

                            }
                        }
                        return RESULT_ERROR;
                    }catch (Exception exp){
                        exp.printStackTrace();
                        if(exp instanceof OnlineException){
                            return RESULT_ERROR;
                        }
                        return RESULT_ERROR;
                    }

                }

                @Override
                protected void onSuccess() {

                }

                @Override
                protected void onException(Exception e) {
                    // Errors reported by the task framework are only printed; nothing is shown to
                    // the user or retried.
                    e.printStackTrace();
                }
            };
            TaskManager.getManager().submit(impl);

    }

}

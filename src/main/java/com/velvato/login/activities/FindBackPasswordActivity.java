/*
 * Lets a user who has verified their identity choose a new certificate password. It then either
 * renews an existing certificate or enrolls a new one into a freshly created file keystore. The
 * click handler checks the two password fields, then submits resetTask when the certCN intent
 * extra is non-empty and newSM2CertTask otherwise. resetTask renews online, sets the keystore
 * password to the chosen one and chains findpwdloginTask, which logs in by certCN and saves the
 * returned profile under "config" before opening Login. newSM2CertTask enrolls, reads certCN from
 * the new certificate and calls bindCertWK; both tasks pick their keystore through
 * RegistDeviceSelect, which reads the shared certFile field.
 */
package com.velvato.login.activities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.DeviceSelect;
import com.hebca.crypto.FileType;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.OnlineException;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.exception.DeviceException;
import com.hebca.crypto.exception.PasswordException;
import com.hebca.crypto.util.DES;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.service.ServerManager;
import com.velvato.service.request.LoginRequest;
import com.velvato.service.response.LoginResponse;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.CertManager;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StorageUtil;
import com.velvato.util.StringUtil;
import com.velvato.util.WKUtils;
import com.velvato.wk.activity.NewSM2Activity;
import com.velvato.wk.bean.BindCertBean;
import com.velvato.wk.http.MOkCallBack;
import com.velvato.wk.http.SendRequest;

import java.io.File;
import java.util.List;

/**
 * 当用户忘记密码之后点击忘记密码进入此activity
 *
 */
public class FindBackPasswordActivity extends BaseActivity {


    private TextView et_back_login_pwd;
    private TextView et_back_confirm_pwd;
    private Button btn_back_confirm_login;
    private Button backBtn;
    private String newPassword;
    private String confirmPwd;
    /**
     * Created lazily inside resetTask only; nothing else here reads it.
     */
    private CertManager certManager;
    private String phonenum = "";
    private String code = "";
    private ProviderManager mProviderManager;
    /**
     * Shared state: each task sets this to the new keystore file before calling selectDevice,
     * because RegistDeviceSelect matches device labels against its name.
     */
    private File certFile;
    private String filePath;
    /**
     * name through unittypecode and jpush are filled by findpwdloginTask.doBackground from the
     * login response and read back in its onSuccess.
     */
    private String name;
    private String personid;
    private String sex;
    private String mail;
    private String socialno;
    private String mobilephone;
    private String unittypecode;
    private OnlineEnroll enroll;
    private String username;
    private String idcard;
    /**
     * Comes from the intent; an empty value means there is no existing certificate, and
     * newSM2CertTask overwrites it with the enrolled certificate's value.
     */
    private String certCN;
    private String jpush;


    @Override
    protected void initLayout() {
        super.initLayout();

        setContentView(R.layout.findbackpwd);
        // One enroll client, built from the online_url property, serves both the renew and
        // new-enrollment tasks.
        enroll = new OnlineEnroll(mContext,
                mApplication.getProperty("online_url"));
        // The click handler calls equals on certCN, so callers are expected to always pass the
        // certCN extra, even if empty.
        username = getIntent().getStringExtra("username");
        idcard = getIntent().getStringExtra("idcard");
        certCN = getIntent().getStringExtra("certCN");
        phonenum = getIntent().getStringExtra("phonenum");
        code = getIntent().getStringExtra("code");
        Log.e("wk", username + "||||" + idcard + "||||"
                + certCN + "||||"
                + phonenum + "||||"
                + code);
        et_back_login_pwd = (TextView) findViewById(R.id.et_back_login_pwd);
        et_back_confirm_pwd = (TextView) findViewById(R.id.et_back_confirm_pwd);
        btn_back_confirm_login = (Button) findViewById(R.id.btn_back_confirm_login);
        et_back_login_pwd.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        et_back_confirm_pwd
                .setTransformationMethod(PasswordTransformationMethod.getInstance());
        TextView textView = (TextView) findViewById(R.id.iv_back);
        textView.setVisibility(View.VISIBLE);
        textView.setCompoundDrawablePadding(8);// 设置图片和text之间的间距
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        animationQuit = true;
        // resetTask uses this field, while newSM2CertTask computes its own local copy.
        filePath = StorageUtil.getStorageFilePath(mContext);
        // A failure is only printed; mProviderManager then stays null, and the keystore steps in
        // the tasks fail into their error paths.
        try {
            mProviderManager = getProviderManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTitle("设置密码");
        // 校验密码后，已有证书则更新证书，否则新申请证书
        btn_back_confirm_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取用户输入的密码和确认密码，添加判断然后设置这个密码到证书
                newPassword = et_back_login_pwd.getText().toString();
                confirmPwd = et_back_confirm_pwd.getText().toString();
                if (StringUtil.isNullOrEmpty(newPassword)) {
                    alertError("请输入密码");
                    return;
                }
                if (StringUtil.isNullOrEmpty(confirmPwd)) {
                    alertError("请确认密码");
                    return;
                }
                if (!confirmPwd.equals(newPassword)) {
                    alertError("两次输入的密码不一致");
                    return;
                }
                // Example: "ab_12" passes, while "abc" (three characters) and "ab-12" (hyphen) are
                // rejected.
                if (!newPassword.matches("[a-zA-Z0-9_]{4,32}")) {
                    alertError("密码只能由4-32位字母、数字、下划线组成");
                    return;
                }
                if (certCN.equals("")) {
                    // A task that is running and not finished is skipped, so repeated taps do not
                    // enqueue the same work twice; a finished task may be submitted again.
                    if (!newSM2CertTask.isRunning()
                            || newSM2CertTask.isFinished()) {
                        TaskManager.getManager().submit(newSM2CertTask);
                    }
                } else {
                    if (!resetTask.isRunning() || resetTask.isFinished()) {
                        TaskManager.getManager().trySubmitIfNotRunning(resetTask);
                    }
                }

            }
        });
    }

    /**
     * Renews the existing certificate into a new keystore and moves it from the initial password
     * to newPassword; on success it chains the server login.
     */
    Task resetTask = new Task() {

        @Override
        protected void onBegin() {
            super.onBegin();
            startLoading("处理中，请稍候...");
        }

        @Override
        protected int doBackground() throws Exception {
            try {
                if (certManager == null) {
                    certManager = new CertManager(mContext);
                }

                // 联网下载实体信息
                RequestForm form = new RequestForm();
                form.SetStringItem("ProjectID",
                        mApplication.getProperty("project_id"));
                form.SetStringItem("DivID", "个人");
                form.SetStringItem("certCN", certCN);
                form.SetStringItem("userName", username);
                form.SetStringItem("operatorName", username);
                form.SetStringItem("operatorPhone", idcard);
                form.SetStringItem("identityCard", idcard);
                form.SetStringItem("SerialNumber", idcard);
                form.SetStringItem("tokentype", "1");
                // The acceptance number returned here ties the renew request to the later doRenew
                // call.
                String acceptNo = enroll.requestRenew(form);

                // 找一个尚未存在的文件名作为新密钥库
                String baseName = username;
                // Picks the first free file name: if "li" and "li1" already exist for username
                // "li", the loop ends with "li2".
                certFile = new File(filePath + "/" + baseName);
                int index = 1;
                while (certFile.exists()) {
                    String candidate = baseName + index;
                    certFile = new File(filePath + "/" + candidate);
                    index++;
                }
                String aliasName = certFile.getName();
                // Creates a BKS file device on the SD card named after the chosen file and formats
                // it with the initial password, which login and setPassword below rely on.
                mProviderManager.createFileDevice(
                        aliasName, FileType.BKS,
                        ProviderManager.FileDevicePosition.SDCard).format("123456", aliasName);

                // 切换到粗粒度的API
                mProviderManager.reset();

                // 选择与刚创建的密钥库文件名一致的设备
                Device device = mProviderManager.selectDevice(true,
                        new RegistDeviceSelect());
                // 使用初始密码登录刚创建的密钥库
                device.login("123456");

                // 调用工具类获取序列号
                String deviceCode = WKUtils.getUniversalCode();
                Log.e("wk", acceptNo + "||||" + device.getName() + "||||"
                        + deviceCode + "||||"
                        + username);
                // Writes the renewed certificate into the selected device, using the device code
                // from WKUtils and the username.
                enroll.doRenew(acceptNo, device, deviceCode, username, false);

                Log.e("wk", "doRenewSuccess");
                // Replaces the initial password with the user's choice; the logout and login that
                // follow confirm the new password opens the keystore.
                device.setPassword("123456", newPassword);

                device.logout();
                device.login(newPassword);
            } catch (Exception e) {
                // Any failure during renewal sends the user to NewSM2Activity with type "2" and
                // the identity extras, then finishes and returns 1001 instead of rethrowing.
                Log.e("wk_doRenewException", e.toString());
                startActivity(new Intent(FindBackPasswordActivity.this, NewSM2Activity.class)
                        .putExtra("type", "2")
                        .putExtra("username", username)
                        .putExtra("phonenum", phonenum)
                        .putExtra("idcard", idcard)
                        .putExtra("certCN", certCN));
                finish();
                return 1001;
            }
            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();
            stopLoading();
            // Chains straight into the server login once the keystore holds the renewed
            // certificate.
            if (!findpwdloginTask.isRunning() || findpwdloginTask.isFinished()) {
                TaskManager.getManager().submit(findpwdloginTask);
            }
        }

        @Override
        protected void onException(Exception e) {
            stopLoading();
            // PasswordException shows its message, OnlineException its detail message, and
            // anything else goes to the generic error tip.
            if (e instanceof PasswordException) {
                showErrorTip(e.getMessage());
            } else if (e instanceof OnlineException) {
                showErrorTip(((OnlineException) e).getDetailMessage());
            } else {
                showErrorTip(e);
            }
        }
    };


    /**
     * Logs in to the server by certificate name and stores the returned user profile; it runs only
     * after resetTask succeeds.
     */
    Task findpwdloginTask = new Task() {
        private LoginResponse response;

        @Override
        protected void onBegin() {
            startLoading(getString(R.string.wait_login));
        }

        @Override
        protected int doBackground() throws Exception {
            LoginRequest request = new LoginRequest();
            request.setChannel(ConfigUtil.CHANNEL);
            // The current time, encrypted with ConfigUtil.mobileCode, is sent as the request
            // timestamp.
            request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
                    ConfigUtil.mobileCode));


            // The request carries only channel, timestamp and certCN; no password is sent here.
            request.setCert(certCN);

            // 联网登录
            try {
                response = ServerManager.getManager(mContext).login(request);
                // Profile values are copied into activity fields so onSuccess can write them to
                // configuration.
                name = response.getName();
                personid = response.getPersonid();
                sex = response.getSex();
                mail = response.getMail();
                socialno = response.getSocialno();
                mobilephone = response.getMobilephone();
                unittypecode = response.getUnittypecode();
                jpush = response.getJpush();
                return RESULT_SUCCESS;
            } catch (final Exception e) {
                // Login errors are shown on the UI thread here and RESULT_ERROR is returned
                // instead of throwing, so onException is not reached from this path.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        stopLoading();
                        showErrorTip(e.getMessage());
                    }
                });
                return RESULT_ERROR;
            }
        }

        @Override
        protected void onSuccess() {
            stopLoading();
            try {
                // 用户登录成功，保存登录信息到配置
                ConfigUtil.putString(mContext, "config", "userName",
                        name);
                ConfigUtil.putString(mContext, "config", "certCN",
                        certCN);
                // The stored password is the DES-encrypted newPassword, and the "idcard" key
                // receives socialno from the response rather than the idcard extra.
                ConfigUtil.putString(mContext, "config", "cert_pwd",
                        DES.encrypt(newPassword));
                ConfigUtil.putString(mContext, "config", "idcard",
                        socialno);
                ConfigUtil.putString(mContext, "config", "phoneNumber", mobilephone);
                ConfigUtil.putString(mContext, "config", "personid", personid);
                ConfigUtil.putString(mContext, "config", "sex", sex);
                ConfigUtil.putString(mContext, "config", "mail", mail);
                ConfigUtil.putString(mContext, "config", "jpush", jpush);
                ConfigUtil.putString(mContext, "config", "unittypecode", unittypecode);
            } catch (Exception e) {
                // A failure while saving is only printed; navigation to Login still happens.
                e.printStackTrace();
            }
            Intent intent = new Intent(mContext, Login.class);
            startActivity(intent);
            finish();
        }

        @Override
        protected void onException(Exception e) {
            stopLoading();
            // On an exception the application session is logged out before the error is shown.
            mApplication.logout();
            if (e instanceof PasswordException) {
                showErrorTip(e.getMessage());
            } else {
                showErrorTip(e);
            }
        }
    };
    /**
     * 新增自然人业务
     */
    Task newSM2CertTask = new Task() {

        @Override
        protected void onBegin() {
            super.onBegin();
            startLoading("处理中，请稍候...");
        }

        @Override
        protected int doBackground() throws Exception {

            // 联网下载实体信息
            String filePath = StorageUtil.getStorageFilePath(mContext);
            RequestForm form = new RequestForm();
            form.SetStringItem("ProjectID",
                    mApplication.getProperty("project_id"));
            form.SetStringItem("DivID", "个人");
            // This form uses capitalised keys and sends phonenum as OperatorPhone, unlike the
            // renew form, which sends idcard.
            form.SetStringItem("UserName", username);
            form.SetStringItem("OperatorName", username);
            form.SetStringItem("OperatorPhone", phonenum);
            form.SetStringItem("IdentityCard", idcard);
            form.SetStringItem("SerialNumber", idcard);
            form.SetStringItem("tokentype", "1");

            // requestNew returns the acceptance number that doNew consumes below.
            String acceptNo = enroll.requestNew(form);
            Log.e("wk", "acceptNo==" + acceptNo);
            // 找一个尚未存在的文件名作为新密钥库
            String baseName = username;
            certFile = new File(filePath + "/" + baseName);
            int index = 1;
            // Same free-name search as in resetTask, so an existing keystore file is never reused.
            while (certFile.exists()) {
                String candidate = baseName + index;
                certFile = new File(filePath + "/" + candidate);
                index++;
            }
            String aliasName = certFile.getName();
            mProviderManager.createFileDevice(
                    aliasName, FileType.BKS,
                    ProviderManager.FileDevicePosition.SDCard).format("123456", aliasName);

            // 切换到粗粒度的API
            mProviderManager.reset();

            // 选择与刚创建的密钥库文件名一致的设备
            Device device = mProviderManager.selectDevice(true, new RegistDeviceSelect());
            // 使用初始密码登录刚创建的密钥库
            device.login("123456");

            // 调用工具类获取序列号
            String deviceCode = WKUtils.getUniversalCode();
            Log.e("wk", acceptNo + "||||" + device.getName() + "||||" + deviceCode + "||||" + username);
            // Enrolls the new certificate into the freshly formatted device.
            enroll.doNew(acceptNo, device, deviceCode, username, false);

            Log.e("wk", "doNewSuccess");
            // The acceptance number is kept in configuration after enrollment succeeds.
            ConfigUtil.putString(mContext, "config", "acceptNo", acceptNo);
            // The provider is reset again before the certificate is read back from the device.
            mProviderManager.reset();
            Cert selectCert = device.getCert(0);
            // certCN becomes the first GIVENNAME item of the first certificate's subject DN;
            // onSuccess checks it before binding.
            certCN = selectCert.getSubjectDN().getItem("GIVENNAME", 0);
            ConfigUtil.putString(mContext, "config", "certCN", certCN);
            // This path never applies newPassword, so the stored password is the encrypted initial
            // password, matching what the keystore was formatted with.
            ConfigUtil.putString(mContext, "config", "cert_pwd",
                    DES.encrypt("123456"));
            // fullName records the keystore file name chosen by the free-name search.
            ConfigUtil.putString(mContext, "config", "fullName", aliasName);
            return RESULT_SUCCESS;
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();
            stopLoading();
            // Binding needs a certificate name; when the subject gave none, the activity just
            // closes.
            if (!TextUtils.isEmpty(certCN)) {
                bindCertWK();
            } else {
                finish();
            }
        }

        @Override
        protected void onException(Exception e) {
            super.onException(e);
            stopLoading();
            showErrorTip(e);
        }
    };

    /**
     * Sends idcard, username, certCN and phonenum with an encrypted timestamp and type "3" to bind
     * the new certificate; every outcome except an HTML reply ends this activity.
     */
    private void bindCertWK() {
        try {
            String timestamp = AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode);
            SendRequest.certBind(idcard, username, certCN, phonenum, timestamp, "3", new MOkCallBack() {
                @Override
                public void onSuccess(String response) {
                    Log.e("wkSuccess", response);
                    // An HTML body is treated as the backend being unreachable; it is only logged
                    // and the activity stays open.
                    if (response.contains("<html>")) {
                        Log.e("wk", "无法从后台拿到数据，请尝试重新打开");
                    } else {
                        BindCertBean bindCertBean = JSON.parseObject(response, BindCertBean.class);
                        // On a successful bind, a toast reminds the user of the initial password
                        // before Login opens, since this path never changed it.
                        if (bindCertBean.isSuccess()) {
                            Toast.makeText(FindBackPasswordActivity.this, "证书初始密码为123456，请牢记！", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(FindBackPasswordActivity.this, Login.class));
                            finish();
                        } else {
                            Log.e("wk", "绑定失败");
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e("wkFailure", e.toString());
                    // A network failure only logs and closes the activity, with no error shown to
                    // the user.
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            // Errors before the request is sent, such as timestamp encryption, also just log and
            // close.
            finish();
        }
    }

    /**
     * Chooses the device whose label equals certFile's name, so selectDevice returns the keystore
     * just created; with no match, or on a DeviceException, it falls back to index 0.
     */
    class RegistDeviceSelect implements DeviceSelect {

        @Override
        public int select(List<Device> devices) {
            try {
                for (int i = 0; i < devices.size(); i++) {
                    Device device = devices.get(i);
                    if (certFile.getName().equals(
                            device.getDeviceInfo().getLabel())) {
                        return i;
                    }
                }
            } catch (DeviceException e) {
                Log.e("wkDeviceException", e.toString());
            }
            return 0;
        }

        @Override
        public void setContext(Context context) {

        }
    }
}

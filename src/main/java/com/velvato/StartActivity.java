/*
 * Runs the splash screen: it shows a full-screen image, asks for storage, camera and phone-state
 * permissions, and then decides where to go. Once permissions are settled, toLogin checks the
 * network and the saved certificate name and DES-encrypted password, then posts a delayed message
 * to the handler. The handler opens Login for either message code and finishes this activity.
 * onDestroy drops any message still pending.
 */
package com.velvato;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.widget.Toast;

import com.hebca.crypto.util.DES;
import com.orhanobut.logger.Logger;
import com.velvato.login.activities.Login;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class StartActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final int PERMISSION = 1001;
    private String certPass;
    /**
     * Code 1 means saved credentials were found, and 3 means they were missing or the network was
     * down; both open Login, and finish runs for any code, so the splash is always closed after
     * the first message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                StartActivity.this.toActivity(Login.class);
            } else if (msg.what == 3) {
                StartActivity.this.toActivity(Login.class);
            }
            StartActivity.this.finish();
        }
    };
    private String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_PHONE_STATE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(R.drawable.splash1);
        getPermissions();
    }

    private void toLogin() {
        if (!checkNetwork()) {
            // Without a network the stored credentials are never read.
            this.handler.sendEmptyMessageDelayed(3, 500L);
            return;
        }
        String certCN = ConfigUtil.getString(this.mContext, "config", "certCN");
        String certPwdEncrypted = ConfigUtil.getString(this.mContext, "config", "cert_pwd");
        try {
            // certPass is decrypted only while it is empty; a decryption failure is printed and
            // leaves it empty, which then sends code 3 below.
            if (StringUtil.isNullOrEmpty(this.certPass)) {
                this.certPass = DES.decrypt(certPwdEncrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isNullOrEmpty(certCN) || StringUtil.isNullOrEmpty(this.certPass)) {
            Logger.e("qudenglu");
            this.handler.sendEmptyMessageDelayed(3, 500L);
            return;
        }
        this.handler.sendEmptyMessageDelayed(1, 500L);
        Logger.e("已经登陆过 自动登陆");
    }

    private void getPermissions() {
        // With all four already granted, the login check runs at once; otherwise the request
        // result comes back through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, this.permissions)) {
            toLogin();
        } else {
            EasyPermissions.requestPermissions(this, "App需要以下权限才能正常使用", PERMISSION, this.permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        toLogin();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "申请权限失败，请前往设置开启,否则影响正常使用", Toast.LENGTH_SHORT).show();
        // With none granted, onPermissionsGranted is not called; move on as a partial grant does.
        if (perms.size() == this.permissions.length) {
            toLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed message, so the handler does not open Login or call finish
        // after this activity is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void show(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public void toActivity(Class<?> cls) {
        // The Intent is built from the application context but started from this activity, so no
        // new-task flag is needed.
        Intent i = new Intent(App.getInstance(), cls);
        startActivity(i);
    }
}

/*
 * Replaces a user's stored certificates with newly enrolled SM2 file certificates, one record at a
 * time, in a chain of asynchronous steps. The intent extra "type" chooses where the records come
 * from: type 1 uploads keystore files found on external storage and uses the list the server
 * returns, while types 2 and 3 take one record from the intent. For each record the chain deletes
 * the old certificate online, enrolls a new one on a worker thread, and binds it on the server.
 * The worker reports back through a "newCert.success" or "newCert.fail" broadcast. Any failure
 * shows a toast and finishes the activity.
 */
package com.velvato.wk.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.DeviceSelect;
import com.hebca.crypto.FileType;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.exception.DeviceException;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.login.activities.Login;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StorageUtil;
import com.velvato.util.StringUtil;
import com.velvato.util.WKUtils;
import com.velvato.wk.bean.BindCertBean;
import com.velvato.wk.bean.UploadKeystoreBean;
import com.velvato.wk.http.MOkCallBack;
import com.velvato.wk.http.MyUrl;
import com.velvato.wk.http.SendRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewSM2Activity extends BaseActivity {
    private ProviderManager mProviderManager;
    /**
     * Set by the worker thread in newSM2Cert and read by MyDeviceSelect during selectDevice, so
     * the new device can be found by its file name.
     */
    private File certFile;
    private ProgressDialog progressDialog;
    private OnlineEnroll enroll;
    private Cert cert;
    /**
     * Server records from the keystore upload; it stays empty for types 2 and 3, and newSM2Cert
     * and bindCert use its size to tell the two modes apart.
     */
    private List<UploadKeystoreBean.DataBean> list;
    private String type = "";
    private String username = "";
    private String phonenum = "";
    private String idcard = "";
    private String acceptNo = "";
    private String signCertCN = "";
    private String certPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sm2);
        type = getIntent().getStringExtra("type");
        list = new ArrayList<>();
        // The enrollment client is created once and reused for both requestNew and doNew across
        // every record in the chain.
        enroll = new OnlineEnroll(this, MyUrl.ONLINE_URL);
        try {
            // A failure here is only logged, and mProviderManager stays null.
            mProviderManager = getProviderManager();
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
        // The receiver must be registered before any step starts, because the worker thread
        // reports only through these two actions; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("newCert.success");
        filter.addAction("newCert.fail");
        registerReceiver(broadcastReceiver, filter);
        // The non-cancelable dialog is never dismissed by the chain itself and stays up until
        // onDestroy, so the user cannot interrupt a half-finished replacement.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在升级");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Log.e("wk", "NewSM2Activity type==" + type);
        // Type 1 starts from files on disk, type 2 from intent data only, and type 3 also deletes
        // the local files and carries a password to set on the new device; any other value does
        // nothing.
        if (type.equals("1")) {
            chooseKeystore();
        } else if (type.equals("2")) {
            username = getIntent().getStringExtra("username");
            phonenum = getIntent().getStringExtra("phonenum");
            idcard = getIntent().getStringExtra("idcard");
            Log.e("wk", username + "||||" + phonenum + "||||" + idcard);
            onlineDeleteCert(-1);
        } else if (type.equals("3")) {
            username = getIntent().getStringExtra("username");
            phonenum = getIntent().getStringExtra("phonenum");
            idcard = getIntent().getStringExtra("idcard");
            certPassword = getIntent().getStringExtra("certPassword");
            Log.e("wk", username + "||||" + phonenum + "||||" + idcard);
            // For type 3 the local folder is cleared before the online delete begins, without
            // waiting for any server reply.
            deleteKeystore();
            onlineDeleteCert(-1);
        }
    }
    /**
     * 查找keystore文件并上传后台
     */
    private void chooseKeystore() {
        List<File> uploadList = new ArrayList<>();
        // The same fixed folder is scanned here and wiped in deleteKeystore.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/hebsi");
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File myFile : files) {
                // Only regular files whose name contains "keystore" are uploaded; subfolders and
                // other files are skipped.
                if (myFile.isFile() && myFile.getName().contains("keystore"))
                    uploadList.add(myFile);
            }
            Log.e("wk", "keystore文件有" + uploadList.size() + "个");
            // The list is uploaded even when no file matched.
            uploadKeystore(uploadList);
        } else {
            Toast.makeText(this, "未找到证书文件", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 上传KESystore文件，并获取CN*/

    private void uploadKeystore(List<File> files) {
        SendRequest.upload(files, new MOkCallBack() {
            @Override
            public void onSuccess(String res) {
                Log.e("wkSuccess", res);
                // An HTML body means the server sent a page rather than JSON, so parsing is
                // skipped.
                if (res.contains("<html>")) {
                    Toast.makeText(NewSM2Activity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    UploadKeystoreBean keystoreBean = JSON.parseObject(res, UploadKeystoreBean.class);
                    if (keystoreBean.getStatus() == 0) {
                        list = keystoreBean.getData();
                        // The first record must carry a certificate CN, because
                        // onlineDeleteCert(0) reads it to start the chain.
                        if (list.size() > 0 && list.get(0).getCertCn() != null) {
                            // Local files are removed only after the server has accepted them and
                            // returned records, so a failed upload leaves them in place.
                            deleteKeystore();
                            onlineDeleteCert(0);
                        } else {
                            Toast.makeText(NewSM2Activity.this, "后台返回信息为空，请尝试重新打开", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(NewSM2Activity.this, "" + keystoreBean.getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(NewSM2Activity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * 清除KeyStore文件
     */
    private void deleteKeystore() {
        // Deletes every regular file in the folder, not only those whose name contains "keystore";
        // a missing folder is simply ignored.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/hebsi");
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File myFile : files) {
                if (myFile.isFile()) {
                    myFile.delete();
                }
            }
        }
    }

    /**
     * 删除证书
     */
    private void onlineDeleteCert(final int i) {
        // An index of -1 selects the CN passed in the intent (types 2 and 3); otherwise the CN of
        // record i from the upload is used.
        String certCN = i == -1 ? getIntent().getStringExtra("certCN") : list.get(i).getCertCn();
        SendRequest.certDelete(certCN + "", "", new MOkCallBack() {
            @Override
            public void onSuccess(String res) {
                Log.e("wkSuccess", res);
                // The result is only logged, and enrollment continues whether or not the delete
                // succeeded.
                if (res.contains("true")) {
                    Log.e("wk", "在线注销证书成功");
                } else {
                    Log.e("wk", "在线注销证书失败");
                }
                newSM2Cert(i);
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(NewSM2Activity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * 申请SM2证书
     */

    private void newSM2Cert(final int i) {
        final String certFilePath = StorageUtil.getStorageFilePath(this);
        // In type 1 mode record i overwrites the user fields, so bindCert later sends that same
        // record's data; in intent mode the values from onCreate are kept.
        if (list.size() > 0) {
            username = list.get(i).getUsername();
            phonenum = list.get(i).getPhone();
            idcard = list.get(i).getIdCard();
        }
        // 生成RequestForm
        final RequestForm requestForm = new RequestForm();

        // 正式环境项目编码
        requestForm.SetStringItem("ProjectID", "YOUR_PROJECT_ID");
        requestForm.SetStringItem("DivID", "个人");

        // 参加保险人姓名
        requestForm.SetStringItem("UserName", username);

        // 业务申请人 姓名
        requestForm.SetStringItem("OperatorName", username);
        // 业务申请人 电话
        requestForm.SetStringItem("OperatorPhone", phonenum);
        // 业务申请人 身份证号
        requestForm.SetStringItem("IdentityCard", idcard);

        // 社会保障号
        requestForm.SetStringItem("SerialNumber", idcard);

        // tokentype(设备类型) 1:文件型
        requestForm.SetStringItem("tokentype", "1");

        // Enrollment runs off the main thread, and the result comes back by broadcast, so bindCert
        // and the toasts run on the main thread where the receiver is delivered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 申办证书
                    acceptNo = enroll.requestNew(requestForm);
                    Log.e("wk", "acceptNo==" + acceptNo);
                    String fileDevName = username;
                    certFile = new File(certFilePath + "/" + fileDevName);
                    // Picks a file name that is not yet used: if files named "Zhang" and "Zhang1"
                    // already exist, the loop stops at "Zhang2".
                    int j = 1;
                    while (certFile.exists()) {
                        fileDevName = username + j;
                        certFile = new File(certFilePath + "/" + fileDevName);
                        j++;
                    }
                    fileDevName = certFile.getName();
                    // format receives the file name as its second argument, the same string
                    // MyDeviceSelect later compares with each device's label, and uses the PIN
                    // that login passes just below.
                    mProviderManager.createFileDevice(fileDevName, FileType.BKS,
                            ProviderManager.FileDevicePosition.SDCard).format("123456", fileDevName);
                    mProviderManager.reset();
                    // reset comes before the selection, and MyDeviceSelect picks the device whose
                    // label matches certFile's name.
                    Device device = mProviderManager.selectDevice(true, new MyDeviceSelect());
                    device.login("123456");
                    String secCode = WKUtils.getUniversalCode();
                    Log.e("wk", acceptNo + "||||" + device.getName() + "||||" + secCode + "||||" + username);
                    // doNew writes the new certificate into the logged-in device, which is why the
                    // device must already be selected and logged in here.
                    enroll.doNew(acceptNo, device, secCode, username, false);
                    Log.e("wk", "doNewSuccess");
                    mProviderManager.reset();
                    cert = device.getSignCert(0);
                    // An empty value is treated as a failed enrollment and sent as the fail
                    // broadcast, so the chain stops.
                    signCertCN = cert.getSubjectItem(7, 0);
                    Log.e("wk", "signCertCN==" + signCertCN);
                    if (!TextUtils.isEmpty(signCertCN)) {
                        // Only type 3 with a non-empty password changes the device PIN from the
                        // format PIN; otherwise the format PIN stays, as the final toast tells the
                        // user.
                        if (type.equals("3") && !TextUtils.isEmpty(certPassword)) {
                            Device device2 = cert.getContainer().getDevice();
                            device2.setPassword("123456", certPassword);
                        }
                        Intent intent = new Intent();
                        intent.setAction("newCert.success");
                        intent.putExtra("i", i);
                        sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("newCert.fail");
                        intent.putExtra("msg", "证书绑定失败");
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    // Any exception from enrollment or the device is turned into the fail
                    // broadcast, so the receiver always ends the activity.
                    Intent intent = new Intent();
                    intent.setAction("newCert.fail");
                    intent.putExtra("msg", e.toString());
                    sendBroadcast(intent);
                }
            }
        }).start();

    }

    /**
     * 根据keystore文件中的参保人信息绑定证书
     */
    private void bindCert(final int i) {
        try {
            // 当前时间 DES加密
            String timestamp = AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode);
            SendRequest.certBind(idcard, username, signCertCN, phonenum, timestamp, "3", new MOkCallBack() {
                @Override
                public void onSuccess(String res) {
                    Log.e("wkSuccess", res);
                    if (res.contains("<html>")) {
                        Toast.makeText(NewSM2Activity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        BindCertBean bindCertBean = JSON.parseObject(res, BindCertBean.class);
                        if (bindCertBean.isSuccess()) {
                            // Ends the chain after the last record or advances to the next one.
                            // With three uploaded records, i = 0 and 1 call onlineDeleteCert(i +
                            // 1), and i = 2 gives 3 == size and opens Login. In intent mode i is
                            // -1 and the list is empty, so 0 == 0 ends after one record.
                            if (i + 1 == list.size()) {
                                if (type.equals("3"))
                                    Toast.makeText(NewSM2Activity.this, "升级成功,请重新登录!", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(NewSM2Activity.this, "初始密码为123456，请牢记！", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(NewSM2Activity.this, Login.class));
                                finish();
                            } else
                                onlineDeleteCert(i + 1);
                        } else {
                            Toast.makeText(NewSM2Activity.this, "" + bindCertBean.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
                @Override
                public void onFailure(Throwable e) {
                    Log.e("wkFailure", e.toString());
                    Toast.makeText(NewSM2Activity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog and receiver were both created in onCreate, so every path that finishes the
        // activity releases them here.
        progressDialog.dismiss();
        unregisterReceiver(broadcastReceiver);
    }
    /**
     * Chooses, from the devices listed by selectDevice, the one created by the current enrollment.
     */
    private class MyDeviceSelect implements DeviceSelect {

        @Override
        public void setContext(Context arg0) {

        }

        /**
         * Runs on the worker thread inside selectDevice. It returns the index of the first device
         * whose label equals certFile's name, and falls back to index 0 when none matches or a
         * DeviceException occurs, the latter also finishing the activity.
         */
        @Override
        public int select(List<Device> devs) {
            try {
                for (int i = 0; i < devs.size(); i++) {
                    Device dev = devs.get(i);
                    String fileDevName = certFile.getName();
                    if (fileDevName.equals(dev.getDeviceInfo().getLabel())) {
                        return i;
                    }
                }
            } catch (DeviceException e) {
                Log.e("wkDeviceException", e.toString());
                finish();
            }
            return 0;
        }
    }
    /**
     * Carries results from the enrollment thread back to the main thread; a success carries the
     * record index so bindCert continues with the same record.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "newCert.success":
                    // Falls back to index 0 when the extra is missing.
                    int i = intent.getIntExtra("i", 0);
                    bindCert(i);
                    break;
                case "newCert.fail":
                    String msg = intent.getStringExtra("msg");
                    Toast.makeText(NewSM2Activity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };
}

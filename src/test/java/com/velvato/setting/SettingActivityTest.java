/*
 * Exercises each row of SettingActivity under Robolectric, with a stub server started before and
 * stopped after every test and a user signed in through SignedIn.as. That sign-in also yields the
 * crypto Device that the password tests log in and out of directly. Each test clicks a row and
 * waits through SignedIn.settleUntil for a toast, a stored "config" value, a started service or a
 * new dialog. It then checks both the screen and the stored preferences. One test stops the server
 * first to see every network action report failure and leave the stored values alone.
 */
package com.velvato.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.hebca.crypto.Device;
import com.hebca.crypto.exception.LoginException;
import com.hebca.crypto.util.DES;
import com.velvato.App;
import com.velvato.R;
import com.velvato.StartActivity;
import com.velvato.UpdatePassword;
import com.velvato.setting.activities.activities.SettingActivity;
import com.velvato.setting.activities.services.UpdateService;
import com.velvato.stubserver.StubServer;
import com.velvato.tab.SignedIn;
import com.velvato.util.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each action of the settings screen, as HomeFragment opens it after Login. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private App app;
    private Device device;
    private SettingActivity settings;

    @Before
    public void signIn() throws Exception {
        SignedIn.startServer();
        app = (App) RuntimeEnvironment.getApplication();
        // The device is kept so password tests can prove the change on the device itself, not only
        // in preferences.
        device = SignedIn.as(app, "13010419790909003X", "王强").getContainer().getDevice();
        // Built fresh for each test from an explicit intent, after sign-in has filled the
        // preferences it reads.
        settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void showsTheUserAndSwitchesPushOnTheServer() throws Exception {
        assertEquals("个人设置", text(R.id.tv_title));
        assertEquals("王强", text(R.id.tv_username));
        assertEquals("13900000003", text(R.id.tv_userMobl));
        assertEquals("wangq@example.com", text(R.id.mailTextView));
        Switch push = (Switch) settings.findViewById(R.id.sw_open_close);
        // Push starts switched on, and the two clicks below turn it off and then on again.
        assertTrue(push.isChecked());

        push.performClick();
        // The toast only comes after the server's reply; the stored jpush flag follows as "0" when
        // off and "1" when on.
        SignedIn.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已关闭消息推送", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ConfigUtil.getString(app, "config", "jpush"));
        push.performClick();
        // The second wait is on the stored flag, because a toast from the first switch already
        // exists and waiting for a non-null toast would return at once.
        SignedIn.settleUntil(() -> "1".equals(ConfigUtil.getString(app, "config", "jpush")));
        assertEquals("已开启消息推送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckStartsTheDownloadOfTheNewerPackage() throws Exception {
        settings.findViewById(R.id.rl_check_update).performClick();
        // peek leaves the service intent queued, so the getNextStartedService call below still
        // receives it.
        SignedIn.settleUntil(() -> shadowOf(settings).peekNextStartedService() != null);
        Intent service = shadowOf(settings).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("velvato.apk", service.getStringExtra("fileName"));
        // The package goes to the app's external downloads directory.
        assertEquals(settings.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                service.getStringExtra("filePath"));
        // The download address is built from the stub server's download endpoint and the newer
        // package's file name.
        assertEquals("http://127.0.0.1:18080/interface/download.action?filename=velvato-2.apk",
                service.getStringExtra("downloadUrl"));
        assertEquals("优化证书登录，修复已知问题", service.getStringExtra("description"));
    }

    @Test
    public void emailSetupShowsTheServersAddressAndStoresTheNewOne() throws Exception {
        settings.findViewById(R.id.rl_email_verify).performClick();
        // The email dialog is made only after the server has answered with the current address.
        Dialog dialog = settleUntilDialog();
        TextView address = (TextView) dialog.findViewById(R.id.et_email_address);
        assertEquals("wangq@example.com", address.getText().toString());

        address.setText("wang.qiang@example.com");
        dialog.findViewById(R.id.bt_confirm).performClick();
        // Waits until the new address is stored; the screen then shows it and the dialog has
        // closed.
        SignedIn.settleUntil(() -> "wang.qiang@example.com".equals(ConfigUtil.getString(app, "config", "mail")));
        assertEquals("wang.qiang@example.com", text(R.id.mailTextView));
        assertFalse(dialog.isShowing());

        // Reopening prefills the dialog with the address just saved.
        settings.findViewById(R.id.rl_email_verify).performClick();
        dialog = settleUntilDialog();
        assertEquals("wang.qiang@example.com",
                ((TextView) dialog.findViewById(R.id.et_email_address)).getText().toString());
    }

    @Test
    public void phoneIsBoundWithTheSmsCode() throws Exception {
        settings.findViewById(R.id.rl_mobile_verify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_phonenumber)).setText("13911112222");
        dialog.findViewById(R.id.bt_getverify_code).performClick();
        // The stub server records the code it sent to each number, so its presence shows the SMS
        // request went out.
        SignedIn.settleUntil(() -> StubServer.lastSmsCode("13911112222") != null);
        // The code button stays disabled once a code has been sent.
        assertFalse(dialog.findViewById(R.id.bt_getverify_code).isEnabled());

        ((TextView) dialog.findViewById(R.id.et_verifycode)).setText(StubServer.lastSmsCode("13911112222"));
        dialog.findViewById(R.id.bt_confirm).performClick();
        SignedIn.settleUntil(() -> "13911112222".equals(ConfigUtil.getString(app, "config", "phoneNumber")));
        assertEquals("13911112222", text(R.id.tv_userMobl));
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void passwordChangeChangesTheDevicePassword() throws Exception {
        settings.findViewById(R.id.rl_modify_pwd).performClick();
        // Starting UpdatePassword happens within the click, so no settling is needed.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdatePassword.class.getName(), next.getComponent().getClassName());
        UpdatePassword change = Robolectric.buildActivity(UpdatePassword.class, next).setup().get();
        assertEquals("修改密码", ((TextView) change.findViewById(R.id.tv_title)).getText().toString());

        ((TextView) change.findViewById(R.id.et_current_pwd)).setText(SignedIn.PASSWORD);
        ((TextView) change.findViewById(R.id.et_new_pwd)).setText("new_pwd9");
        ((TextView) change.findViewById(R.id.et_confirm_pwd)).setText("new_pwd9");
        change.findViewById(R.id.bt_confirm).performClick();

        assertEquals("密码修改成功，请牢记您的新密码！", ShadowToast.getTextOfLatestToast());
        // The stored password is compared through DES.encrypt, so the test needs no encrypted
        // literal.
        assertEquals(DES.encrypt("new_pwd9"), ConfigUtil.getString(app, "config", "cert_pwd"));
        // Only the password screen finishes; the settings screen stays.
        assertTrue(change.isFinishing());
        assertFalse(settings.isFinishing());
        // Logging out and in with the new password proves the device changed; the old password
        // must then raise LoginException.
        device.logout();
        device.login("new_pwd9");
        device.logout();
        try {
            device.login(SignedIn.PASSWORD);
            // Reached only if the old password still logged in.
            throw new AssertionError("the old password still opens the device");
        } catch (LoginException expected) {
        }
    }

    @Test
    public void quitAsksThenClearsTheLoginAndStartsAgain() throws Exception {
        settings.findViewById(R.id.rl_quit_system).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出么？", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted before checking preferences and the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming removes the certificate name and user name, finishes the screen and starts
        // StartActivity.
        assertNull(ConfigUtil.getString(app, "config", "certCN"));
        assertNull(ConfigUtil.getString(app, "config", "userName"));
        assertTrue(settings.isFinishing());
        assertEquals(StartActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quitCancelledKeepsTheLogin() {
        settings.findViewById(R.id.rl_quit_system).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything the cancel posted, so the checks below see the final state.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("王强", ConfigUtil.getString(app, "config", "userName"));
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownEachActionShowsTheFailureAndKeepsTheStoredValues() throws Exception {
        // Stopped after setup, so the screen already holds the values loaded before.
        StubServer.stop();
        ((Switch) settings.findViewById(R.id.sw_open_close)).performClick();
        // Failures are read from the inline error tip rather than a toast.
        SignedIn.settleUntil(() -> tip() != null);
        assertEquals("网络连接失败", tip());
        // The stored push flag keeps its "1" although the switch was clicked.
        assertEquals("1", ConfigUtil.getString(app, "config", "jpush"));

        settings.findViewById(R.id.rl_email_verify).performClick();
        // Waits until the newest dialog has closed after the failed request.
        SignedIn.settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络连接失败", tip());
        assertEquals("wangq@example.com", ConfigUtil.getString(app, "config", "mail"));

        // Closing the tip first means the next wait on tip() is not met by the earlier message.
        settings.findViewById(R.id.iv_close).performClick();
        settings.findViewById(R.id.rl_check_update).performClick();
        SignedIn.settleUntil(() -> tip() != null);
        assertEquals("网络连接失败", tip());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(settings).getNextStartedService());
    }

    @Test
    public void updateCheckWithTheNewestInstalledSaysSo() throws Exception {
        // Raising the installed versionCode to 2 makes the check find nothing newer, so no service
        // starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        settings.findViewById(R.id.rl_check_update).performClick();
        SignedIn.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前程序已经是最新版本！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedService());
    }

    @Test
    public void phoneAndEmailDialogsRefuseWrongInput() throws Exception {
        settings.findViewById(R.id.rl_mobile_verify).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        ((TextView) phone.findViewById(R.id.et_phonenumber)).setText("1391111222");
        phone.findViewById(R.id.bt_getverify_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) phone.findViewById(R.id.et_phonenumber)).setText("13911112222");
        phone.findViewById(R.id.bt_confirm).performClick();
        // Confirming without a code is refused, and no SMS has gone to the number yet.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastSmsCode("13911112222"));

        phone.findViewById(R.id.bt_getverify_code).performClick();
        SignedIn.settleUntil(() -> StubServer.lastSmsCode("13911112222") != null);
        // Picks a code that differs from the one sent: 000001 when the sent code is 000000,
        // otherwise 000000.
        String wrong = StubServer.lastSmsCode("13911112222").equals("000000") ? "000001" : "000000";
        ((TextView) phone.findViewById(R.id.et_verifycode)).setText(wrong);
        phone.findViewById(R.id.bt_confirm).performClick();
        SignedIn.settleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The wrong code leaves the stored phone number and the open dialog as they were.
        assertEquals("13900000003", ConfigUtil.getString(app, "config", "phoneNumber"));
        assertTrue(phone.isShowing());
        phone.findViewById(R.id.bt_cancel).performClick();
        assertFalse(phone.isShowing());

        settings.findViewById(R.id.rl_email_verify).performClick();
        Dialog email = settleUntilDialog();
        ((TextView) email.findViewById(R.id.et_email_address)).setText("wangq.example.com");
        email.findViewById(R.id.bt_confirm).performClick();
        assertEquals("邮箱格式不对，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(email.isShowing());
        assertEquals("wangq@example.com", ConfigUtil.getString(app, "config", "mail"));
    }

    @Test
    public void passwordChangeRefusesBadInputAndAWrongCurrentPassword() throws Exception {
        settings.findViewById(R.id.rl_modify_pwd).performClick();
        UpdatePassword change = Robolectric.buildActivity(UpdatePassword.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Each row holds the current, new and confirm entries and the toast expected; the cases
        // cover empty fields, a mismatch, an unchanged password, a disallowed hyphen and a wrong
        // current password.
        String[][] cases = {
                {"", "new_pwd9", "new_pwd9", "请输入当前密码"},
                {SignedIn.PASSWORD, "", "new_pwd9", "请输入新密码"},
                {SignedIn.PASSWORD, "new_pwd9", "", "请确认新密码"},
                {SignedIn.PASSWORD, "new_pwd9", "new_pwd8", "两次输入的密码不一致"},
                {SignedIn.PASSWORD, SignedIn.PASSWORD, SignedIn.PASSWORD, "新旧密码不能相同"},
                {SignedIn.PASSWORD, "new-pwd", "new-pwd", "密码只能由4-32位字母、数字、下划线组成"},
                {"654321", "new_pwd9", "new_pwd9", "密码错误，还可以尝试4次"},
        };
        for (String[] c : cases) {
            // Resetting makes a case that shows no toast fail with null instead of matching the
            // previous case's text.
            ShadowToast.reset();
            ((TextView) change.findViewById(R.id.et_current_pwd)).setText(c[0]);
            ((TextView) change.findViewById(R.id.et_new_pwd)).setText(c[1]);
            ((TextView) change.findViewById(R.id.et_confirm_pwd)).setText(c[2]);
            change.findViewById(R.id.bt_confirm).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(change.isFinishing());
        // After all refusals the stored password is unchanged and the device still opens with the
        // old one.
        assertEquals(DES.encrypt(SignedIn.PASSWORD), ConfigUtil.getString(app, "config", "cert_pwd"));
        device.logout();
        device.login(SignedIn.PASSWORD);
    }

    /** The error tip on screen, or null. */
    private String tip() {
        TextView t = (TextView) settings.findViewById(R.id.tv_error_message);
        // Null when the tip view is missing or hidden, so callers can wait for it to appear.
        return t == null || !t.isShown() ? null : t.getText().toString();
    }

    private Dialog settleUntilDialog() throws InterruptedException {
        // Remembering the current dialog, and requiring the email field, keeps an older or
        // different dialog from being taken for the email dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        SignedIn.settleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_email_address) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.et_email_address));
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}

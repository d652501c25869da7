/*
 * Drives registration end to end against a StubServer that runs for the whole class.
 * RegisterActivity takes a name, social security number, phone and SMS code, enrols and binds a
 * certificate, and then InputPasswordActivity sets the device's first password before Login
 * starts. The success tests check the stored person id, the keystore file, and that each device
 * opens with the password set for it, including two registrations in one process. Other tests
 * cover a wrong code, a name that does not match, unequal passwords, the card scan with its
 * upload, and a touch after the capture. The await, awaitStarted and type helpers come from
 * Behind.
 */
package com.velvato.login.activities;

import static com.velvato.login.activities.Behind.await;
import static com.velvato.login.activities.Behind.awaitStarted;
import static com.velvato.login.activities.Behind.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.ProviderManager;
import com.idcard.TRECAPIImpl;
import com.idcard.TengineID;
import com.velvato.App;
import com.velvato.R;
import com.velvato.stubserver.StubServer;
import com.velvato.util.ConfigUtil;
import com.velvato.tab.SignedIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Registration enrols a certificate into a new file device, binds it at the server, then the first password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * A name, social security number and phone that the server accepts together for registration.
     */
    private static final String NAME = "张建国";
    private static final String SOCIALNO = "130102198503150018";
    private static final String PHONE = "13900000011";

    @BeforeClass
    public static void startServer() throws Exception {
        SignedIn.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private App app;

    @Before
    public void phone() {
        app = (App) RuntimeEnvironment.getApplication();
        Behind.phone(app);
    }

    @Test
    public void registersEnrolsBindsAndSetsTheFirstPassword() throws Exception {
        // The keystore file is named after the registered name and sits under hebsi on external
        // storage.
        String certCN = registerAndSetTheFirstPassword(NAME, SOCIALNO, PHONE, "abc_1234");
        assertEquals("13010001", ConfigUtil.getString(app, "config", "personid"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "hebsi/" + NAME + ".keystore").isFile());

        ProviderManager pm = Behind.providerManager(app);
        // A single listed certificate shows the registration made one device, and its CN is the
        // registered name.
        assertEquals(1, pm.getSignCertCount());
        Cert cert = pm.getSignCert(0);
        assertEquals(certCN, cert.getSubjectDN().getItem("GIVENNAME", 0));
        assertEquals(NAME, cert.getSubjectDN().getItem("CN", 0));
        Device device = cert.getContainer().getDevice();
        // Logging out and back in with the new password shows that the password set on the screen
        // is the one that opens the device.
        device.logout();
        device.login("abc_1234");
    }

    @Test
    public void aSecondPersonRegisteringInTheSameProcessSetsTheirOwnFirstPassword() throws Exception {
        registerAndSetTheFirstPassword(NAME, SOCIALNO, PHONE, "abc_1234");
        // A second registration in the same process and with the same manager, under a different
        // password.
        String certCN = registerAndSetTheFirstPassword("王强", "13010419790909003X", "13900000013", "wq_first1");

        ProviderManager pm = Behind.providerManager(app);
        // Every device must open with its own password: the certificate with the second certCN
        // takes wq_first1 and the others abc_1234, so a password set on the wrong device shows up
        // here.
        for (int i = 0; i < pm.getSignCertCount(); i++) {
            Cert cert = pm.getSignCert(i);
            Device device = cert.getContainer().getDevice();
            device.logout();
            device.login(certCN.equals(cert.getSubjectDN().getItem("GIVENNAME", 0)) ? "wq_first1" : "abc_1234");
        }
    }

    /** Registers from RegisterActivity, sets the first password on the screen that follows; returns the certCN. */
    private String registerAndSetTheFirstPassword(String name, String socialno, String phone, String password)
            throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The test's manager is placed into the activity's field by name, as in the login tests,
        // so the certificate enrolled here can be listed afterwards.
        Behind.set(register, "mProviderManager", Behind.providerManager(app));

        type(register, R.id.et_username, name);
        type(register, R.id.tv_sbcardnum, socialno);
        type(register, R.id.et_sbphonenum, phone);
        // The SMS code is fetched through the get-code button for this phone and typed into the
        // code field.
        type(register, R.id.et_phoneyzm, Behind.smsCode(register, R.id.btn_getverify_code, phone));
        register.findViewById(R.id.btnRegConfirm).performClick();

        // Registration ends by starting InputPasswordActivity, and the next screen is built from
        // that very intent, extras included.
        Intent next = awaitStarted(register, InputPasswordActivity.class);
        InputPasswordActivity input = Robolectric.buildActivity(InputPasswordActivity.class, next).setup().get();
        type(input, R.id.et_login_pwd, password);
        type(input, R.id.et_confirm_login_pwd, password);
        input.findViewById(R.id.btn_confirm_login).performClick();
        // Setting the password starts Login. certCN in config then names the newly registered
        // certificate.
        awaitStarted(input, Login.class);
        assertEquals("设置密码成功，请牢记您的新密码！", ShadowToast.getTextOfLatestToast());
        return ConfigUtil.getString(app, "config", "certCN");
    }

    @Test
    public void refusesAWrongCodeANameThatDoesNotMatchAndUnequalPasswords() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // This name does not match the social security number, so once the code is right the name
        // check fails.
        type(register, R.id.et_username, "李秀");
        type(register, R.id.tv_sbcardnum, "130103195806220026");
        type(register, R.id.et_sbphonenum, "13900000012");
        String code = Behind.smsCode(register, R.id.btn_getverify_code, "13900000012");
        // Makes a wrong code of the same length by dropping the first digit and appending 9, or 0
        // when the first digit was 9. For example 123456 becomes 234569, and the result can never
        // equal the original.
        type(register, R.id.et_phoneyzm, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        register.findViewById(R.id.btnRegConfirm).performClick();
        // The code error is reported first. Only after the right code is typed does the name
        // mismatch appear, and nothing is started.
        Behind.awaitErrorTip(register, "验证码错误");

        type(register, R.id.et_phoneyzm, code);
        register.findViewById(R.id.btnRegConfirm).performClick();
        Behind.awaitErrorTip(register, "姓名与社会保障号不符");
        assertNull(shadowOf(register).getNextStartedActivity());

        InputPasswordActivity input = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        type(input, R.id.et_login_pwd, "abcd1");
        type(input, R.id.et_confirm_login_pwd, "abcd2");
        input.findViewById(R.id.btn_confirm_login).performClick();
        // Unequal passwords are refused at once with a toast, before any device work.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());
        // no certificate is signed in to take the password: the failure is shown and the screen stays
        type(input, R.id.et_confirm_login_pwd, "abcd1");
        input.findViewById(R.id.btn_confirm_login).performClick();
        assertNull(shadowOf(input).getNextStartedActivity());
        assertFalse(input.isFinishing());
    }

    @Test
    public void scansTheCardAndUploadsItsPicture() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The recognise button starts the scan activity, which is then built from that same
        // intent.
        register.findViewById(R.id.bt_shibie).performClick();
        Intent scanIntent = awaitStarted(register, TRCardScanImpl.class);
        TRCardScanImpl scan = Robolectric.buildActivity(TRCardScanImpl.class, scanIntent).setup().get();

        // the camera delivers its picture
        Bitmap card = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        // A filled 640x400 bitmap compressed to JPEG at quality 90 goes to the JPEG callback as
        // the captured data, with no camera passed.
        card.eraseColor(Color.rgb(40, 90, 160));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        scan.myJpegCallback.onPictureTaken(jpeg.toByteArray(), null);
        // The scan must finish itself with RESULT_GET_CARD_OK, and picPath must point to a
        // non-empty file.
        await("the scan to finish", scan::isFinishing);
        assertEquals(TRCardScanImpl.RESULT_GET_CARD_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertTrue(new File(result.getStringExtra("picPath")).length() > 0);

        // Returning the scan result to RegisterActivity starts the upload, and the wait ends when
        // the server's log records the picture.
        shadowOf(register).receiveResult(scanIntent, shadowOf(scan).getResultCode(), result);
        await("the picture at the server", () -> StubServer.log().toString().contains("picture 证件OCR图"));
    }

    @Test
    public void aTouchAfterTheCaptureDoesNotFocusTheStoppedCamera() throws Exception {
        TRECAPIImpl engine = new TRECAPIImpl();
        // The engine is started and given the TIDCARD2 type before the scan activity is built,
        // with the engine passed as an extra.
        engine.TR_StartUP(app, "");
        TRCardScanImpl.SetEngineType(TengineID.TIDCARD2);
        Intent scanIntent = new Intent(app, TRCardScanImpl.class).putExtra("engine", engine);
        TRCardScanImpl scan = Robolectric.buildActivity(TRCardScanImpl.class, scanIntent).setup().get();
        Camera camera = Behind.get(scan, "myCamera");
        // Autofocus is cancelled, then a 100-byte capture arrives with the camera. The touch after
        // it must not ask the camera to focus.
        camera.cancelAutoFocus();
        scan.myJpegCallback.onPictureTaken(new byte[100], camera);
        scan.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }
}

package com.velvato.login.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.FileType;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.velvato.App;
import com.velvato.R;
import com.velvato.service.ServerManager;
import com.velvato.service.request.BindCertCNRequest;
import com.velvato.service.request.LoginRequest;
import com.velvato.stubserver.StubServer;
import com.velvato.util.CertManager;
import com.velvato.wk.activity.NewSM2Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * For the tests of the jobs behind the licence check: a ProviderManager set up the way
 * App.getProviderManager() sets it up (no setLicense), put into the field the licensed step
 * would have filled; and waiting for the app's worker threads and main looper.
 */
public final class Behind {

    private Behind() {
    }

    /**
     * Storage as on a phone (external storage mounted), and the process-wide crypto manager
     * released, so that it finds this test's storage, not an earlier test's.
     */
    public static void phone(App app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProviderManager.Factory.getInstance(app).finalize();
    }

    /** The manager App.getProviderManager() sets up: providers of assets/crypto.xml, initialize, reset, no licence. */
    public static ProviderManager providerManager(App app) throws Exception {
        Method m = App.class.getDeclaredMethod("getProviderManager");
        m.setAccessible(true);
        return (ProviderManager) m.invoke(app);
    }

    /** A CertManager as its constructor leaves it after the licence call (which refuses every licence). */
    public static CertManager certManager(App app) throws Exception {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        CertManager manager = (CertManager) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, CertManager.class);
        set(manager, "mContext", app);
        set(manager, "mApplication", app);
        set(manager, "enroll", new OnlineEnroll(app, app.getProperty("online_url")));
        set(manager, "mProviderManager", providerManager(app));
        return manager;
    }

    /** A certificate enrolled at the CA into a new file device named after the person (password 123456). */
    public static Cert enrol(App app, String name, String socialno) throws Exception {
        OnlineEnroll enroll = new OnlineEnroll(app, app.getProperty("online_url"));
        RequestForm form = new RequestForm();
        form.SetStringItem("ProjectID", app.getProperty("project_id"));
        form.SetStringItem("UserName", name);
        form.SetStringItem("IdentityCard", socialno);
        String acceptNo = enroll.requestNew(form);
        Device device = providerManager(app).createFileDevice(name, FileType.BKS,
                ProviderManager.FileDevicePosition.SDCard);
        device.format("123456", name);
        device.login("123456");
        enroll.doNew(acceptNo, device, "", name, false);
        device.logout();
        return device.getCert(0);
    }

    /** enrol, then the certificate bound to the person at the server, as registration leaves it. */
    public static Cert enrolAndBind(App app, String name, String socialno, String phone) throws Exception {
        Cert cert = enrol(app, name, socialno);
        BindCertCNRequest bind = new BindCertCNRequest();
        bind.setSocialno(socialno);
        bind.setName(name);
        bind.setScertcn(cert.getSubjectDN().getItem("GIVENNAME", 0));
        bind.setPhonenum(phone);
        if (!ServerManager.getManager(app).BindCertCN(bind)) {
            throw new AssertionError("not bound");
        }
        return cert;
    }

    /** The person id the server's login.action answers for the certificate (it refuses one bound to nobody). */
    public static String personAtServer(App app, String certCN) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setCert(certCN);
        request.setChannel(3);
        return ServerManager.getManager(app).login(request).getPersonid();
    }

    /** Starts the SM2 upgrade screen; the licensed manager it asks for in onCreate is replaced before any answer arrives. */
    public static NewSM2Activity upgrade(App app, Intent intent) throws Exception {
        ActivityController<NewSM2Activity> controller = Robolectric.buildActivity(NewSM2Activity.class, intent).create();
        set(controller.get(), "mProviderManager", providerManager(app));
        return controller.start().resume().get();
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) throws Exception {
        return (T) field(target.getClass(), name).get(target);
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Runs the main looper until done is true (the server and the CA answer on other threads). */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen and returns its intent. */
    public static Intent awaitStarted(final Activity activity, Class<? extends Activity> next) throws Exception {
        await(next.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!next.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + next.getName());
        }
        return intent;
    }

    /** Waits for the error tip of BaseActivity.showErrorTip to show the message. */
    public static void awaitErrorTip(final Activity activity, final String message) throws Exception {
        try {
            await("error tip", () -> message.equals(errorTip(activity)));
        } catch (AssertionError e) {
            throw new AssertionError("error tip: expected " + message + ", shown " + errorTip(activity));
        }
    }

    private static String errorTip(Activity activity) {
        TextView tip = (TextView) activity.findViewById(R.id.tv_error_message);
        return tip == null ? null : tip.getText().toString();
    }

    /** Taps the button that asks for an SMS code and returns the code the server then sends to the phone. */
    public static String smsCode(Activity activity, int button, String phone) throws Exception {
        final int sent = sent(phone);
        activity.findViewById(button).performClick();
        await("SMS code", () -> sent(phone) > sent);
        return StubServer.lastSmsCode(phone);
    }

    private static int sent(String phone) {
        int n = 0;
        for (String line : StubServer.log()) {
            if (line.startsWith("SMS to " + phone + ":")) {
                n++;
            }
        }
        return n;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}

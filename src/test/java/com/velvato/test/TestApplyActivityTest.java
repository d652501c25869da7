package com.velvato.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.hebca.crypto.Cert;
import com.velvato.App;
import com.velvato.R;
import com.velvato.login.activities.Behind;
import com.velvato.stubserver.StubServer;
import com.velvato.util.ConfigUtil;
import com.velvato.tab.SignedIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;

/** The test enrolment screen (nothing starts it) enrols a certificate into a new file device when started. */
@RunWith(RobolectricTestRunner.class)
public class TestApplyActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SignedIn.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void enrolsACertificateIntoANewDevice() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Behind.phone(app);
        TestApplyActivity apply = Robolectric.buildActivity(TestApplyActivity.class).setup().get();
        Behind.set(apply, "mProviderManager", Behind.providerManager(app));
        ((EditText) apply.findViewById(R.id.et_name)).setText("王强");
        ((EditText) apply.findViewById(R.id.et_card)).setText("13010419790909003X");
        apply.findViewById(R.id.btn_apply).performClick();

        Behind.await("the certificate", () -> Behind.get(apply, "certCN") != null);
        Cert cert = Behind.providerManager(app).getSignCert(0);
        assertEquals(Behind.get(apply, "certCN"), cert.getSubjectDN().getItem("GIVENNAME", 0));
        assertEquals("王强", cert.getSubjectDN().getItem("CN", 0));
        assertNotNull(ConfigUtil.getString(app, "config", "acceptNo"));
    }
}

/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a password-protected file device. <root>/<name>.keystore is a BKS key store (relocated
 * BouncyCastle) under the user password, holding the keys with their certificates and the SO
 * (administrator) password; the certificates can be read without the password. The directory
 * <root>/<name>/ holds the data items as <item>.dat, among them the device's own soConfig.dat:
 * label, failed logins and the user password kept under the SO password (for initPassword).
 */
package com.hebca.crypto;

import com.hebca.crypto.exception.CertException;
import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.exception.DataException;
import com.hebca.crypto.exception.DeviceException;
import com.hebca.crypto.exception.LoginException;
import com.hebca.crypto.exception.PasswordException;
import com.hebca.crypto.exception.SetPasswordException;
import com.hebca.crypto.util.Jca;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.crypto.spec.SecretKeySpec;

import org2.bouncycastle.util.encoders.Base64;

public class Device {

    static final String SUFFIX = ".keystore";
    /** Failed logins after which the device is locked until initPassword. */
    private static final int MAX_TRIES = 5;
    private static final String LOCKED = "设备已锁定!";
    private static final String ITEM_SUFFIX = ".dat";
    private static final String SO_ITEM = "soConfig";
    private static final String SO_ALIAS = "so";
    private static final String USER_ALIAS = "user";

    private final String name;
    private final File store;
    private final File dir;
    /** The opened key store and its password while logged in. */
    private KeyStore keyStore;
    private String password;

    Device(File root, String name) {
        this.name = name;
        this.store = new File(root, name + SUFFIX);
        this.dir = new File(root, name);
    }

    public String getName() throws DeviceException {
        return name;
    }

    public Info getDeviceInfo() throws DeviceException {
        return new Info(soConfig().getProperty("label", name));
    }

    /** Wipes the device: no keys, no data items; password is both the user and the SO password. */
    public void format(String password, String label) throws DeviceException {
        logout();
        File[] items = dir.listFiles();
        if (items != null) {
            for (File item : items) {
                item.delete();
            }
        } else if (!dir.mkdirs()) {
            throw new DeviceException("设备创建失败: " + name);
        }
        KeyStore ks = load(null, null);
        putSecret(ks, SO_ALIAS, password, password);
        write(ks, password);
        Properties so = new Properties();
        so.setProperty("label", label);
        so.setProperty(USER_ALIAS, soStore(password, password));
        saveSoConfig(so);
    }

    public void login(String password) throws LoginException {
        try {
            keyStore = open(password);
            this.password = password;
        } catch (LoginException e) {
            throw e;
        } catch (CryptoException e) {
            throw new LoginException(e.getMessage(), e);
        }
    }

    public void logout() {
        keyStore = null;
        password = null;
    }

    public boolean isLogined() {
        return keyStore != null;
    }

    /** Changes the user password; the device need not be logged in, the old password is checked here. */
    public void setPassword(String oldPassword, String newPassword) throws SetPasswordException {
        try {
            KeyStore ks = open(oldPassword);
            String soPassword = secret(ks, SO_ALIAS, oldPassword);
            changePassword(ks, oldPassword, newPassword, soPassword);
        } catch (SetPasswordException e) {
            throw e;
        } catch (CryptoException e) {
            throw new SetPasswordException(e.getMessage(), e);
        }
    }

    /** Unlocks the device with the SO password and gives it a new user password. */
    public void initPassword(String soPassword, String newPassword) throws CryptoException {
        String kept = soConfig().getProperty(USER_ALIAS);
        if (kept == null) {
            throw new DeviceException("设备没有管理员密码");
        }
        String userPassword;
        try {
            userPassword = secret(load(new ByteArrayInputStream(Base64.decode(kept)), soPassword),
                    USER_ALIAS, soPassword);
        } catch (DeviceException e) {
            throw new PasswordException("管理员密码错误");
        }
        changePassword(read(userPassword), userPassword, newPassword, soPassword);
    }

    public Cert getCert(int index) throws CryptoException {
        return pick(certs(), index);
    }

    public Cert getSignCert(int index) throws CryptoException {
        List<Cert> sign = new ArrayList<Cert>();
        for (Cert cert : certs()) {
            if (cert.isSignCert()) {
                sign.add(cert);
            }
        }
        return pick(sign, index);
    }

    /** The names of the data items, with their extension (e.g. "soConfig.dat"). */
    public String[] enumData() throws DeviceException {
        List<String> names = new ArrayList<String>();
        String[] files = dir.list();
        if (files != null) {
            for (String file : files) {
                if (file.endsWith(ITEM_SUFFIX)) {
                    names.add(file);
                }
            }
        }
        Collections.sort(names);
        return names.toArray(new String[names.size()]);
    }

    public byte[] readData(String item) throws DataException {
        File file = new File(dir, item + ITEM_SUFFIX);
        if (!file.isFile()) {
            throw new DataException("数据不存在: " + item);
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DataException("数据读取失败: " + item, e);
        }
    }

    public void writeData(String item, byte[] data, boolean append) throws DataException {
        try {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(new File(dir, item + ITEM_SUFFIX), append);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new DataException("数据写入失败: " + item, e);
        }
    }

    public void deleteData(String item) throws DataException {
        if (!new File(dir, item + ITEM_SUFFIX).delete()) {
            throw new DataException("数据删除失败: " + item);
        }
    }

    /** A new SM2 key pair, kept by the device once installCert stores it with its certificate. */
    public KeyPair generateKeyPair() throws CryptoException {
        requireLogin();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", Jca.provider());
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new DeviceException("密钥生成失败", e);
        }
    }

    /** Stores key with its certificate chain under alias (a new one when null). */
    public void installCert(String alias, PrivateKey key, Certificate[] chain) throws CryptoException {
        requireLogin();
        try {
            if (alias == null) {
                long id = System.currentTimeMillis();
                while (keyStore.containsAlias("cert" + id)) {
                    id++;
                }
                alias = "cert" + id;
            }
            keyStore.setKeyEntry(alias, key, password.toCharArray(), chain);
        } catch (Exception e) {
            throw new DeviceException("证书安装失败", e);
        }
        write(keyStore, password);
    }

    public PrivateKey getPrivateKey(String alias) throws LoginException {
        requireLogin();
        try {
            return (PrivateKey) keyStore.getKey(alias, password.toCharArray());
        } catch (Exception e) {
            throw new LoginException("私钥读取失败", e);
        }
    }

    /** The certificates on the device, one per key; readable without logging in. */
    List<Cert> certs() throws DeviceException {
        KeyStore ks = read(null);
        List<Cert> certs = new ArrayList<Cert>();
        try {
            List<String> aliases = Collections.list(ks.aliases());
            Collections.sort(aliases);
            for (String alias : aliases) {
                Certificate[] chain = ks.getCertificateChain(alias);
                if (chain != null && chain.length > 0) {
                    certs.add(new Cert(this, alias, (X509Certificate) chain[0]));
                }
            }
        } catch (Exception e) {
            throw new DeviceException("设备打开错误: " + name, e);
        }
        return certs;
    }

    /** Formats the device with password and takes over the keys of a PKCS#12 file under it. */
    void importPkcs12(byte[] pkcs12, String password, String label) throws CryptoException {
        format(password, label);
        KeyStore ks = read(password);
        try {
            KeyStore source = KeyStore.getInstance("PKCS12", Jca.provider());
            source.load(new ByteArrayInputStream(pkcs12), password.toCharArray());
            for (String alias : Collections.list(source.aliases())) {
                if (source.isKeyEntry(alias)) {
                    ks.setKeyEntry(alias, source.getKey(alias, password.toCharArray()), password.toCharArray(),
                            source.getCertificateChain(alias));
                }
            }
        } catch (Exception e) {
            throw new DeviceException("证书文件导入失败", e);
        }
        write(ks, password);
    }

    private void requireLogin() throws LoginException {
        if (keyStore == null) {
            throw new LoginException("设备未登录");
        }
    }

    private static Cert pick(List<Cert> certs, int index) throws CertException {
        if (index < 0 || index >= certs.size()) {
            throw new CertException("证书不存在");
        }
        return certs.get(index);
    }

    /** The key store opened with password; wrong passwords count towards the lock. */
    private KeyStore open(String password) throws CryptoException {
        read(null);
        Properties so = soConfig();
        int failures = Integer.parseInt(so.getProperty("failures", "0"));
        if (failures >= MAX_TRIES) {
            throw new PasswordException(LOCKED);
        }
        KeyStore ks;
        try {
            ks = read(password);
        } catch (DeviceException e) {
            failures++;
            so.setProperty("failures", String.valueOf(failures));
            saveSoConfig(so);
            throw new PasswordException(failures >= MAX_TRIES ? LOCKED
                    : "密码错误，还可以尝试" + (MAX_TRIES - failures) + "次");
        }
        if (failures > 0) {
            so.setProperty("failures", "0");
            saveSoConfig(so);
        }
        return ks;
    }

    private void changePassword(KeyStore ks, String oldPassword, String newPassword, String soPassword)
            throws CryptoException {
        try {
            for (String alias : Collections.list(ks.aliases())) {
                if (ks.isKeyEntry(alias)) {
                    ks.setKeyEntry(alias, ks.getKey(alias, oldPassword.toCharArray()), newPassword.toCharArray(),
                            ks.getCertificateChain(alias));
                }
            }
        } catch (Exception e) {
            throw new DeviceException("设备写入失败: " + name, e);
        }
        write(ks, newPassword);
        Properties so = soConfig();
        so.setProperty(USER_ALIAS, soStore(newPassword, soPassword));
        so.setProperty("failures", "0");
        saveSoConfig(so);
        if (keyStore != null) {
            keyStore = ks;
            password = newPassword;
        }
    }

    private KeyStore read(String password) throws DeviceException {
        try {
            return load(new FileInputStream(store), password);
        } catch (IOException e) {
            throw new DeviceException("设备打开错误: " + name, e);
        }
    }

    private KeyStore load(InputStream in, String password) throws DeviceException {
        try {
            KeyStore ks = KeyStore.getInstance("BKS", Jca.provider());
            ks.load(in, password == null ? null : password.toCharArray());
            return ks;
        } catch (Exception e) {
            throw new DeviceException("设备打开错误: " + name, e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
                // nothing was written
            }
        }
    }

    private void write(KeyStore ks, String password) throws DeviceException {
        try {
            OutputStream out = new FileOutputStream(store);
            try {
                ks.store(out, password.toCharArray());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new DeviceException("设备写入失败: " + name, e);
        }
    }

    private static String secret(KeyStore ks, String alias, String password) throws DeviceException {
        try {
            return new String(ks.getKey(alias, password.toCharArray()).getEncoded(), "UTF-8");
        } catch (Exception e) {
            throw new DeviceException("设备数据错误", e);
        }
    }

    private static void putSecret(KeyStore ks, String alias, String value, String password)
            throws DeviceException {
        try {
            ks.setKeyEntry(alias, new SecretKeySpec(value.getBytes("UTF-8"), "RAW"), password.toCharArray(), null);
        } catch (Exception e) {
            throw new DeviceException("设备写入失败", e);
        }
    }

    /** The user password in a small BKS store under the SO password, as Base64. */
    private String soStore(String userPassword, String soPassword) throws DeviceException {
        KeyStore ks = load(null, null);
        putSecret(ks, USER_ALIAS, userPassword, soPassword);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ks.store(out, soPassword.toCharArray());
        } catch (Exception e) {
            throw new DeviceException("设备写入失败", e);
        }
        return Base64.toBase64String(out.toByteArray());
    }

    private Properties soConfig() throws DeviceException {
        Properties so = new Properties();
        if (new File(dir, SO_ITEM + ITEM_SUFFIX).isFile()) {
            try {
                so.load(new ByteArrayInputStream(readData(SO_ITEM)));
            } catch (Exception e) {
                throw new DeviceException("设备打开错误: " + name, e);
            }
        }
        return so;
    }

    private void saveSoConfig(Properties so) throws DeviceException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            so.store(out, null);
            writeData(SO_ITEM, out.toByteArray(), false);
        } catch (Exception e) {
            throw new DeviceException("设备写入失败: " + name, e);
        }
    }

    /** What the device tells about itself. */
    public static class Info {

        private final String label;

        Info(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}

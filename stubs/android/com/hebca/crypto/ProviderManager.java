/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the process-wide manager of the configured providers, their devices and the certificates on
 * them. The licence check cannot be passed: this stand-in holds no key to verify a licence with.
 */
package com.hebca.crypto;

import android.content.Context;

import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.exception.DeviceException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderManager {

    public enum FileDevicePosition {
        SDCard, Memory
    }

    public static class Factory {

        private static ProviderManager instance;

        public static synchronized ProviderManager getInstance(Context context) {
            if (instance == null) {
                instance = new ProviderManager();
            }
            instance.setContext(context);
            return instance;
        }
    }

    private final List<Provider> providers = new ArrayList<Provider>();
    /** Every device seen, by file: the same device object keeps its login across reset(). */
    private final Map<String, Device> known = new HashMap<String, Device>();
    private List<Device> devices;
    private boolean inited;
    private Context context;

    private ProviderManager() {
    }

    /** A provider equal to one already added (same directories) is not added again. */
    public synchronized void addProvider(Provider provider) throws CryptoException {
        if (!providers.contains(provider)) {
            providers.add(provider);
            devices = null;
        }
    }

    public void addProviders(List<Provider> list) throws CryptoException {
        for (Provider provider : list) {
            addProvider(provider);
        }
    }

    public synchronized void initialize() throws CryptoException {
        inited = true;
        reset();
    }

    public boolean isInited() {
        return inited;
    }

    public void setLicense(String license) throws CryptoException {
        throw new CryptoException("授权验证失败", "SDK授权无效，无法使用证书功能");
    }

    /** Looks for devices again (a device created since is found afterwards). */
    public synchronized void reset() throws CryptoException {
        scan();
    }

    private void scan() {
        List<Device> found = new ArrayList<Device>();
        for (Provider provider : providers) {
            for (File root : provider.roots()) {
                String[] names = root.list();
                if (names == null) {
                    continue;
                }
                Arrays.sort(names);
                for (String name : names) {
                    if (name.endsWith(Device.SUFFIX) && new File(root, name).isFile()) {
                        Device device = device(root, name.substring(0, name.length() - Device.SUFFIX.length()));
                        if (!found.contains(device)) {
                            found.add(device);
                        }
                    }
                }
            }
        }
        devices = found;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getSignCertCount() throws DeviceException {
        return certs(true).size();
    }

    public Cert getSignCert(int index) throws CryptoException {
        return certs(true).get(index);
    }

    public int getEncryptCertCount() throws CryptoException {
        return certs(false).size();
    }

    public List<Cert> getCerts() throws CryptoException {
        List<Cert> certs = new ArrayList<Cert>();
        for (Device device : devices()) {
            certs.addAll(device.certs());
        }
        return certs;
    }

    /** A device named name at position; format() gives it its password and label. */
    public synchronized Device createFileDevice(String name, FileType type, FileDevicePosition position)
            throws CryptoException {
        if (providers.isEmpty()) {
            throw new DeviceException("没有可用的设备提供者");
        }
        File root = providers.get(0).root(position);
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new DeviceException("设备创建失败: " + root);
        }
        return device(root, name);
    }

    /** A device named name holding the keys and certificates of a PKCS#12 file, under its password. */
    public Device createFileDeviceWithPKCS12(String name, FileType type, byte[] pkcs12, String password,
            FileDevicePosition position) throws CryptoException {
        Device device = createFileDevice(name, type, position);
        device.importPkcs12(pkcs12, password, name);
        return device;
    }

    /**
     * The device the selector picks among all devices; with force false a single device is taken
     * without asking.
     */
    public Device selectDevice(boolean force, DeviceSelect select) throws CryptoException {
        List<Device> list = devices();
        if (list.isEmpty()) {
            throw new DeviceException("未找到证书设备");
        }
        if (!force && list.size() == 1) {
            return list.get(0);
        }
        select.setContext(context);
        return list.get(select.select(list));
    }

    /** Releases providers and devices; the manager must be configured and initialized again. */
    @Override
    public synchronized void finalize() {
        providers.clear();
        known.clear();
        devices = null;
        inited = false;
    }

    private synchronized List<Device> devices() throws DeviceException {
        if (devices == null) {
            scan();
        }
        return devices;
    }

    private List<Cert> certs(boolean sign) throws DeviceException {
        List<Cert> certs = new ArrayList<Cert>();
        for (Device device : devices()) {
            for (Cert cert : device.certs()) {
                if (cert.isSignCert() == sign) {
                    certs.add(cert);
                }
            }
        }
        return certs;
    }

    private Device device(File root, String name) {
        String key;
        try {
            key = new File(root, name).getCanonicalPath();
        } catch (IOException e) {
            key = new File(root, name).getAbsolutePath();
        }
        Device device = known.get(key);
        if (device == null) {
            device = new Device(root, name);
            known.put(key, device);
        }
        return device;
    }
}

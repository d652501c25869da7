/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * reads assets/crypto.xml, whose <provider folder="..."/> elements each configure a provider of
 * file devices.
 */
package com.hebca.crypto.config;

import android.content.Context;

import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.imp.file.ProviderConfigFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CryptoConfigFactory {

    private static CryptoConfigFactory instance;

    public static synchronized CryptoConfigFactory getInstance(Context context) {
        if (instance == null) {
            instance = new CryptoConfigFactory();
        }
        return instance;
    }

    public CryptoConfig create(Context context, InputStream xml) throws CryptoException {
        List<ProviderConfigFile> configs = new ArrayList<ProviderConfigFile>();
        try {
            NodeList providers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                    .getElementsByTagName("provider");
            for (int i = 0; i < providers.getLength(); i++) {
                configs.add(new ProviderConfigFile(((Element) providers.item(i)).getAttribute("folder")));
            }
        } catch (Exception e) {
            throw new CryptoException("加密配置读取失败", e);
        }
        return new CryptoConfig(context, configs);
    }
}

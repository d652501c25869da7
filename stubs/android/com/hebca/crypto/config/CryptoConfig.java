/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the providers configured in assets/crypto.xml.
 */
package com.hebca.crypto.config;

import android.content.Context;

import com.hebca.crypto.Provider;
import com.hebca.crypto.imp.file.ProviderConfigFile;

import java.util.ArrayList;
import java.util.List;

public class CryptoConfig {

    private final Context context;
    private final List<ProviderConfigFile> configs;

    CryptoConfig(Context context, List<ProviderConfigFile> configs) {
        this.context = context;
        this.configs = configs;
    }

    public List<ProviderConfigFile> getProviderConfigs() {
        return configs;
    }

    public List<Provider> createProviders() {
        List<Provider> providers = new ArrayList<Provider>();
        for (ProviderConfigFile config : configs) {
            providers.add(new Provider(context, config));
        }
        return providers;
    }
}

// Stand-in for the Weex engine (not served by any registry): static registry of modules and components; no JS engine runs.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> COMPONENTS = new HashMap<>();
    private static volatile InitConfig sConfig;

    public static void initialize(Application application, InitConfig config) {
        // No JS framework starts here, unlike the Weex engine's initialize.
        WXEnvironment.setApplication(application);
        sConfig = config;
    }

    public static synchronized void registerModule(String name, Class<? extends WXModule> clazz) throws WXException {
        if (name == null || name.isEmpty() || clazz == null) {
            throw new WXException("invalid module registration: " + name);
        }
        MODULES.put(name, clazz);
    }

    public static synchronized void registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (type == null || type.isEmpty() || clazz == null) {
            throw new WXException("invalid component registration: " + type);
        }
        COMPONENTS.put(type, clazz);
    }

    public static synchronized Map<String, Class<? extends WXModule>> getModules() {
        return Collections.unmodifiableMap(new HashMap<>(MODULES));
    }

    public static synchronized Map<String, Class<? extends WXComponent>> getComponents() {
        return Collections.unmodifiableMap(new HashMap<>(COMPONENTS));
    }

    public static void reload() {
        // Only logs reload under the weex tag, which tests read; the Weex engine reloads its JS
        // framework instead.
        WXLogUtils.d("weex", "reload");
    }

    public static IWXHttpAdapter getIWXHttpAdapter() {
        InitConfig config = sConfig;
        return config == null ? null : config.getHttpAdapter();
    }
}

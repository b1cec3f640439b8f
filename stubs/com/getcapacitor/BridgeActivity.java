// Stand-in for Capacitor's BridgeActivity: callPluginMethod takes the calls of the web app.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    Runnable permissionCallback;

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            for (Class<? extends Plugin> pluginClass : pluginClasses) {
                Plugin plugin = pluginClass.getConstructor().newInstance();
                plugin.activity = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            }
        } catch (Exception error) {
            throw new RuntimeException(error);
        }
    }

    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        invoke(plugins.get(pluginName), methodName, call);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionCallback.run();
    }

    /**
     * Runs the plugin method at once on the calling thread in this stub, unlike Capacitor, which
     * queues plugin calls on a background thread.
     */
    static void invoke(Plugin plugin, String methodName, PluginCall call) {
        try {
            plugin.getClass().getMethod(methodName, PluginCall.class).invoke(plugin, call);
        } catch (Exception error) {
            throw new RuntimeException(error);
        }
    }
}

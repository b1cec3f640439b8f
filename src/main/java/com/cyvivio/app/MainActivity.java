/*
 * Exposes a Capacitor plugin that lets the web layer check and request the runtime permissions
 * Bluetooth needs, and open this app's system settings page. Which permissions count depends on
 * the Android version: on S (API 31) and later, Bluetooth connect and scan must both be granted,
 * and before that fine location alone. A request goes through Capacitor's permission flow and ends
 * in requestCallback, which reports the same granted and deniedForever pair that check returns.
 * The activity registers the plugin before the bridge is created.
 */
package com.cyvivio.app;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate because the bridge set up there only includes
        // plugins registered beforehand.
        registerPlugin(BluetoothPermissionPlugin.class);
        super.onCreate(savedInstanceState);
    }

    /**
     * These aliases are the keys that getPermissionState and requestPermissionForAliases use
     * below, so renaming one means changing those strings too.
     */
    @CapacitorPlugin(
        name = "BluetoothPermission",
        permissions = {
            @Permission(alias = "connect", strings = {Manifest.permission.BLUETOOTH_CONNECT}),
            @Permission(alias = "scan", strings = {Manifest.permission.BLUETOOTH_SCAN}),
            @Permission(alias = "location", strings = {Manifest.permission.ACCESS_FINE_LOCATION})
        }
    )
    public static class BluetoothPermissionPlugin extends Plugin {
        @PluginMethod
        public void check(PluginCall call) {
            JSObject ret = new JSObject();
            ret.put("granted", isBluetoothPermissionGranted());
            ret.put("deniedForever", isDeniedForever());
            call.resolve(ret);
        }

        @PluginMethod
        public void request(PluginCall call) {
            // When permission is already granted, the call resolves at once with no system prompt,
            // giving the result check would give.
            if (isBluetoothPermissionGranted()) {
                JSObject ret = new JSObject();
                ret.put("granted", true);
                ret.put("deniedForever", false);
                call.resolve(ret);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The last argument names the @PermissionCallback method as a string, so it must
                // match requestCallback exactly; the call is resolved there once the user answers.
                requestPermissionForAliases(new String[] { "connect", "scan" }, call, "requestCallback");
            } else {
                requestPermissionForAliases(new String[] { "location" }, call, "requestCallback");
            }
        }

        @PluginMethod
        public void openAppSettings(PluginCall call) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's package name makes the settings screen open
                // on this app's own details page.
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                // Resolves as soon as the screen is launched, without waiting for the user to come
                // back.
                call.resolve();
            } catch (Exception error) {
                // Any failure to start the settings screen rejects the call with the exception
                // attached.
                call.reject("Gagal membuka pengaturan aplikasi", error);
            }
        }

        @PermissionCallback
        public void requestCallback(PluginCall call) {
            JSObject ret = new JSObject();
            ret.put("granted", isBluetoothPermissionGranted());
            ret.put("deniedForever", isDeniedForever());
            call.resolve(ret);
        }

        private boolean isBluetoothPermissionGranted() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return getPermissionState("connect") == PermissionState.GRANTED
                    && getPermissionState("scan") == PermissionState.GRANTED;
            }

            return getPermissionState("location") == PermissionState.GRANTED;
        }

        // True only when access is not granted and every required alias is DENIED; on S and later,
        // connect DENIED with scan still PROMPT gives false.
        private boolean isDeniedForever() {
            if (isBluetoothPermissionGranted()) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return getPermissionState("connect") == PermissionState.DENIED
                    && getPermissionState("scan") == PermissionState.DENIED;
            }

            return getPermissionState("location") == PermissionState.DENIED;
        }
    }
}

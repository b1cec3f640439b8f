/*
 * Drives the BluetoothPermission plugin of MainActivity under Robolectric, calling its check,
 * request and openAppSettings methods by name and reading what each PluginCall was resolved or
 * rejected with. A request leaves the call unanswered until onRequestPermissionsResult runs the
 * stored callback, so request() grants through the shadow application first and only then delivers
 * the result. JUnit makes a new instance per test, so the field initializer gives each test a
 * freshly set-up activity. answer() packs the granted and deniedForever flags into one string such
 * as "true false".
 */
package com.cyvivio.app;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import com.getcapacitor.PluginCall;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private PluginCall call(String method) {
        PluginCall call = new PluginCall();
        activity.callPluginMethod("BluetoothPermission", method, call);
        return call;
    }

    private String answer(PluginCall call) {
        return call.data.optBoolean("granted") + " " + call.data.optBoolean("deniedForever");
    }

    // The user grants these in Android's dialog.
    private String request(String... granted) {
        PluginCall call = call("request");
        assertNull(call.data);
        shadowOf(activity.getApplication()).grantPermissions(granted);
        // Zeros in the result array equal PERMISSION_GRANTED, but the expected answers come from
        // the grants made on the shadow application just before.
        activity.onRequestPermissionsResult(0, granted, new int[granted.length]);
        return answer(call);
    }

    private String[] asked() {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void startsAndChecksAFreshInstall() {
        assertEquals("false false", answer(call("check")));
    }

    @Test
    public void requestAsksForConnectAndScanOnlyUntilGranted() {
        assertEquals("true false", request(BLUETOOTH_CONNECT, BLUETOOTH_SCAN));
        String[] asked = asked();
        assertArrayEquals(new String[] {BLUETOOTH_CONNECT, BLUETOOTH_SCAN}, asked);
        assertEquals("true false", answer(call("request")));
        // The same array object means the second request opened no new permission dialog.
        assertSame(asked, asked());
    }

    @Test
    public void deniedForeverOnlyWhileNeitherMayBeAskedAgain() {
        // Nothing is granted after asking and no rationale is allowed, so denied forever is
        // expected; allowing a rationale for BLUETOOTH_SCAN alone must turn it back to false.
        assertEquals("false true", request());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(BLUETOOTH_SCAN, true);
        assertEquals("false false", answer(call("check")));
    }

    @Test
    public void beforeAndroid12RequestAsksForLocation() {
        // Setting SDK_INT to R (Android 11) sends the plugin down its pre-Android 12 path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        assertEquals("true false", request(ACCESS_FINE_LOCATION));
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, asked());
    }

    @Test
    public void openAppSettingsStartsTheAppsPageOrRejects() {
        assertEquals("{}", call("openAppSettings").data.toString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.cyvivio.app", intent.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so the next call is expected to reject with the plugin's message.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("Gagal membuka pengaturan aplikasi", call("openAppSettings").errorMessage);
    }
}

// Stand-in for Capacitor's Plugin: permissions by the aliases of @CapacitorPlugin; the activity's
// preferences keep which ones were asked for.
package com.getcapacitor;

import android.content.Context;
import android.content.pm.PackageManager;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.util.Arrays;

public class Plugin {
    BridgeActivity activity;

    public Context getContext() {
        return activity;
    }

    public PermissionState getPermissionState(String alias) {
        for (String permission : permissions(alias)) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Where a rationale may be shown, this stub gives PROMPT, unlike Capacitor, which
                // has a separate PROMPT_WITH_RATIONALE state for that case.
                return activity.getPreferences(Context.MODE_PRIVATE).getBoolean(permission, false)
                    && !activity.shouldShowRequestPermissionRationale(permission)
                    ? PermissionState.DENIED : PermissionState.PROMPT;
            }
        }
        return PermissionState.GRANTED;
    }

    public void requestPermissionForAliases(String[] aliases, PluginCall call, String callbackName) {
        String[] permissions = permissions(aliases);
        var asked = activity.getPreferences(Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            asked.putBoolean(permission, true);
        }
        asked.apply();
        activity.permissionCallback = () -> BridgeActivity.invoke(this, callbackName, call);
        activity.requestPermissions(permissions, 0);
    }

    private String[] permissions(String... aliases) {
        return Arrays.stream(getClass().getAnnotation(CapacitorPlugin.class).permissions())
            .filter(permission -> Arrays.asList(aliases).contains(permission.alias()))
            .flatMap(permission -> Arrays.stream(permission.strings()))
            .toArray(String[]::new);
    }
}

/*
 * Asks for Android runtime permissions on behalf of one Activity. requestPermission reports
 * success at once when every permission is already held. Otherwise it remembers the requested set
 * and asks the system with request code 100. The Activity must pass its onRequestPermissionsResult
 * on to handleRequestPermissionsResult, which reports success or error for that remembered set.
 * destroy drops the Activity reference.
 */
package com.alvenix.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行时权限申请，结果由 Activity.onRequestPermissionsResult 交给 handleRequestPermissionsResult
 */
public class MPermissionHelper {
    private static final int REQUEST_CODE = 100;
    private Activity activity;
    private String[] permissions;

    public MPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(String... perms) {
        // Below API 23 permissions are granted at install time, so every check passes.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String perm : perms) {
                if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestPermission(PermissionCallBack callBack, String... perms) {
        if (hasPermission(perms)) {
            callBack.permissionRegisterSuccess(perms);
        } else {
            permissions = perms;
            activity.requestPermissions(perms, REQUEST_CODE);
        }
    }

    public void handleRequestPermissionsResult(int requestCode, PermissionCallBack callBack, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty result array, as when the request is cancelled, counts as denied; otherwise a
        // single denial makes granted false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callBack.permissionRegisterSuccess(permissions);
        } else {
            callBack.permissionRegisterError(permissions);
        }
    }

    public void destroy() {
        activity = null;
    }

    public interface PermissionCallBack {
        void permissionRegisterSuccess(String... permission);

        void permissionRegisterError(String... permission);
    }
}

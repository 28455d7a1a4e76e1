/*
 * Checks runtime permissions and, if any is missing, requests them for an Activity or a framework
 * Fragment. checkOrRequest returns true only when every permission is already granted. Otherwise
 * it starts the request and returns false, so the caller must handle the answer in its
 * permission-result callback, matched by requestCode.
 */
package com.dranetix.nexxhome.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Util file to handle permissions
 */
public class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean check(@NonNull Context context, String... permissions) {
        // Starts true, so an empty permission list counts as granted; the loop stops at the first
        // denial.
        boolean isGranted = true;
        for (String permission : permissions) {
            isGranted = (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED);
            if (!isGranted)
                break;
        }
        return isGranted;
    }

    public static boolean checkOrRequest(@NonNull Activity activity, int requestCode,
                                         String... permissions) {
        if (!check(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return false;
        }
        return true;
    }

    public static boolean checkOrRequest(@NonNull Fragment fragment, int requestCode,
                                         String... permissions) {
        // Grant state is read through the host activity, while the request goes through the
        // fragment so the result is delivered to the fragment.
        if (!check(fragment.getActivity(), permissions)) {
            fragment.requestPermissions(permissions, requestCode);
            return false;
        }
        return true;
    }

}

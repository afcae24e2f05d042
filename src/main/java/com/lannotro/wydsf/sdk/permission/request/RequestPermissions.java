/*
 * Requests runtime permissions for an activity, asking only for those not yet granted; returns
 * true when nothing needs asking, else false while the system dialog is shown under the given
 * request code.
 */
package com.lannotro.wydsf.sdk.permission.request;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class RequestPermissions implements IRequestPermissions{

    private static RequestPermissions requestPermissions;

    public static RequestPermissions getInstance(){
        if(requestPermissions == null){
            requestPermissions = new RequestPermissions();
        }
        return requestPermissions;
    }

    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Before API 23 permissions are granted at install time, so true is returned without
        // checking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        return requestNeedPermission(activity, permissions, requestCode);
    }

    /**
     * 简单申请：未全部授予时重新申请全部权限
     */
    private boolean requestAllPermission(Activity activity, String[] permissions, int requestCode){

        // Asks again for the whole array, granted ones included, when any is missing.
        if(CheckPermission.checkPermissionAllGranted(activity, permissions)){
            return true;
        }else{
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return false;
        }
    }

    /**
     * 动态权限申请，只申请未授予的权限
     */
    private boolean requestNeedPermission(Activity activity, String[] permissions, int requestCode){
        List<String> permissionList = CheckPermission.checkPermissionDenied(activity, permissions);
        if(permissionList.size() == 0){
            return true;
        }else{
            // Only the missing permissions go into the request, so the result callback reports
            // just those.
            String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
            return false;
        }
    }
}

/*
 * Static helpers that ask ContextCompat whether each permission in an array is granted: one
 * reports whether all are, the other returns the ones that are not.
 */
package com.lannotro.wydsf.sdk.permission.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {
    //判断是否拥有所有权限
    public static boolean checkPermissionAllGranted(Context context, String[] permissions){
        // Stops at the first permission not granted; an empty array returns true.
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    //返回未授予的权限
    public static List<String> checkPermissionDenied(Context context, String[] permissions){
        // Keeps the input order; an empty result means every permission is granted.
        List<String> denieList = new ArrayList<>();
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                denieList.add(permission);
            }
        }
        return denieList;
    }
}

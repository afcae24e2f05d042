/*
 * Robolectric tests of small SDK helpers: forwarding messages to the game callback, checking and
 * requesting runtime permissions, requesting storage access, and detecting an installed package.
 * Each test works through an activity from start() or the gameMessages list supplied by
 * AppTestBase, and checks results through Robolectric shadows.
 */
package com.lannotro.wydsf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Message;

import com.lannotro.wydsf.sdk.UserControl;
import com.lannotro.wydsf.sdk.manager.CallBackManager;
import com.lannotro.wydsf.sdk.onestore.SerializeOneStoreUtils;
import com.lannotro.wydsf.sdk.permission.request.CheckPermission;
import com.lannotro.wydsf.sdk.permission.request.RequestPermissions;
import com.lannotro.wydsf.sdk.util.CheckApkExist;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class SdkBasicsTest extends AppTestBase {

    @Test
    public void resultsReachTheGameOrAreDropped() {
        // Both entry points land in gameMessages in call order, with what and obj kept as given.
        CallBackManager.makeCallBack(200, "payload");
        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
        assertEquals(2, gameMessages.size());
        assertEquals(200, gameMessages.get(0).what);
        assertEquals("payload", gameMessages.get(0).obj);
        assertEquals(112, gameMessages.get(1).what);
        assertEquals("ACTION_LOGIN_FAILED", gameMessages.get(1).obj);
        // Once the callback is set to null, neither makeCallBack overload delivers anything, and
        // neither throws; the count stays 2.
        CallBackManager.getInstance().setCallback(null);
        CallBackManager.makeCallBack(200, "dropped");
        CallBackManager.makeCallBack(new Message());
        assertEquals(2, gameMessages.size());
    }

    @Test
    public void permissionsAskOnlyForWhatIsMissing() {
        Activity activity = start();
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Only CAMERA is granted, so RECORD_AUDIO is the one missing permission.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(CheckPermission.checkPermissionAllGranted(activity, perms));
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), CheckPermission.checkPermissionDenied(activity, perms));
        // requestPermissions returns false when something is missing, and asks only for the
        // missing permission under the given request code.
        assertFalse(RequestPermissions.getInstance().requestPermissions(activity, perms, 5));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(CheckPermission.checkPermissionAllGranted(activity, perms));
        // With everything granted it returns true and makes no new request, so the last request is
        // still the one with code 5.
        assertTrue(RequestPermissions.getInstance().requestPermissions(activity, perms, 6));
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void storageAccessIsAskedWhenNotGranted() {
        Activity activity = start();
        // Without a grant it returns false and asks for read and write storage together.
        assertFalse(SerializeOneStoreUtils.getInstance().isGrantExternalRW(activity));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting only WRITE_EXTERNAL_STORAGE is enough for true, so only the write permission is
        // checked.
        assertTrue(SerializeOneStoreUtils.getInstance().isGrantExternalRW(activity));
    }

    @Test
    public void facebookAppIsDetected() {
        Activity activity = start();
        // Reports false until a package with this exact name is installed in the shadow package
        // manager.
        assertFalse(CheckApkExist.checkFacebookExist(activity));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(CheckApkExist.checkFacebookExist(activity));
    }
}

/*
 * Tests SDK start-up: where the app id, key and channel come from, the forced update offered by
 * the server's settings, and the permission request with the device uuid it produces.
 * launchWithComment writes a JSON comment into the APK's zip end record so launchGame reads it,
 * then restores the file. With no comment, or with text that is not JSON, the manifest values
 * apply. The permission test calls ZenvoNoSDK.sdkInit directly with a recording listener and
 * answers CheckPermissionActivity's request by hand.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.selvozo.jwdmwapp.CommonSDK_Utils;
import com.zenvono.net.util.DeviceIdentity;
import com.zenvono.net.util.HttpClient;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.dialog.UpdateDialog;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SdkInitTest extends FlowBase {

    /**
     * The two permissions the SDK asks for, in the order it requests them.
     */
    private static final String W = Manifest.permission.WRITE_EXTERNAL_STORAGE, R = Manifest.permission.READ_PHONE_STATE;

    /** Launches the game while the APK (the package code path) carries the given zip comment. */
    private static void launchWithComment(String comment) throws Exception {
        // Opened read-write because the APK at the package code path is patched in place.
        try (RandomAccessFile apk = new RandomAccessFile(RuntimeEnvironment.getApplication().getPackageCodePath(), "rw")) {
            long end = apk.length();
            // A zip with no comment ends in a 22-byte end-of-central-directory record whose
            // signature is stored little-endian, hence reverseBytes; that record's last two bytes
            // hold the comment length.
            apk.seek(end - 22);
            assertEquals(0x06054b50, Integer.reverseBytes(apk.readInt())); // end record, no comment yet
            byte[] c = comment.getBytes(StandardCharsets.UTF_8);
            apk.seek(end - 2);
            // Writes the length low byte first, then appends the comment after the record, for
            // example 2 bytes of length followed by the JSON text.
            apk.write(new byte[]{(byte) c.length, (byte) (c.length >> 8)});
            apk.write(c);
            // The finally block zeroes the length and truncates to the original size, so later
            // tests see an APK without a comment even if the launch throws.
            try {
                launchGame();
            } finally {
                apk.seek(end - 2);
                apk.write(new byte[2]);
                apk.setLength(end);
            }
        }
    }

    @Test
    public void initTakesApkCommentConfigAndServerSettings() throws Exception {
        // Cleared so the launch runs initialisation again.
        CommonSDK_Utils.isInited = false;
        // The server offers version 2.0.1 as a forced update.
        server.setUpdate(server.baseUrl() + "game.apk", "2.0.1", true);
        launchWithComment("{\"AF_APPID\":777,\"AF_APPKEY\":\"key777\",\"AF_CHANNELID\":\"ch7\"}");
        assertTrue(CommonSDK_Utils.isInited);
        // AF_APPID is a JSON number, yet productId ends up holding the text 777.
        assertEquals("777/key777/ch7", HttpClient.productId + "/" + HttpClient.appKey + "/" + HttpClient.channelId);
        waitUntil(() -> dialog() instanceof UpdateDialog);
        assertTrue(FlowBase.<android.widget.TextView>in(dialog(), "tv_message").getText().toString().contains("2.0.1"));
        assertEquals(View.GONE, in(dialog(), "af_btn_cancel").getVisibility()); // forced update
        // Confirming starts the download URL through the application, and a forced update keeps
        // the dialog up.
        tap(dialog(), "af_btn_affirm");
        assertEquals(server.baseUrl() + "game.apk", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void noOrBrokenCommentFallsBackToManifest() throws Exception {
        for (String comment : new String[]{null, "not json"}) {
            // Reset on each pass so every launch's values are checked, not the previous pass's.
            HttpClient.productId = HttpClient.channelId = "";
            if (comment == null) {
                launchGame();
            } else {
                launchWithComment(comment);
            }
            assertEquals("10001/YOUR_AF_APPKEY/YOUR_AF_CHANNELID",
                    HttpClient.productId + "/" + HttpClient.appKey + "/" + HttpClient.channelId);
        }
    }

    @Test
    public void missingPermissionsAreAskedForAndTheGeneratedUuidIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(W, R);
        // Cleared so the SDK has to produce or load a uuid.
        DeviceIdentity.uuid = null;
        List<String> calls = new ArrayList<>();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy records each listener method name and returns null; onInitSuccess is still the
        // only call even with both permissions missing.
        ZenvoNoSDK.sdkInit(game, (ZenvoNoSDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ZenvoNoSDKListener.class}, (p, m, a) -> calls.add(m.getName()) ? null : null));
        assertEquals("[onInitSuccess]", calls.toString());
        assertEquals(str("missing_sd_permssion"), lastToast());
        Intent ask = shadowOf(game).peekNextStartedActivity();
        CheckPermissionActivity check = next(game, CheckPermissionActivity.class);
        assertArrayEquals(new String[]{W, R}, shadowOf(check).getLastRequestedPermission().requestedPermissions);
        assertEquals(100, shadowOf(check).getLastRequestedPermission().requestCode);
        // No request reaches the server while permissions are pending.
        assertTrue(server.requests().isEmpty());
        // Denying both (-1) still finishes the activity, stores a 36-character uuid in prefs and
        // lets api/app/init go out.
        check.onRequestPermissionsResult(100, new String[]{W, R}, new int[]{-1, -1});
        assertTrue(check.isFinishing());
        String uuid = PrefUtils.getString(app, "uuid", "");
        assertEquals(36, uuid.length());
        waitUntil(() -> server.requests().contains("api/app/init"));

        // Clearing the in-memory uuid and replaying the same intent shows the stored uuid is read
        // back unchanged.
        DeviceIdentity.uuid = null; // next launch
        check = build(ask, CheckPermissionActivity.class);
        check.onRequestPermissionsResult(100, new String[]{W, R}, new int[]{-1, -1});
        assertEquals(uuid, DeviceIdentity.uuid);
    }
}

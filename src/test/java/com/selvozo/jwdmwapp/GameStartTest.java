/*
 * Robolectric tests that drive the game activity ZuoYaoJi from a cold start to either a process
 * restart or a running game. On first launch an explanation dialog must be confirmed before the
 * phone-state permission is requested (code 11), then storage (code 12); granting both starts a
 * fresh ZuoYaoJi and kills the process. A refusal brings back a permission dialog that either asks
 * the system again or opens the app settings page, depending on the rationale flag. The remaining
 * tests check the expansion-file toast, SDK initialisation and the back-key exit dialog. Every
 * simulated click or result is followed by idling the main looper, so work the activity posts has
 * run before the next assertion.
 */
package com.selvozo.jwdmwapp;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import testsupport.TestBase;

/** Start, permissions, initSuccess and the exit dialog of the game activity. */
public class GameStartTest extends TestBase {

    /**
     * Compared by exact string equality, so it must match the game's toast character for
     * character.
     */
    private static final String OBB_TOAST = "本地文件不完整，请去谷歌商店重新下载";

    /**
     * Runs every task queued on the main looper, so dialog clicks, permission callbacks and
     * startActivity calls made by the activity finish before the test reads their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recently created AlertDialog in the whole application, so tests compare
     * identities with assertSame or assertNotSame to tell whether a new dialog was built.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * which is a button constant such as AlertDialog.BUTTON_POSITIVE; the looper is idled so the
     * handler's follow-up work is visible to the caller.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Title and message are joined with a bar so one assertEquals checks both, for example
     * "提示：|确定退出游戏吗?" for the exit dialog.
     */
    private static String text(AlertDialog dialog) {
        ShadowAlertDialog s = shadowOf(dialog);
        return s.getTitle() + "|" + s.getMessage();
    }

    /**
     * Expectations are read from string resources, so they follow the resource values instead of
     * repeating the text.
     */
    private static String res(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Seeds nothing beforehand, so the Cocos2dxPrefsFile flag and the current permission state
     * alone decide which dialog the new activity shows.
     */
    private static ZuoYaoJi launchNoPref() {
        return Robolectric.buildActivity(ZuoYaoJi.class).setup().get();
    }

    /** Answers the last permission request as Android would, after granting or denying it. */
    private static void answer(ZuoYaoJi game, String permission, int code, boolean grant) {
        // The request must be for exactly this permission as its first entry and carry this
        // request code; a mismatch fails here, before any result is delivered.
        PermissionsRequest last = shadowOf(game).getLastRequestedPermission();
        assertEquals(permission, last.requestedPermissions[0]);
        assertEquals(code, last.requestCode);
        if (grant) {
            // The grant is recorded before the result is dispatched, because the activity may
            // re-check the real permission state when handling the result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // The names and results extras hold parallel arrays, one entry each, in the form the
        // framework hands to onRequestPermissionsResult.
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // This is the internal prefix the framework uses to route a permission result to
        // onRequestPermissionsResult instead of onActivityResult.
        shadowOf(game).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * A restart is expected to be an ACTION_MAIN intent for ZuoYaoJi with CLEAR_TOP set, plus a
     * kill of this process; a null SDK listener shows that initialisation did not run first.
     */
    private static void assertRestarted(ZuoYaoJi game) {
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(ZuoYaoJi.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, restart.getAction());
        // Tested as a bit mask because other flags may also be set on the intent.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull("no SDK init before the restart", com.zenvono.pay.ZenvoNoPaySdk.getInstance().getListener());
    }

    /**
     * Builds <external storage>/Android/obb/<package>/main.55.<package>.obb; the directory is
     * created so RandomAccessFile can create the file, but the file itself is not.
     */
    private static File obb(ZuoYaoJi game) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + game.getPackageName());
        dir.mkdirs();
        return new File(dir, "main.55." + game.getPackageName() + ".obb");
    }

    /**
     * Expected order: explanation dialog, OK, phone-state request, storage request, restart; no
     * request may appear before OK is clicked.
     */
    @Test
    public void firstLaunchExplainsThenAsksPhoneThenStorageAndRestarts() {
        ZuoYaoJi game = launchNoPref();
        AlertDialog first = dialog();
        assertEquals(res(R.string.permission_first_title) + "|" + res(R.string.permission_first_content), text(first));
        assertNull("nothing asked before OK", shadowOf(game).getLastRequestedPermission());
        click(first, AlertDialog.BUTTON_POSITIVE);
        answer(game, READ_PHONE_STATE, 11, true);
        answer(game, WRITE_EXTERNAL_STORAGE, 12, true);
        assertRestarted(game);

        // The explanation is shown only once: the next launch goes straight on.
        ZuoYaoJi again = launchNoPref();
        // getLatestAlertDialog still returns the first launch's dialog only if the second launch
        // built none.
        assertSame(first, dialog());
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void refusalWithRationaleShowsPermissionDialog() {
        // commit writes synchronously, so the flag that skips the first-launch explanation is
        // stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
                .putBoolean("isfirstOpenApp", false).commit();
        // With the rationale flag true for READ_PHONE_STATE, the request-content dialog is
        // expected instead of the first-launch one, and nothing is asked yet.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        ZuoYaoJi game = launchNoPref();
        AlertDialog ask = dialog();
        assertEquals(res(R.string.permission_first_title) + "|" + res(R.string.permission_request_content), text(ask));
        assertNull(shadowOf(game).getLastRequestedPermission());

        // 拒绝 checks again, which shows the dialog again.
        click(ask, AlertDialog.BUTTON_NEGATIVE);
        // A new dialog object is expected for each check, which the identity comparison below
        // relies on.
        AlertDialog again = dialog();
        assertNotSame(ask, again);
        assertNull(shadowOf(game).getLastRequestedPermission());

        // 去允许 asks the system again; a refusal with rationale brings the dialog back.
        click(again, AlertDialog.BUTTON_POSITIVE);
        // The rationale flag is still true, so this denial is expected to build yet another dialog
        // that is left showing.
        answer(game, READ_PHONE_STATE, 11, false);
        assertNotSame(again, dialog());
        assertTrue(dialog().isShowing());
    }

    /** Clicks 去允许 on the dialog and returns the app settings page it opened. */
    private static Intent openSettings(ZuoYaoJi game, AlertDialog ask) {
        // Opening the page consumes it from the started-activity queue, so each call sees only the
        // intent its own click produced.
        assertEquals(res(R.string.permission_first_title) + "|" + res(R.string.permission_request_content), text(ask));
        click(ask, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getData().toString());
        return settings;
    }

    @Test
    public void refusalWithoutRationaleOpensSettingsAndChecksOnReturn() {
        ZuoYaoJi game = launchNoPref();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        answer(game, READ_PHONE_STATE, 11, true);
        // The rationale flag stays at its default of false here, so the dialog that follows this
        // storage denial is expected to open app settings instead of asking the system.
        answer(game, WRITE_EXTERNAL_STORAGE, 12, false);
        AlertDialog ask = dialog();
        Intent settings = openSettings(game, ask);

        // Back without granting: asked again.
        shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertNotSame(ask, dialog());
        settings = openSettings(game, dialog());
        // Still returned with RESULT_CANCELED: the restart that follows proves the outcome comes
        // from the granted permission, not the result code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertRestarted(game);
    }

    @Test
    public void allGrantedAtStartInitsWithObbToastAndGameStart() {
        // The static flag survives between tests in the same JVM; clearing it makes this launch
        // initialise again against this test's server.
        CommonSDK_Utils.isInited = false;
        launchGame();
        // No expansion file exists in a fresh test environment, so the toast is expected.
        assertEquals(OBB_TOAST, lastToast());
        waitUntil(() -> server.collected("collect_init").size() == 1);
        waitUntil(CommonSDK_Utils::getIsinit);
        assertNotNull(com.zenvono.pay.ZenvoNoPaySdk.getInstance().getListener());
    }

    @Test
    public void obbToastOnlyWhenFileMissingOrOfAnotherSize() throws Exception {
        ZuoYaoJi game = launchGame();
        File obb = obb(game);
        try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) {
            // The first launch only supplies the activity used to build the path; a file of
            // exactly 200758170 bytes is expected to suppress the toast on the next launch.
            f.setLength(200758170L);
        }
        // Clears the toast the first launch showed, when no file existed yet, so showedToast sees
        // only later launches.
        ShadowToast.reset();
        launchGame();
        assertFalse(ShadowToast.showedToast(OBB_TOAST));

        try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) {
            // One byte below the accepted length is enough to bring the toast back; no reset is
            // needed because the launch before showed none.
            f.setLength(200758169L);
        }
        launchGame();
        assertTrue(ShadowToast.showedToast(OBB_TOAST));
        assertTrue("a file of the wrong size is kept", obb.exists());
    }

    @Test
    public void backKeyExitDialogConfirmClosesGame() {
        ZuoYaoJi game = launchGame();
        // A single key-down is enough to open the exit dialog.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = dialog();
        assertEquals("提示：|确定退出游戏吗?", text(exit));
        click(exit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void exitDialogCancelLeavesGameAndHeldBackDoesNotStack() {
        ZuoYaoJi game = launchGame();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = dialog();
        // Repeat count 1 marks an auto-repeat of a held key; assertSame below shows that no second
        // dialog was built for it.
        game.dispatchKeyEvent(KeyEvent.changeTimeRepeat(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1));
        assertSame(exit, dialog());
        click(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
    }
}

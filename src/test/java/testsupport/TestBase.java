package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.selvozo.jwdmwapp.CommonSDK_Utils;
import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.net.SdkEntry;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.google.billing.GoogleBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.SdkServer;

/**
 * Runs each test against a fresh server stand-in on the port the app's settings name, with the SDK in debug
 * mode and the SDK singletons left by an earlier test in the same sandbox cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

    protected SdkServer server;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start(18631);
        ZenvoNoPaySdk sdk = ZenvoNoPaySdk.getInstance();
        set(sdk, "user", null);
        set(sdk, "listener", null);
        set(null, "currentActivity", null);
        ZenvoNoPaySdk.initialized = false;
        ZenvoNoPaySdk.floatingBallShown = false;
        ZenvoNoPaySdk.setDebugEnabled(true);
        SdkEntry.getAccountApi().setToken(null);
        BaseActivity.sActivities.clear();
        LoginManager.setTestUserId(null);
        GoogleBilling.resetForTest();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = ZenvoNoPaySdk.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds; requests answer from other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Until every SDK request has been answered and its reply handled on the main thread. */
    public static void waitForReplies() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of the given id name (views are looked up by name, as the SDK does). */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String idName) {
        return (V) activity.findViewById(ResourceUtil.getId(activity, idName));
    }

    public static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    public static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    /** The SDK's own toast, or the game's, shown last. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Launches the game, waits for SDK init and opens the SDK login as the Lua login call does. */
    public static ZuoYaoJi launchAndOpenLogin() {
        ZuoYaoJi game = launchGame();
        waitUntil(CommonSDK_Utils::getIsinit);
        CommonSDK_Utils.Login();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /**
     * Logs a server account in through the screens a player uses: the one-key screen's account button, then
     * LoginActivity with name and password. Returns the game activity.
     */
    public ZuoYaoJi loginAs(String username, String password) {
        ZuoYaoJi game = launchAndOpenLogin();
        LoginOneKeyActivity oneKey = next(game, LoginOneKeyActivity.class);
        view(oneKey, "btn_register").performClick();
        LoginActivity login = next(oneKey, LoginActivity.class);
        ((TextView) view(login, "et_name")).setText(username);
        ((TextView) view(login, "et_pwd")).setText(password);
        view(login, "btn_login").performClick();
        waitUntil(() -> ZenvoNoPaySdk.getInstance().isUserLoggedIn());
        return game;
    }

    /** Launches the game as a player who has already seen the first-launch dialog and granted both permissions. */
    public static ZuoYaoJi launchGame() {
        grantPermissions();
        RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
                .putBoolean("isfirstOpenApp", false).commit();
        return Robolectric.buildActivity(ZuoYaoJi.class).setup().get();
    }
}

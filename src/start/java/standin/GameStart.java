package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.ZenvoNoPaySdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the Android host's part under Robolectric (which creates the application from the manifest),
 * with the server stand-in on 127.0.0.1, launches the game and prints what the screen shows and the log.
 * Run: mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start(18631);
        try {
            ZenvoNoPaySdk.setDebugEnabled(true);
            Robolectric.buildActivity(ZuoYaoJi.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("== screen: " + (dialog != null && dialog.isShowing() ? "dialog" : "no dialog"));
            if (dialog != null) {
                System.out.println(shadowOf(dialog).getTitle());
                System.out.println(shadowOf(dialog).getMessage());
            }
            System.out.println("== log");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println(item.tag + ": " + item.msg);
            }
        } finally {
            server.stop();
        }
    }
}

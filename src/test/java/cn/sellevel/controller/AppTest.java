package cn.sellevel.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cn.sellevel.dao.ResponseHandler;
import cn.sellevel.stub.StandInServer;
import cn.sellevel.util.ActivityUtil;
import cn.sellevel.util.PreferenceUtils;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the tests: the stand-in server, replies from worker threads, what a screen opened. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Starts the stand-in server once for the JVM and points the app at it. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("sellevel.server") == null) {
            StandInServer server = StandInServer.start(0);
            System.setProperty("sellevel.server", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    /** Runs the main looper until the condition holds, as a reply from the server arrives. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    static Intent opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses a key as the system does: down, then up. */
    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A handler that keeps the reply: reply[0] on success, reply[1] on failure. */
    static ResponseHandler keep(final Object[] reply) {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                reply[0] = data;
            }

            @Override
            public void onRequestFailed(Object data) {
                reply[1] = data;
            }
        };
    }

    /** Logs amy01 in as the app does: her token, then her person info fetched and stored. */
    static void logInAmy() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        setPref("token", "t42");
        Object[] reply = new Object[2];
        ActivityUtil.getApplication(app).getPersonSevice(app).tryGetPersonInfo(keep(reply));
        waitFor(() -> reply[0] != null);
    }

    static String pref(String key) {
        return PreferenceUtils.getStringValueInPreferences(RuntimeEnvironment.getApplication(), key);
    }

    static void setPref(String key, String value) {
        PreferenceUtils.modifyStringValueInPreferences(RuntimeEnvironment.getApplication(), key, value);
    }
}

package cn.sellevel.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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

    /** Logs amy01 in as the app does: her token, then her person info fetched and stored. */
    static void logInAmy() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        setPref("token", "t42");
        final boolean[] stored = {false};
        ActivityUtil.getApplication(app).getPersonSevice(app).tryGetPersonInfo(new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                stored[0] = true;
            }

            @Override
            public void onRequestFailed(Object data) {
            }
        });
        waitFor(() -> stored[0]);
    }

    static String pref(String key) {
        return PreferenceUtils.getStringValueInPreferences(RuntimeEnvironment.getApplication(), key);
    }

    static void setPref(String key, String value) {
        PreferenceUtils.modifyStringValueInPreferences(RuntimeEnvironment.getApplication(), key, value);
    }
}

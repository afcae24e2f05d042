package com.lannotro.wydsf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.manager.CallBackManager;
import com.lannotro.wydsf.sdk.manager.GMCallback;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;
import com.lannotro.wydsf.sdk.ui.BaseActivity;

import gameserver.GameServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Each test gets the game-server stand-in on a free loopback port (the gm.server setting points
 * there), mounted external storage, a device id, no user, and a game callback that records.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GameServer server;
    protected int port;
    protected final List<Message> gameMessages = new CopyOnWriteArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        // The tests expect game id 1677 and these three payment codes back from activation and
        // settings.
        server = new GameServer("1677", "google,onestore,mycard", null);
        // Port 0 lets the server pick a free port; the chosen one is kept so a test can restart on
        // it.
        port = server.start(0);
        // Set before any request, so every call the app makes goes to this server.
        System.setProperty("gm.server", "http://127.0.0.1:" + port);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Config is one shared instance, so user and payments from earlier tests are reset here.
        Config.getInstance().setmUser(null);
        Config.getInstance().setmPayment(null);
        CallBackManager.getInstance().setCallback(new GMCallback() {
            @Override
            public void onCallBack(Message msg) {
                // Copied because the delivered message may be recycled once the callback returns.
                gameMessages.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void tearDownApp() {
        server.stop();
        System.clearProperty("gm.server");
    }

    /** Runs the main looper until the condition holds; answers come on worker threads. */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        // Ten seconds before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever the worker threads have posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    protected void awaitRequests(final String action, final int count) throws Exception {
        await(count + " x " + action, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received(action).size() >= count;
            }
        });
    }

    /** The start, then a visitor login through the server; waits for the user and the settings. */
    protected void logIn() throws Exception {
        start();
        GmHttpManager.doFastLogin(RuntimeEnvironment.getApplication(), new HttpRequestCallback());
        await("login and settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null payment list shows that the settings answer has arrived.
                return Config.getInstance().isLogin() && Config.getInstance().getmPayment() != null;
            }
        });
    }

    /** The start: the launcher, as the system opens it. */
    protected BaseActivity start() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }
}

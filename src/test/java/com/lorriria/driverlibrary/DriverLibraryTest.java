/*
 * Robolectric tests of the driver library's console screen, its web view screen and zip
 * preloading. setUp serves the byte arrays in files from a loopback HttpServer, counting each
 * request in gets, and points PreloadUtil at a fresh temporary folder; tearDown stops the server.
 * opened takes the next activity started from the plain host activity a, checks its class and
 * builds it from that intent, so each open call must be followed by exactly one opened. preload
 * runs preloadGame and blocks up to ten seconds for its callback, returning ok, message and index
 * page as strings.
 */
package com.lorriria.driverlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.linecorp.linesdk.message.Stringable;
import com.linecorp.linesdk.message.StringableDefaults;
import com.lorriria.driverlibrary.activity.ConsoleActivity;
import com.lorriria.driverlibrary.activity.ModoGameWebviewActivity;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.pelvevik.pyy.mododriverlibrary.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriverLibraryTest {

    /**
     * The page URL passed to preloadGame. The cache folder checked below is built from its scheme,
     * host, port and directory, not from the zip's address.
     */
    private static final String GAME = "http://game.example:8080/h5/index.html";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicInteger gets = new AtomicInteger();
    private HttpServer srv;
    private String base;
    private File pre;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        a = Robolectric.setupActivity(Activity.class);
        pre = tmp.newFolder("pre");
        PreloadUtil.setPreloadPath(pre + "/");
        // Port 0 on the loopback address lets the system choose a free port, which base reads back
        // after start.
        srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        srv.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                gets.incrementAndGet();
                byte[] b = files.get(ex.getRequestURI().getPath());
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        srv.start();
        base = "http://127.0.0.1:" + srv.getAddress().getPort();
    }

    @After
    public void tearDown() {
        srv.stop(0);
    }

    private <T extends Activity> ActivityController<T> opened(Class<T> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup();
    }

    @Test
    public void consoleShowsRefreshesClearsAndCloses() {
        // The buffer is static and shared, so emptying it keeps earlier lines out; the console
        // then shows exactly "T: one\n".
        ConsoleLogUtil.stringBuffer.setLength(0);
        LogUtil.i("T", "one");
        ConsoleActivity.open(a, 2);
        // The second argument of open travels as the CONSOLE_TYPE extra.
        assertEquals(2, shadowOf(a).peekNextStartedActivity().getIntExtra(ConsoleActivity.CONSOLE_TYPE, 0));
        ActivityController<ConsoleActivity> cc = opened(ConsoleActivity.class);
        ConsoleActivity c = cc.get();
        TextView tv = c.findViewById(R.id.console_tv);
        assertEquals("T: one\n", tv.getText().toString());
        LogUtil.i("T", "two");
        // The new line only appears once the main looper has run a second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("T: one\nT: two\n", tv.getText().toString());
        c.findViewById(R.id.clear_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", tv.getText().toString());
        c.findViewById(R.id.close_btn).performClick();
        assertTrue(c.isFinishing());
        // After the console activity is destroyed, new log lines no longer reach its text view.
        cc.destroy();
        LogUtil.i("T", "three");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", tv.getText().toString());
    }

    @Test
    public void webviewLoadsUrlOrToastsWhenEmpty() {
        ModoGameWebviewActivity.open(a, GAME);
        WebView w = opened(ModoGameWebviewActivity.class).get().findViewById(R.id.my_webview);
        assertEquals(GAME, shadowOf(w).getLastLoadedUrl());
        // An empty address shows the toast, and the web view loads nothing.
        ModoGameWebviewActivity.open(a, "");
        w = opened(ModoGameWebviewActivity.class).get().findViewById(R.id.my_webview);
        assertEquals("address not be null", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(w).getLastLoadedUrl());
    }

    /**
     * Arguments alternate entry name and UTF-8 content. A name ending in "/" with empty content,
     * such as "js/", adds a folder entry.
     */
    private static byte[] zip(String... kv) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        for (int i = 0; i < kv.length; i += 2) {
            z.putNextEntry(new ZipEntry(kv[i]));
            z.write(kv[i + 1].getBytes("UTF-8"));
        }
        z.close();
        return b.toByteArray();
    }

    private String[] preload(PreloadUtil p, String zip) throws Exception {
        final String[] r = new String[3];
        final CountDownLatch l = new CountDownLatch(1);
        p.preloadGame(zip, GAME, new PreloadUtil.PreloadCallback() {
            @Override
            public void downloadFinish(boolean ok, String msg, String index) {
                // ok is stored as "true" or "false" so the whole result can be compared as a
                // string array.
                r[0] = "" + ok;
                r[1] = msg;
                r[2] = index;
                l.countDown();
            }
        });
        assertTrue(l.await(10, TimeUnit.SECONDS));
        return r;
    }

    @Test
    public void preloadUnpacksThenAnswersFromCache() throws Exception {
        files.put("/g.zip", zip("js/", "", "js/a.js", "x", "main.html", "<html>"));
        PreloadUtil p = new PreloadUtil(a);
        // A successful unpack reports an empty message and the html entry of the zip, main.html,
        // as its index.
        assertArrayEquals(new String[]{"true", "", "main.html"}, preload(p, base + "/g.zip"));
        File dir = new File(pre, "http/game.example#0A8080/h5");
        assertTrue(new File(dir, "main.html").isFile());
        assertTrue(new File(dir, "js/a.js").isFile());
        // A new PreloadUtil still succeeds while gets stays at 1, so the second answer comes from
        // the unpacked files without downloading again.
        assertEquals("true", preload(new PreloadUtil(a), base + "/g.zip")[0]);
        assertEquals(1, gets.get());
        String s = p.loopDir(pre.getPath()).toString();
        // loopDir lists each folder's contents before the folder's own name, so the listing ends
        // with the folder chain back up to pre.
        assertTrue(s, s.contains("a.js\njs\n") && s.contains("main.html\n")
                && s.endsWith("h5\ngame.example#0A8080\nhttp\npre\n"));
        p.deleteCache();
        // deleteCache removes the preload folder itself, not just its contents.
        assertFalse(pre.exists());
    }

    @Test
    public void preloadFailsOnUnreachableZipAndEntryLeavingFolder() throws Exception {
        // An entry named "../evil.txt" would land one level above the h5 folder; the result is a
        // failure with index error.html, and no such file is written.
        files.put("/e.zip", zip("../evil.txt", "x"));
        String[] r = preload(new PreloadUtil(a), base + "/e.zip");
        assertEquals("false", r[0]);
        assertEquals("error.html", r[2]);
        assertFalse(new File(pre, "http/game.example#0A8080/evil.txt").exists());
        srv.stop(0);
        // With the server stopped the download cannot connect, which gives a failure with an empty
        // message and error.html.
        assertArrayEquals(new String[]{"false", "", "error.html"}, preload(new PreloadUtil(a), base + "/g.zip"));
    }

    @Test
    public void stringableDefaultsName() {
        // For an anonymous Stringable, name returns "Stringable".
        assertEquals("Stringable", StringableDefaults.name(new Stringable() {
        }));
    }
}

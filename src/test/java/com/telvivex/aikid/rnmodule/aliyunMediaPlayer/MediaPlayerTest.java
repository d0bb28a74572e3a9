/*
 * Creates RCTMediaPlayer views through the UI manager and checks the events they send to JS. setUp
 * writes a master playlist m to the cache directory with two variants. lo is one 9-second segment
 * at bandwidth 800 and 640x360; hi has 4- and 2.5-second segments at bandwidth 2000. The source is
 * read on another thread, so tests poll the recorded JS calls while advancing the main looper.
 */
package com.telvivex.aikid.rnmodule.aliyunMediaPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.UIManagerModule;
import com.sun.net.httpserver.HttpServer;
import com.telvivex.aikid.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    private ReactContext mRc;
    private String mMaster, mToken;

    @Before
    public void setUp() throws Exception {
        mRc = ((ReactApplication) Robolectric.buildActivity(MainActivity.class).setup().get().getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        Path dir = mRc.getCacheDir().toPath();
        Files.writeString(dir.resolve("lo"), "#EXTM3U\n#EXTINF:9,");
        Files.writeString(dir.resolve("hi"), "#EXTM3U\n#EXTINF:4,\n#EXTINF:2.5,");
        mMaster = Files.writeString(dir.resolve("m"), "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800,RESOLUTION=640x360\nlo\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000\nhi").toString();
    }

    private void create(Object... props) {
        // View tag 1 on root tag 1; later commands address the player by that tag.
        mRc.getNativeModule(UIManagerModule.class).createView(1, "RCTMediaPlayer", 1, JavaOnlyMap.of(props));
    }

    // src is read on a thread: idles till a name event has key == value
    private ReadableMap await(String name, String key, double v) {
        // Polls for up to 9 seconds of wall time, moving the main looper's clock 10 ms per pass so
        // posted events get delivered.
        for (long t = System.nanoTime(); System.nanoTime() - t < 9e9; ) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Object[] c : mRc.getJSCalls()) {
                // Each recorded JS call is an array with the event name at index 2 and its map at
                // index 3.
                ReadableMap m = (ReadableMap) c[3];
                // Recorded calls are kept, so an event from earlier in the test can also match.
                if (c[2].equals(name) && (key == null || m.getDouble(key) == v)) {
                    return m;
                }
            }
        }
        throw new AssertionError(name);
    }

    private ReadableMap status(int s) {
        return await("onPlayerStatusChanged", "status", s);
    }

    @Test
    public void viewPlaysHls() {
        create("defaultBandwidth", 1500, "src", mMaster, "autoPlay", true);
        ReadableMap m = status(3);
        // With defaultBandwidth 1500 the 2000 variant is current. Its 4 + 2.5 seconds read through
        // getInt give 6, not lo's 9.
        assertEquals(6, m.getInt("duration"));
        // Track 0 is lo, whose RESOLUTION gives the height 360.
        assertEquals(360, m.getArray("trackInfo").getMap(0).getInt("videoHeight"));
        assertEquals(2000, m.getMap("currentTrack").getInt("trackBitrate"));
        await("onProgress", "currentTime", 1000);
    }

    @Test
    public void commandsByTag() {
        ReactMediaPlayerModule pm = (ReactMediaPlayerModule) mRc.getNativeModule("MediaPlayerManager");
        create("src", mMaster);
        // Without autoPlay, status 2 is awaited before any command; start later brings 3 and pause
        // brings 4.
        status(2);
        pm.start(1);
        pm.setMute(true, 1);
        pm.setZOrderMediaOverlay(1, true);
        pm.setZOrderOnTop(1, true);
        pm.setZOrderOnTopAndMediaOverlay(1);
        status(3);
        pm.selectTrack(1, true, 1);
        pm.seekToTime(3000, true, 1);
        pm.pause(1);
        // After selectTrack, the paused status reports trackIndex 1, the hi variant.
        assertEquals(1, status(4).getMap("currentTrack").getInt("trackIndex"));
        pm.start(1);
        pm.destroy(1);
        await("onSeekComplete", null, 0);
        mRc.getJSCalls().clear();
        // After destroy, nine seconds of looper time produce no new JS calls.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(mRc.getJSCalls().isEmpty());
    }

    @Test
    public void headersAndErrors() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            mToken = x.getRequestHeaders().getFirst("X-Token");
            x.sendResponseHeaders(404, -1);
        });
        http.start();
        // Headers go as "Name: value" strings. The server reads X-Token and answers 404, which
        // arrives as onError with code 1.
        create("src", "http://127.0.0.1:" + http.getAddress().getPort(), "headers", JavaOnlyArray.of("X-Token: a"));
        await("onError", "code", 1);
        assertEquals("a", mToken);
        http.stop(0);
    }
}

/*
 * Drives ShellExecModule against two loopback servers. A raw socket acts as the long-link server,
 * reading length-prefixed frames and echoing the longer ones, and an HTTP server answers at /a for
 * short connections. Every request gets one callback as both success and failure handler; it
 * stores the arguments and releases a latch. await then swaps in a new latch, so each test waits
 * for one answer before sending the next request.
 */
package com.telvivex.aikid.rnmodule;

import static org.junit.Assert.*;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.*;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mars.stn.StnLogic;
import com.telvivex.aikid.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class ShellExecModuleTest {

    private ShellExecModule mModule;
    private ServerSocket mServer;
    private HttpServer mHttp;
    /**
     * Frames the long-link server has read, in arrival order; tests poll it to see what the module
     * sent.
     */
    private final BlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<>();
    private volatile String mGot;
    // ok: {bytes}, fail: {type, code}
    private Object[] mArgs;
    private volatile CountDownLatch mDone = new CountDownLatch(1);
    private final Callback mCallback = a -> {
        mArgs = a;
        mDone.countDown();
    };

    @Before
    public void setUp() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        mModule = (ShellExecModule) ((ReactApplication) a.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule("ShellExec");
        mServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        mHttp = HttpServer.create(new InetSocketAddress(mServer.getInetAddress(), 0), 0);
        mHttp.createContext("/a", x -> {
            mGot = x.getRequestHeaders().getFirst("X-Kid") + x.getRequestHeaders().getFirst("Content-Type");
            // The body is two bytes, 7 and -1; requestByShortConnection reports the -1 as 255, so
            // bytes come back unsigned.
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write(new byte[]{7, -1});
            x.close();
        });
        mHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        mModule.destroyMars();
        mServer.close();
        mHttp.stop(0);
    }

    // long-link server: echoes each frame with a body
    private void connect(String host) {
        new Thread(() -> {
            try (Socket s = mServer.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    // Each frame is a 4-byte big-endian length followed by that many bytes. The
                    // loop only ends when a read throws, as when the socket closes.
                    byte[] f = new byte[in.readInt()];
                    in.readFully(f);
                    mFrames.add(f);
                    // Frames of 8 bytes or fewer get no reply; longer ones go back unchanged with
                    // the same length prefix.
                    if (f.length > 8) {
                        s.getOutputStream().write(ByteBuffer.allocate(4 + f.length).putInt(f.length).put(f).array());
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
        StnLogic.setLonglinkSvrAddr(host, new int[]{mServer.getLocalPort()});
        mModule.makeSureLongLinkConnected();
    }

    private Object[] await() throws Exception {
        assertTrue(mDone.await(10, TimeUnit.SECONDS));
        mDone = new CountDownLatch(1);
        return mArgs;
    }

    private Object[] request(boolean limit) throws Exception {
        // The body is bytes 1 and 200; reading 200 back as the second element, rather than -56,
        // shows the echo arrives as unsigned values.
        mModule.request(JavaOnlyMap.of("method", "POST", "body", JavaOnlyArray.of(1, 200), "limitFrequency", limit),
                mCallback, mCallback);
        return await();
    }

    private Object[] http(String path, ReadableMap map) throws Exception {
        mModule.requestByShortConnection("http://127.0.0.1:" + mHttp.getAddress().getPort() + path, map,
                mCallback, mCallback);
        return await();
    }

    // end() ends an unanswered request
    private Object pending(Runnable end) throws Exception {
        // Waits up to ten seconds for the request's frame, so end runs while the request is still
        // unanswered. The value returned is the failure's type.
        mModule.request(null, mCallback, mCallback);
        mFrames.poll(10, TimeUnit.SECONDS);
        end.run();
        return await()[0];
    }

    private static int second(Object[] args) {
        return ((ReadableArray) args[0]).getInt(1);
    }

    @Test
    public void request() throws Exception {
        connect("localhost");
        assertEquals(200, second(request(true)));
    }

    @Test
    public void requestByShortConnection() throws Exception {
        assertEquals(255, second(http("/a", null)));
    }

    @Test
    public void pushCallback() throws Exception {
        connect("localhost");
        mModule.pushCallback(0x01020304);
        // The pushed value must sit as a big-endian int at byte offset 8 of the frame.
        assertEquals(0x01020304, ByteBuffer.wrap(mFrames.poll(10, TimeUnit.SECONDS)).getInt(8));
    }

    @Test
    public void postAndHttpError() throws Exception {
        http("/a", JavaOnlyMap.of("method", "POST", "body", JavaOnlyArray.of(5, 6, 7),
                "headers", JavaOnlyMap.of("X-Kid", "1", "Content-Type", "application/x-kid")));
        assertEquals("1application/x-kid", mGot);
        // A 404 comes back as a failure whose first argument is the status code.
        assertEquals(404, http("/b", null)[0]);
    }

    @Test
    public void backupIPs() throws Exception {
        // unresolvable without a DNS query
        mModule.setBackupIPs("127.0.0.1", "no..host");
        connect("no..host");
        assertEquals(200, second(request(true)));
    }

    @Test
    public void limitFrequency() throws Exception {
        connect("localhost");
        // Five limited requests succeed, then a sixth limited one fails locally with
        // ectLocalAntiAvalanche as its second argument. An unlimited request still succeeds.
        for (int i = 0; i < 5; i++) {
            request(true);
        }
        assertEquals(StnLogic.ectLocalAntiAvalanche, request(true)[1]);
        assertEquals(200, second(request(false)));
    }

    @Test
    public void clearTaskAndDestroyMars() throws Exception {
        connect("localhost");
        // Clearing tasks and destroying Mars each fail an unanswered request with type ectLocal.
        assertEquals(StnLogic.ectLocal, pending(mModule::clearTask));
        assertEquals(StnLogic.ectLocal, pending(mModule::destroyMars));
    }
}

/*
 * Exposes network and Mars connection controls to JavaScript under the module name ShellExec. The
 * request method turns an options map into a raw byte body and sends it over Mars through
 * NetworkManager.sendBytes. requestByShortConnection builds an okhttp Request from a URL, headers
 * and an optional POST body and sends it through NetworkManager.sendRequest. Both sends, and
 * pushCallback, run inside tasks handed to the TaskDispatcher singleton, and results reach
 * JavaScript only through the success and failure callbacks passed along. The other methods reset,
 * recreate, configure or clear Mars and STN state directly on the calling thread.
 */
package com.telvivex.aikid.rnmodule;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.tencent.mars.Mars;
import com.tencent.mars.stn.StnLogic;
import com.tencent.mars.xlog.Log;
import com.telvivex.aikid.common.network.NetworkManager;
import com.telvivex.aikid.common.task.DispatchTask;
import com.telvivex.aikid.common.task.TaskDispatcher;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 调用程序的native代码。
 */
public class ShellExecModule extends ReactContextBaseJavaModule {

    /**
     * Keys looked up in the options map from JavaScript; Content-Type is read from inside the
     * nested headers map, and K_POST is compared with the method value.
     */
    private static final String K_CONTENT_TYPE = "Content-Type";
    private static final String K_HEADERS = "headers";
    private static final String K_POST = "POST";
    private static final String K_METHOD = "method";

    /**
     * The body key holds an array of integers that become bytes, and limitFrequency is a boolean
     * that defaults to true when absent.
     */
    private static final String K_BODY = "body";
    private static final String K_LIMIT_FREQUENCY = "limitFrequency";

    public ShellExecModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    private enum HttpMethod {
        GET,
        POST,
    }

    /**
     * Starts a builder for the URL and copies every entry of the optional headers map onto it;
     * header() replaces an earlier value of the same name, and a null map or one without headers
     * yields a builder with only the URL. Each value is read with getString, so header values must
     * be strings.
     */
    private Request.Builder buildHeader(String url, ReadableMap readableMap) {
        Request.Builder builder = new Request.Builder().url(url);
        if (readableMap != null) {
            if (readableMap.hasKey(K_HEADERS)) {
                ReadableMap headers = readableMap.getMap(K_HEADERS);
                ReadableMapKeySetIterator it = headers.keySetIterator();
                while (it.hasNextKey()) {
                    String name = it.nextKey();
                    String value = headers.getString(name);
                    builder = builder.header(name, value);
                }
            }
        }
        return builder;
    }
    /**
     * Reads Content-Type from the headers map with an exact, case-sensitive key, defaulting to
     * text/plain with UTF-8; MediaType.get throws IllegalArgumentException for a string it cannot
     * parse.
     */
    private MediaType mediaType(ReadableMap readableMap) {
        String contentType = "text/plain; charset=utf-8";
        if (readableMap != null) {
            if (readableMap.hasKey(K_HEADERS)) {
                ReadableMap headers = readableMap.getMap(K_HEADERS);
                if (headers.hasKey(K_CONTENT_TYPE)) {
                    contentType = headers.getString(K_CONTENT_TYPE);
                }
            }
        }
        return MediaType.get(contentType);
    }
    /**
     * Compares the method value case-sensitively, so POST gives HttpMethod.POST while post or PUT
     * fall back to GET.
     */
    private HttpMethod method(ReadableMap readableMap) {
        HttpMethod m = HttpMethod.GET;
        if (readableMap != null && readableMap.hasKey(K_METHOD)) {
            Log.d("ReactNative", "method=%s", readableMap.getString(K_METHOD));
            if (K_POST.equals(readableMap.getString(K_METHOD))) {
                m = HttpMethod.POST;
            }
        }

        return m;
    }
    /**
     * Moves the okhttp send off the bridge thread onto a dispatched task; the callbacks are passed
     * through unchanged for NetworkManager to invoke.
     */
    private void realRequest(final Request request, final Callback successCallback, final Callback failCallback) {
        TaskDispatcher.getInstance().dispatch(new DispatchTask() {
            @Override
            protected void execute() {
                NetworkManager.getInstance().sendRequest(request, successCallback, failCallback);
            }
        });
    }

    /**
     * Same hand-off as realRequest, but for a raw body that NetworkManager sends together with the
     * limitFrequency flag.
     */
    private void realByteRequest(final byte[] body,final boolean limitFrequency ,final Callback successCallback, final Callback failCallback) {
        TaskDispatcher.getInstance().dispatch(new DispatchTask() {
            @Override
            protected void execute() {
                NetworkManager.getInstance().sendBytes(body, limitFrequency,successCallback, failCallback);
            }
        });
    }

    @Override
    public String getName() {
        return "ShellExec";
    }

    /**
     * Resets STN before destroying Mars; makeSureLongLinkConnected creates Mars again when the
     * link is needed later.
     */
    @ReactMethod
    public void destroyMars() {
        StnLogic.reset();
        Mars.onDestroy();
    }

    @ReactMethod
    public void makeSureLongLinkConnected() {
        // Creates Mars before the STN reset and connect calls so they act on a live instance,
        // which lets this run after destroyMars.
        Mars.onCreate(true);
        StnLogic.reset();
        StnLogic.makesureLongLinkConnected();
    }

    @ReactMethod
    public void setBackupIPs(String ips,String hostname) {
        // Splits the comma-separated list without trimming, so "a,b" gives two entries and "a, b"
        // keeps the leading space; the hostname goes first in the StnLogic call although it is the
        // second parameter here.
        StnLogic.setBackupIPs(hostname, ips.split(","));
    }

    @ReactMethod
    public void request(ReadableMap readableMap, final Callback successCallback, final Callback failCallback) {
        boolean limit = true;
        if (readableMap != null && readableMap.hasKey(K_LIMIT_FREQUENCY)) {
            limit = readableMap.getBoolean(K_LIMIT_FREQUENCY);
        }
        HttpMethod m = method(readableMap);
        // GET, or POST without a body key, sends an empty array rather than null.
        byte[] bodyBytes = new byte[0];
        if (m == HttpMethod.POST) {
            if (readableMap.hasKey(K_BODY)) {
                ReadableArray bodyArray = readableMap.getArray(K_BODY);
                bodyBytes = new byte[bodyArray.size()];
                for (int i = 0; i < bodyArray.size(); i++) {
                    // The cast keeps the low eight bits, so 255 becomes -1 and 256 becomes 0.
                    bodyBytes[i] = (byte) bodyArray.getInt(i);
                }
            }
        }
        realByteRequest(bodyBytes, limit,successCallback, failCallback);

    }

    @ReactMethod
    public void requestByShortConnection(String url, ReadableMap readableMap, final Callback successCallback, final Callback failCallback) {
        Request.Builder builder = buildHeader(url, readableMap);

        HttpMethod m = method(readableMap);
        // Without a body key post() is not called and okhttp builds a GET request.
        if (m == HttpMethod.POST) {
            if (readableMap.hasKey(K_BODY)) {
                ReadableArray bodyArray = readableMap.getArray(K_BODY);
                byte[] bodyBytes = new byte[bodyArray.size()];
                for(int i = 0; i < bodyArray.size(); i++) {
                    bodyBytes[i] = (byte) bodyArray.getInt(i);
                }
                // mediaType reads the same Content-Type that buildHeader already set as a request
                // header.
                RequestBody body = RequestBody.create(mediaType(readableMap), bodyBytes);
                builder.post(body);
            }
        }
        Request request = builder.build();
        Log.d("ReactNative", "url=%s m=%s", url, m == HttpMethod.GET ? "GET":"POST");
        realRequest(request, successCallback ,failCallback);
    }

    @ReactMethod
    public void pushCallback(final int callbackId) {
        // Forwards the id on a dispatched task, the same way the send methods reach
        // NetworkManager.
        TaskDispatcher.getInstance().dispatch(new DispatchTask() {
            @Override
            protected void execute() {
                NetworkManager.getInstance().pushCallback(callbackId);
            }
        });
    }

    @ReactMethod
    public void clearTask() {
        StnLogic.clearTask();
    }
}

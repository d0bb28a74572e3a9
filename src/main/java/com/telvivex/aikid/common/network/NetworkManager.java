/*
 * Sends requests two ways and reports results to React Native callbacks. sendRequest runs an
 * OkHttp call synchronously on the calling thread. sendBytes and pushCallback instead hand
 * StnLogic a task whose userContext is the array {body, success callback, failure callback}.
 * Acting as the StnLogic callback, req2Buf copies that body out, buf2Resp passes the reply to the
 * success callback, and onTaskEnd passes any non-OK ending to the failure callback.
 */
package com.telvivex.aikid.common.network;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.tencent.mars.stn.StnLogic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：短连接走 OkHttp，长连接走 Mars。回调里的包体是 0..255 的整数数组。
 */
public class NetworkManager implements StnLogic.ICallBack {

    /**
     * These are the cmdID values set on tasks from sendBytes (1) and pushCallback (2).
     */
    private static final int K_CMD_REQUEST = 1;
    private static final int K_CMD_PUSH_CALLBACK = 2;

    private static final NetworkManager sInstance = new NetworkManager();

    private final OkHttpClient mClient = new OkHttpClient();

    public static NetworkManager getInstance() {
        return sInstance;
    }

    // 在 TaskDispatcher 的线程上同步执行
    public void sendRequest(Request request, Callback ok, Callback fail) {
        try (Response response = mClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ok.invoke(toArray(response.body().bytes()));
            } else {
                // HTTP errors give the failure callback (status code, message), and the
                // IOException path below gives (-1, message).
                fail.invoke(response.code(), response.message());
            }
        } catch (IOException e) {
            fail.invoke(-1, e.getMessage());
        }
    }

    public void sendBytes(byte[] body, boolean limitFrequency, Callback ok, Callback fail) {
        startTask(K_CMD_REQUEST, body, limitFrequency, ok, fail);
    }

    public void pushCallback(int id) {
        // The id is sent as four big-endian bytes, so 258 becomes 00 00 01 02. With no callbacks
        // the task is send-only, and its ending is never reported.
        startTask(K_CMD_PUSH_CALLBACK, ByteBuffer.allocate(4).putInt(id).array(), false, null, null);
    }

    // 没有回调的任务只发不收
    private void startTask(int cmdID, byte[] body, boolean limitFrequency, Callback ok, Callback fail) {
        StnLogic.Task task = new StnLogic.Task();
        task.cmdID = cmdID;
        task.sendOnly = ok == null;
        task.limitFrequency = limitFrequency;
        task.userContext = new Object[]{body, ok, fail};
        StnLogic.startTask(task);
    }

    @Override
    public boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect) {
        byte[] body = (byte[]) ((Object[]) userContext)[0];
        reqBuffer.write(body, 0, body.length);
        return true;
    }

    /**
     * This invokes the success callback stored at index 1. pushCallback tasks carry none, so they
     * depend on being send-only and never getting here.
     */
    @Override
    public int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect) {
        ((Callback) ((Object[]) userContext)[1]).invoke(toArray(respBuffer));
        return 0;
    }

    @Override
    public int onTaskEnd(int taskID, Object userContext, int errType, int errCode) {
        Callback fail = (Callback) ((Object[]) userContext)[2];
        if (errType != StnLogic.ectOK && fail != null) {
            // Here the failure callback gets the integer pair (errType, errCode), not the HTTP
            // path's (status, message).
            fail.invoke(errType, errCode);
        }
        return 0;
    }

    private static WritableArray toArray(byte[] bytes) {
        WritableArray array = Arguments.createArray();
        for (byte b : bytes) {
            // The mask drops the sign, so byte -1 becomes 255.
            array.pushInt(b & 0xff);
        }
        return array;
    }
}

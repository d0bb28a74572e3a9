// Stand-in for Tencent Mars' StnLogic (native, not on Maven Central): a small working long link.
package com.tencent.mars.stn;

import com.tencent.mars.Mars;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 长连接：一条TCP连接，帧 = 4字节长度(其后部分) + 4字节cmdID + 4字节taskID + 包体，均为大端。
 * 服务器发回的帧按taskID对应未完成的任务，即为其回包。
 */
public class StnLogic {

    // 错误类型
    public static final int ectOK = 0;
    public static final int ectDial = 2;
    public static final int ectSocket = 4;
    public static final int ectLocal = 9;
    // ectLocal 的错误码
    public static final int ectLocalAntiAvalanche = -4;
    public static final int ectLocalNoNet = -6;
    public static final int ectLocalCancel = -7;

    private static final int K_LIMIT_COUNT = 5;
    private static final long K_LIMIT_WINDOW_MS = 60_000;
    private static final int K_LONG_LINK = 2;
    private static final AtomicInteger sNextTaskId = new AtomicInteger();

    private static ICallBack sCallBack;
    private static String sHost;
    private static int[] sPorts;
    private static final Map<String, String[]> sBackupIPs = new HashMap<>();
    private static final Map<Integer, Task> sPending = new HashMap<>();
    private static final List<Object[]> sSent = new ArrayList<>(); // {发送时间, 包体}
    private static Socket sSocket;

    public static class Task {
        public int taskID = sNextTaskId.incrementAndGet();
        public int cmdID;
        public boolean sendOnly;
        public boolean limitFrequency;
        public Object userContext;
    }

    public interface ICallBack {
        boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect);

        int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect);

        int onTaskEnd(int taskID, Object userContext, int errType, int errCode);
    }

    public static synchronized void setCallBack(ICallBack callBack) {
        sCallBack = callBack;
    }

    public static synchronized void setLonglinkSvrAddr(String host, int[] ports) {
        sHost = host;
        sPorts = ports;
    }

    public static synchronized void setBackupIPs(String host, String[] ips) {
        sBackupIPs.put(host, ips);
    }

    public static synchronized void makesureLongLinkConnected() {
        if (Mars.isRunning()) {
            connect();
        }
    }

    /**
     * In this stub, packing, dialing (up to 3 s per address), sending and send-only endings all
     * happen synchronously on the caller's thread, under the class lock. A pending task never
     * times out here; it waits for its reply or for the link to drop. Mars runs tasks on its own
     * threads with timeouts and retries.
     */
    public static synchronized void startTask(Task task) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        sCallBack.req2Buf(task.taskID, task.userContext, buf, new int[1], K_LONG_LINK);
        byte[] body = buf.toByteArray();
        long now = System.currentTimeMillis();
        sSent.removeIf(s -> now - (long) s[0] > K_LIMIT_WINDOW_MS);
        if (!Mars.isRunning()) {
            end(task, ectLocal, ectLocalNoNet);
        } else if (task.limitFrequency
                && sSent.stream().filter(s -> Arrays.equals((byte[]) s[1], body)).count() >= K_LIMIT_COUNT) {
            end(task, ectLocal, ectLocalAntiAvalanche);
        } else if (!connect()) {
            end(task, ectDial, -1);
        } else {
            sPending.put(task.taskID, task);
            try {
                sSocket.getOutputStream().write(ByteBuffer.allocate(12 + body.length)
                        .putInt(8 + body.length).putInt(task.cmdID).putInt(task.taskID).put(body).array());
            } catch (IOException e) {
                lost(sSocket);
                return;
            }
            sSent.add(new Object[]{now, body});
            if (task.sendOnly) {
                end(sPending.remove(task.taskID), ectOK, 0);
            }
        }
    }

    // 以取消结束所有未完成的任务
    public static synchronized void clearTask() {
        endAll(ectLocal, ectLocalCancel);
    }

    // 关闭长连接，结束未完成的任务，清空频率记录
    public static synchronized void reset() {
        close();
        endAll(ectLocal, ectLocalCancel);
        sSent.clear();
    }

    // 先连主机，连不上再依次试它的备用IP
    private static boolean connect() {
        if (sSocket != null) {
            return true;
        }
        List<String> hosts = new ArrayList<>(Arrays.asList(sBackupIPs.getOrDefault(sHost, new String[0])));
        hosts.add(0, sHost);
        for (String host : hosts) {
            for (int port : sPorts) {
                try {
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port), 3000);
                    sSocket = socket;
                    new Thread(() -> read(socket), "LongLinkReader").start();
                    return true;
                } catch (IOException ignored) {
                    // 试下一个地址
                }
            }
        }
        return false;
    }

    private static void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                onFrame(frame);
            }
        } catch (IOException e) {
            lost(socket);
        }
    }

    private static synchronized void onFrame(byte[] frame) {
        Task task = sPending.remove(ByteBuffer.wrap(frame).getInt(4));
        if (task != null) {
            sCallBack.buf2Resp(task.taskID, task.userContext, Arrays.copyOfRange(frame, 8, frame.length), new int[1], K_LONG_LINK);
            end(task, ectOK, 0);
        }
    }

    private static synchronized void lost(Socket socket) {
        if (socket == sSocket) {
            close();
            endAll(ectSocket, -1);
        }
    }

    private static void close() {
        try {
            if (sSocket != null) {
                sSocket.close();
            }
        } catch (IOException ignored) {
        }
        sSocket = null;
    }

    private static void endAll(int errType, int errCode) {
        List<Task> tasks = new ArrayList<>(sPending.values());
        sPending.clear();
        for (Task task : tasks) {
            end(task, errType, errCode);
        }
    }

    private static void end(Task task, int errType, int errCode) {
        sCallBack.onTaskEnd(task.taskID, task.userContext, errType, errCode);
    }
}

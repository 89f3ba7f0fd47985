package com.wellebex.common.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the trade server at "trade_server_host":"trade_server_port" of the configuration.
 * A frame is a 4-byte big-endian length and the packet body. Each reply goes, as Message.obj (an
 * {@link INetworkEvent}, what = function id), to the handler of the oldest request of that function
 * still waiting, else to the handler registered for pushes of that function.
 */
public class MacsNetManager {

    private static final String TAG = "MacsNetManager";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private static final Map<Integer, Queue<Handler>> WAITING = new HashMap<>();
    private static final Map<Integer, Handler> PUSH_HANDLERS = new ConcurrentHashMap<>();
    private static volatile Socket socket;
    private static String address;
    private static DataOutputStream out;

    /** Whether the connection is up. */
    public static boolean isConnected() {
        Socket current = socket;
        return current != null && current.isConnected() && !current.isClosed();
    }

    /** (Re)connects in the background. */
    public static void reconnect() {
        SENDER.execute(() -> {
            try {
                connect();
            } catch (IOException e) {
                Log.w(TAG, "connect: " + e);
            }
        });
    }

    /** Sends a packet; its reply goes to the handler. */
    public static void send(TablePacket packet, Handler handler) {
        byte[] body = packet.getBody();
        int funcId = packet.getFunctionId();
        SENDER.execute(() -> {
            synchronized (WAITING) {
                WAITING.computeIfAbsent(funcId, k -> new ArrayDeque<>()).add(handler);
            }
            try {
                connect();
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "send " + funcId + ": " + e);
                close(socket);
                failWaiting();
            }
        });
    }

    /** Registers the handler for replies of a function that no request waits for (pushes). */
    public static void registerPush(int funcId, Handler handler) {
        PUSH_HANDLERS.put(funcId, handler);
    }

    private static void connect() throws IOException {
        ParamConfig config = HsConfiguration.getInstance().getParamConfig();
        String host = config.getString("trade_server_host");
        String port = config.getString("trade_server_port");
        if (isConnected() && (host + ":" + port).equals(address)) {
            return;
        }
        Socket old = socket;
        socket = null;
        close(old); // its reader stops; the requests waiting stay for the new connection
        Socket next = new Socket(host, Integer.parseInt(port));
        address = host + ":" + port;
        out = new DataOutputStream(next.getOutputStream());
        socket = next;
        Thread reader = new Thread(() -> read(next), "trade-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private static void read(Socket from) {
        try {
            DataInputStream in = new DataInputStream(from.getInputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                int funcId = new TablePacket(body).getFunctionId();
                Handler handler;
                synchronized (WAITING) {
                    Queue<Handler> queue = WAITING.get(funcId);
                    handler = queue == null ? null : queue.poll();
                }
                deliver(handler != null ? handler : PUSH_HANDLERS.get(funcId), funcId, body);
            }
        } catch (IOException e) {
            close(from);
        }
    }

    /** Closes a connection; when it is the current one, the requests still waiting get an error reply. */
    private static void close(Socket closing) {
        if (closing == null) {
            return;
        }
        try {
            closing.close();
        } catch (IOException ignored) {
        }
        if (closing == socket) {
            socket = null;
            failWaiting();
        }
    }

    private static void failWaiting() {
        List<Map.Entry<Integer, Handler>> failed = new ArrayList<>();
        synchronized (WAITING) {
            for (Map.Entry<Integer, Queue<Handler>> entry : WAITING.entrySet()) {
                for (Handler handler : entry.getValue()) {
                    failed.add(Map.entry(entry.getKey(), handler));
                }
            }
            WAITING.clear();
        }
        for (Map.Entry<Integer, Handler> entry : failed) {
            String error = "{\"func\":" + entry.getKey() + ",\"error_no\":\"-1\",\"error_info\":\"网络连接失败\",\"rows\":[]}";
            deliver(entry.getValue(), entry.getKey(), error.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void deliver(Handler handler, int funcId, byte[] body) {
        if (handler != null) {
            Message.obtain(handler, funcId, new NetworkEvent(funcId, body)).sendToTarget();
        }
    }

    static class NetworkEvent implements INetworkEvent {
        private final int funcId;
        private final byte[] body;

        NetworkEvent(int funcId, byte[] body) {
            this.funcId = funcId;
            this.body = body;
        }

        @Override
        public int k() {
            return funcId;
        }

        @Override
        public byte[] l() {
            return body;
        }
    }
}

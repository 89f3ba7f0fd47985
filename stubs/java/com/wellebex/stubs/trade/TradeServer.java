package com.wellebex.stubs.trade;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the broker's trade and quote counter, which can't be had: a TCP server on 127.0.0.1
 * speaking the app's frames (4-byte big-endian length, UTF-8 JSON packet body). It answers each
 * request by its function id with the handler registered in {@link TradeHandlers}, from the data
 * files in its data folder (default stubs/data). Lines on standard input are commands ("WORD args"),
 * also registered there.
 * Run: java -cp CLASSES:gson.jar com.wellebex.stubs.trade.TradeServer [PORT (0 = any)] [DATA_DIR]
 */
public class TradeServer implements AutoCloseable {

    /** Answers one request; returns the reply packet, or null for none. */
    public interface FunctionHandler {
        JsonObject handle(TradeServer server, Connection connection, JsonObject request) throws IOException;
    }

    /** Carries out one standard-input command; words[0] is the command. */
    public interface Command {
        void run(TradeServer server, String[] words) throws IOException;
    }

    private static final Gson GSON = new Gson();
    private final Map<Integer, FunctionHandler> handlers = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;
    private final File dataDir;

    public TradeServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        TradeHandlers.register(this);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "trade-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        TradeServer server = new TradeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("trade server on 127.0.0.1:" + server.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            server.command(line);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void register(int funcId, FunctionHandler handler) {
        handlers.put(funcId, handler);
    }

    public void registerCommand(String word, Command command) {
        commands.put(word, command);
    }

    public void command(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0]);
        if (command != null) {
            command.run(this, words);
        }
    }

    /** A data file of the data folder, e.g. "accounts" for accounts.json. */
    public JsonArray data(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name + ".json").toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    /** Sends a packet to every connection (a push). */
    public void broadcast(JsonObject packet) {
        for (Connection connection : connections) {
            connection.send(packet);
        }
    }

    /** A reply to the request with these rows and error number "0". */
    public static JsonObject reply(JsonObject request, JsonArray rows) {
        JsonObject reply = new JsonObject();
        reply.add("sys", request.get("sys"));
        reply.add("func", request.get("func"));
        reply.addProperty("error_no", "0");
        reply.addProperty("error_info", "");
        reply.add("rows", rows);
        return reply;
    }

    /** An error reply to the request. */
    public static JsonObject error(JsonObject request, String text) {
        JsonObject reply = reply(request, new JsonArray());
        reply.addProperty("error_no", "-1");
        reply.addProperty("error_info", text);
        return reply;
    }

    /** The field of the request's first row, "" when absent. */
    public static String field(JsonObject request, String name) {
        JsonArray rows = request.getAsJsonArray("rows");
        JsonObject row = rows == null || rows.isEmpty() ? null : rows.get(0).getAsJsonObject();
        return row == null || !row.has(name) || row.get(name).isJsonNull() ? "" : row.get(name).getAsString();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Connection connection : connections) {
            connection.socket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Connection connection = new Connection(serverSocket.accept());
                connections.add(connection);
                Thread thread = new Thread(() -> serve(connection), "trade-connection");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void serve(Connection connection) {
        try (Socket socket = connection.socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                FunctionHandler handler = handlers.get(request.get("func").getAsInt());
                JsonObject reply = handler == null ? error(request, "不支持的功能号") : handler.handle(this, connection, request);
                if (reply != null) {
                    connection.send(reply);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            connections.remove(connection);
        }
    }

    /** One client connection and what it has logged in with. */
    public static class Connection {
        final Socket socket;
        private final DataOutputStream out;
        /** The account row of the login on this connection, null before it. */
        public JsonObject account;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public synchronized void send(JsonObject packet) {
            byte[] body = GSON.toJson(packet).getBytes(StandardCharsets.UTF_8);
            try {
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // the client went away; its reader ends the connection
            }
        }
    }
}

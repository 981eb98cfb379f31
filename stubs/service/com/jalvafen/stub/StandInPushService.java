/*
 * Stand-in for the push service's RPC API, which can't be had: a small in-process HTTP server
 * that answers LPClient's JSON-RPC requests with the service's work on devices and messages held
 * in memory. The example and the tests start it on the port the example's jalvafen.xml names.
 */
package com.jalvafen.stub;

import com.jalvafen.rpc.model.LPOutgoingMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInPushService implements HttpHandler {

    private static final String[] DEVICE_KEYS = {"type", "environment", "infoHardware", "infoSystem", "infoSystemLanguage", "infoTimezone"};

    private final int port;
    private final String clientKey;
    private HttpServer server;
    private int lastMessageId;
    private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    private final List<String> calls = new ArrayList<String>();

    public StandInPushService(int port, String clientKey) {
        this.port = port;
        this.clientKey = clientKey;
    }

    /**
     * Not started yet; takes the port of the server address and the client key from a
     * jalvafen.xml configuration.
     */
    public static StandInPushService forConfiguration(InputStream config) throws IOException {
        String text = new String(config.readAllBytes(), StandardCharsets.UTF_8);
        return new StandInPushService(URI.create(configValue(text, "com.jalvafen.server")).getPort(), configValue(text, "com.jalvafen.client_key"));
    }

    private static String configValue(String config, String key) {
        Matcher matcher = Pattern.compile("key=\"" + Pattern.quote(key) + "\">([^<]*)<").matcher(config);
        return matcher.find() ? matcher.group(1) : null;
    }

    public int getPort() {
        return port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rpc-api/", this);
        server.start();
    }

    /**
     * Stopping again does nothing.
     */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply.put("jsonrpc", "2.0");
            reply.put("id", request.opt("id"));
            try {
                reply.put("result", answer(request.getString("method"), request.getJSONObject("params")));
            } catch (Exception ex) {
                reply.put("errors", new JSONArray().put(ex.getMessage()));
                record(request.optString("method") + " refused: " + ex.getMessage());
            }
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized Object answer(String method, JSONObject params) throws JSONException {
        if (!clientKey.equals(params.optString("clientKey"))) {
            throw new IllegalArgumentException("Invalid client key");
        }
        JSONObject sent = params.getJSONObject("device");
        String uid = sent.getString("uid");
        if (method.equals("register")) {
            JSONObject device = new JSONObject();
            for (String key : DEVICE_KEYS) {
                device.putOpt(key, sent.opt(key));
            }
            JSONObject fields = sent.optJSONObject("fields");
            device.put("fields", fields != null ? fields : new JSONObject());
            device.put("events", new JSONArray());
            device.put("opened", new JSONArray());
            device.put("inbox", new JSONArray());
            devices.put(uid, device);
            record("register " + uid + ": " + device.opt("type") + ", " + device.opt("environment"));
            return true;
        }
        JSONObject device = devices.get(uid);
        if (device == null) {
            throw new IllegalArgumentException("Unknown device " + uid);
        }
        if (method.equals("unregister")) {
            devices.remove(uid);
            record("unregister " + uid);
        } else if (method.equals("setData")) {
            JSONObject data = params.getJSONObject("data");
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                device.getJSONObject("fields").put(key, data.get(key));
            }
            record("setData " + uid + ": " + data);
        } else if (method.equals("deviceEvent")) {
            device.getJSONArray("events").put(params.getString("event"));
            record("deviceEvent " + uid + ": " + params.getString("event"));
        } else if (method.equals("messageResponse")) {
            device.getJSONArray("opened").put(params.getInt("messageId"));
            record("messageResponse " + uid + ": message " + params.getInt("messageId") + " opened");
        } else if (method.equals("getMessageInbox")) {
            JSONArray inbox = device.getJSONArray("inbox");
            JSONArray page = new JSONArray();
            int offset = params.getInt("offset");
            int limit = params.getInt("limit");
            for (int i = inbox.length() - 1 - offset; i >= 0 && page.length() < limit; i--) {
                page.put(inbox.get(i));
            }
            record("getMessageInbox " + uid + ": " + page.length() + " of " + inbox.length() + " from " + offset);
            return page;
        } else {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        return true;
    }

    /**
     * Plays the sender: the message gets a new id and goes into each registered device's inbox.
     */
    public synchronized int send(LPOutgoingMessage message) throws JSONException {
        int messageId = ++lastMessageId;
        JSONObject item = new JSONObject();
        item.put("id", messageId);
        item.put("message", message.getContent());
        if (message.getData() != null) {
            item.put("data", new JSONObject(message.getData()));
        }
        for (JSONObject device : devices.values()) {
            device.getJSONArray("inbox").put(item);
        }
        record("send message " + messageId + " to " + devices.size() + " devices: " + item);
        return messageId;
    }

    /**
     * A copy of what is held for the device, or null when it is not registered.
     */
    public synchronized JSONObject device(String uid) throws JSONException {
        JSONObject device = devices.get(uid);
        return device == null ? null : new JSONObject(device.toString());
    }

    /**
     * One line per call, with its effect.
     */
    public synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    @Override
    public synchronized String toString() {
        return new JSONObject(devices).toString();
    }

    private synchronized void record(String line) {
        calls.add(line);
        System.out.println("[stand-in] " + line);
    }
}

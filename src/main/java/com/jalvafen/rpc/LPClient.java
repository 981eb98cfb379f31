/*
 * Turns each API operation into one JSON-RPC 2.0 request, posts it over HTTP and returns the reply
 * or throws LPRPCException. Every public method funnels through call, which builds params from the
 * client key, the device as JSON and the method's own name/value pairs. post sends the text and
 * returns the body. The requestId counter is the only state that changes between calls on one
 * instance.
 */
package com.jalvafen.rpc;

import com.jalvafen.rpc.model.LPDevice;
import com.jalvafen.rpc.model.LPDeviceEventType;
import com.jalvafen.rpc.model.LPMessage;
import com.jalvafen.rpc.model.LPPreviousMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the service's RPC API: each call is one HTTP POST of a JSON-RPC request, named after
 * the call, whose params hold the client key, the device and the call's own values. The reply
 * holds either a result or a list of API errors.
 */
public class LPClient {

    private String server;
    private String clientKey;
    /**
     * Incremented before each request, so ids start at 1 and grow by one per call on this
     * instance, including calls that later fail.
     */
    private int requestId;

    public LPClient(String server, String clientKey) {
        this.server = server;
        this.clientKey = clientKey;
    }

    public void register(LPDevice device) throws LPRPCException {
        call("register", device);
    }

    public void unregister(LPDevice device) throws LPRPCException {
        call("unregister", device);
    }

    public void messageResponse(LPDevice device, LPMessage message) throws LPRPCException {
        // Only the message id is sent to the service; the message text and data are not.
        call("messageResponse", device, "messageId", message.getMessageId());
    }

    public void setData(LPDevice device, Map<String, String> data) throws LPRPCException {
        // The map's entries become string members of a JSON object, which then takes the JSON
        // path.
        setData(device, new JSONObject(data));
    }

    public void setData(LPDevice device, JSONObject data) throws LPRPCException {
        call("setData", device, "data", data);
    }

    public List<LPPreviousMessage> getMessageInbox(LPDevice device, int offset, int limit) throws LPRPCException {
        // The reply's result must be an array of objects, each with an integer id.
        JSONObject reply = call("getMessageInbox", device, "offset", offset, "limit", limit);
        List<LPPreviousMessage> messages = new ArrayList<LPPreviousMessage>();
        try {
            JSONArray result = reply.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject item = result.getJSONObject(i);
                // A missing message text becomes null. A data member that is missing or is not an
                // object also becomes null.
                messages.add(new LPPreviousMessage(item.getInt("id"), item.optString("message", null), item.optJSONObject("data")));
            }
        } catch (JSONException ex) {
            // Any other shape is reported like a transport failure, with the JSONException as the
            // cause.
            throw new LPRPCException("Unreadable message inbox", ex);
        }
        return messages;
    }

    public void deviceEvent(LPDevice device, LPDeviceEventType eventType) throws LPRPCException {
        // The event is sent as the enum's toString text.
        call("deviceEvent", device, "event", eventType.toString());
    }

    /**
     * Sends the request and returns the reply, which holds the result; the names and values
     * follow the device into params in pairs.
     */
    private JSONObject call(String method, LPDevice device, Object... namesAndValues) throws LPRPCException {
        JSONObject reply;
        try {
            JSONObject params = new JSONObject();
            params.put("clientKey", clientKey);
            params.put("device", toJSON(device));
            // Pairs are read by position: each even index is a name, cast to String, and the next
            // entry is its value. For example, ("offset", 0, "limit", 10) gives params offset 0
            // and limit 10. An odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                params.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("id", ++requestId);
            request.put("method", method);
            request.put("params", params);
            // A body that is not JSON throws JSONException here, which becomes the "Unreadable
            // reply" exception below.
            reply = new JSONObject(post(request.toString()));
        } catch (IOException ex) {
            throw new LPRPCException("Calling " + method + " failed", ex);
        } catch (JSONException ex) {
            throw new LPRPCException("Unreadable reply to " + method, ex);
        }
        // Only an errors array counts as failure, and a reply with neither errors nor result is
        // returned unchanged. Each error is taken as a string, so ["Invalid client key"] surfaces
        // with the message "API errors: [Invalid client key]".
        JSONArray errors = reply.optJSONArray("errors");
        if (errors != null) {
            List<String> apiErrors = new ArrayList<String>();
            for (int i = 0; i < errors.length(); i++) {
                apiErrors.add(errors.optString(i));
            }
            throw new LPRPCException(apiErrors);
        }
        return reply;
    }

    private String post(String body) throws IOException {
        // A new connection is opened per call, and disconnect in finally releases it however the
        // call ends.
        HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Any status other than 200 fails before the body is read. A path the service does not
            // serve gives IOException "HTTP status 404", which call wraps as the cause.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP status " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to the end of the stream in 4 KB chunks and decodes the whole body at once, so
            // a multi-byte UTF-8 character split across two chunks is still decoded correctly.
            for (int count; (count = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static JSONObject toJSON(LPDevice device) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", device.getUid());
        // Type and environment are required; a device lacking either throws NullPointerException
        // here. The tests see ANDROID and DEV for an Android development device.
        json.put("type", device.getType().toString());
        json.put("environment", device.getEnvironment().toString());
        // fields is left out when the device has none. The info values use putOpt, which skips
        // nulls, so a missing value is simply absent.
        if (device.getFields() != null) {
            json.put("fields", device.getFields().getJSONData());
        }
        json.putOpt("infoHardware", device.getInfoHardware());
        json.putOpt("infoSystem", device.getInfoSystem());
        json.putOpt("infoSystemLanguage", device.getInfoSystemLanguage());
        json.putOpt("infoTimezone", device.getInfoTimezone());
        return json;
    }
}

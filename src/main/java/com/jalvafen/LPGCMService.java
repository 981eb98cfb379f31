/*
 * Receives Google Cloud Messaging (GCM) callbacks and routes them through the shared push client.
 * A new registration starts server registration, errors go to the client's listeners, and each
 * incoming push becomes a message handed to the subclass. A push is handled only when the device
 * is registered with both GCM and the server. Its extras give a numeric id, the text and optional
 * JSON data, and a push whose id equals the last stored id is dropped.
 */
package com.jalvafen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.jalvafen.rpc.model.LPMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class LPGCMService extends GCMBaseIntentService {

    private static final String LOG_TAG = LPPushClient.LOG_TAG;

    private static final String LP_MESSAGE = "message";
    private static final String LP_MESSAGE_ID = "messageId";

    /**
     * The sender id is read when the service is constructed, so initWithConfiguration must have
     * loaded it by then; otherwise it is null.
     */
    public LPGCMService() {
        super(LPPushClient.getInstance().getSenderId());
    }

    @Override
    protected void onRegistered(Context ctx, String registrationId) {
        // The registrationId argument is not used; registerDeviceWithServer reads the id from
        // GCMRegistrar itself.
        LPPushClient.getInstance().registerDeviceWithServer(ctx);
    }

    @Override
    protected void onUnregistered(Context ctx, String registrationId) {
    }

    @Override
    protected void onError(Context ctx, String errorId) {
        LPPushClient.getInstance().gcmErrorOccurred(errorId);
        Log.e(LOG_TAG, "Error received from GCMBaseIntentService: " + errorId);
    }

    @Override
    protected void onMessage(Context ctx, Intent intent) {
        if (LPPushClient.getInstance().isDeviceRegistered(ctx)) {
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                // A missing or non-numeric id becomes 0. The stored id starts at -1, so the first
                // such push is delivered, but a later one that also gets 0 matches the stored 0
                // and is dropped.
                int messageId = getIntFromExtras(extras, LP_MESSAGE_ID, 0);
                String messageText = extras.getString(LP_MESSAGE);
                JSONObject extendedData = getDataFromExtras(extras);

                // skip a repeated delivery of the last received message
                if (LPPushClient.getInstance().getLastMessageIdReceived(ctx) != messageId) {
                    // The id is stored before the subclass runs, so a redelivery that arrives
                    // while or after it handles the message is dropped.
                    LPPushClient.getInstance().setLastMessageIdReceived(ctx, messageId);
                    LPMessage message = new LPMessage(messageId, messageText, extendedData);
                    onMessage(ctx, message);
                }
            } else {
                // A push without extras skips the repeat check and reaches the subclass as an
                // empty message.
                onMessage(ctx, new LPMessage());
            }
        }
    }

    protected abstract void onMessage(Context ctx, LPMessage message);

    private static int getIntFromExtras(Bundle extras, String key, int defaultValue) {
        String value = extras.getString(key);
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {

        }
        return defaultValue;
    }

    /**
     * Returns null when there is no "data" extra or when it fails to parse as JSON.
     */
    private static JSONObject getDataFromExtras(Bundle extras) {
        if (extras.getString("data") != null) {
            String data = extras.getString("data");
            try {
                return (JSONObject) new JSONTokener(data).nextValue();
            } catch (JSONException ex) {
                Log.e(LOG_TAG, "Error parsing JSON from extended data of message", ex);
            }
        }
        return null;
    }

}

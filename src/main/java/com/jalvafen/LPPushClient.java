/*
 * Keeps one shared client that loads push settings from an XML asset, tracks GCM and server
 * registration, and sends device records, data, events and inbox requests through an RPC client.
 * Each public call that needs a registered device checks both registrations first, then calls a
 * package-level method. That method reads the registration id on the caller's thread and queues
 * the RPC on a single-thread executor, so requests reach the server one at a time in the order
 * they were queued. Results go to weakly held listeners on that executor thread.
 * initWithConfiguration must run before any server call, because it creates the client those tasks
 * use. The last delivered message id is kept in shared preferences for the GCM service's repeat
 * check.
 */
package com.jalvafen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.jalvafen.rpc.LPClient;
import com.jalvafen.rpc.LPRPCException;
import com.jalvafen.rpc.model.LPDevice;
import com.jalvafen.rpc.model.LPDeviceEnvironment;
import com.jalvafen.rpc.model.LPDeviceEventType;
import com.jalvafen.rpc.model.LPDeviceType;
import com.jalvafen.rpc.model.LPMessage;
import com.jalvafen.rpc.model.LPPreviousMessage;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LPPushClient {

    /**
     * Package-visible so the GCM service logs under the same tag.
     */
    static final String LOG_TAG = "JalvaFen";
    private static final String LP_PREFS = "com.jalvafen";
    private static final String LP_PREF_LASTMESSAGEID = "lastmessageid";
    private static final String LP_FIELD_META = "lp:meta";

    /**
     * Created eagerly when the class loads; the empty private constructor leaves every field at
     * its declared default until initWithConfiguration runs.
     */
    private static final LPPushClient instance = new LPPushClient();

    /**
     * Set as soon as the first initWithConfiguration call starts, even if loading the asset then
     * fails, so later calls never reload the configuration.
     */
    private boolean initialized;
    /**
     * Default endpoint, replaced only when the asset supplies a com.jalvafen.server entry.
     */
    private String server = "https://api.push-relay.example/rpc-api/";
    private LPDeviceEnvironment environment = LPDeviceEnvironment.Production;
    private String senderId;
    private String clientKey;
    private LPClient client;
    /**
     * One worker thread runs every server call in the order submitted; for example, an unregister
     * queued before a setData call finishes its RPC before setData's RPC starts.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Held weakly, so being listed here does not keep a listener reachable; every access
     * synchronizes on this list.
     */
    private List<WeakReference<LPPushClientListener>> listeners = new ArrayList<WeakReference<LPPushClientListener>>();

    /**
     * Pull-parses the asset. Each <config> start tag makes its first attribute value the current
     * key, the next text event is stored under that key, and every end tag clears the key. For
     * example, <config name="com.jalvafen.client_key">abc</config> sets clientKey to abc. Keys not
     * matched below are ignored.
     */
    public void initWithConfiguration(Context context, String assetName) {
        if (!this.initialized) {
            this.initialized = true;
            InputStream in = null;
            try {
                in = context.getAssets().open(assetName);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(in, null);

                String configKey = null;
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xpp.getName().equals("config")) {
                            // Takes the first attribute by position, whatever its name; a <config>
                            // tag with no attributes makes this call throw, which ends parsing
                            // through the catch below.
                            configKey = xpp.getAttributeValue(0);
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Clearing on every end tag keeps whitespace or text after </config> from
                        // overwriting the value just read.
                        configKey = null;
                    } else if (eventType == XmlPullParser.TEXT) {
                        // Text outside a <config> element, where no key is set, is skipped.
                        if (configKey != null) {
                            if (configKey.equals("com.jalvafen.sender_id")) {
                                this.senderId = xpp.getText();
                            } else if (configKey.equals("com.jalvafen.client_key")) {
                                this.clientKey = xpp.getText();
                            } else if (configKey.equals("com.jalvafen.environment")) {
                                String environment = xpp.getText();
                                // Only an exact match with Development's name selects it; any
                                // other text, including text with surrounding whitespace, falls
                                // back to Production.
                                if (environment.equals(LPDeviceEnvironment.Development.toString())) {
                                    this.environment = LPDeviceEnvironment.Development;
                                } else {
                                    this.environment = LPDeviceEnvironment.Production;
                                }
                            } else if (configKey.equals("com.jalvafen.server")) {
                                this.server = xpp.getText();
                            }
                        }
                    }
                    eventType = xpp.next();
                }
            } catch (Exception ex) {
                // On any failure, the values read so far stay and the rest keep their defaults;
                // the client below is still created with them.
                Log.e(LOG_TAG, "Exception occurred when loading jalvafen.xml. Is it missing from the assets/ folder?");
                ex.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                    }
                }
            }
            Log.d(LOG_TAG, "Initialized");
            Log.d(LOG_TAG, "- sender id=" + getSenderId());
            // The key is logged only in the shortened form from getClientKeySummary.
            Log.d(LOG_TAG, "- client key=" + getClientKeySummary(this.clientKey));
            Log.d(LOG_TAG, "- environment=" + getEnvironment());
            Log.d(LOG_TAG, "- server=" + server);
            // Every server task queued later uses this client, so a server call made before the
            // first initWithConfiguration has no client to use.
            this.client = new LPClient(server, this.clientKey);
        }
    }

    /**
     * Keeps the first 12 characters and appends "...". A 20-character key logs as 12 characters
     * plus the dots, while a key of 12 or fewer characters, or null, is returned unchanged.
     */
    private static String getClientKeySummary(String clientKey) {
        int summaryLength = 12;
        if (clientKey != null && clientKey.length() > summaryLength)
            return clientKey.substring(0, summaryLength) + "...";
        return clientKey;
    }

    public String getSenderId() {
        return this.senderId;
    }

    public LPDeviceEnvironment getEnvironment() {
        return this.environment;
    }

    private LPPushClient() {
    }

    /**
     * Returns the one eagerly created instance; the private constructor allows no other.
     */
    public static LPPushClient getInstance() {
        return instance;
    }

    /**
     * Replaces every registered listener, including ones added with addListener, with this single
     * one.
     */
    public void setListener(LPPushClientListener listener) {
        synchronized (this.listeners) {
            this.listeners.clear();
            this.listeners.add(new WeakReference<LPPushClientListener>(listener));
        }
    }

    /**
     * Adds the listener unless the same object, compared by identity, is already held; the check
     * and the add run under one lock, so two threads cannot both add it.
     */
    public void addListener(LPPushClientListener listener) {
        synchronized (this.listeners) {
            if (!isListenerRegistered(listener)) {
                this.listeners.add(new WeakReference<LPPushClientListener>(listener));
            }
        }
    }

    /**
     * Removes each entry that points to this listener and, in the same pass, each entry whose
     * listener has been collected.
     */
    public void removeListener(LPPushClientListener listener) {
        synchronized (this.listeners) {
            Iterator<WeakReference<LPPushClientListener>> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<LPPushClientListener> weakRef = iterator.next();
                // A cleared reference skips this identity test and falls through to remove, which
                // prunes dead entries.
                if (weakRef.get() != null) {
                    if (weakRef.get() != listener) {
                        continue;
                    }
                }
                iterator.remove();
            }
        }
    }

    /**
     * Identity check used by addListener; the lock is reentrant, so taking it again while
     * addListener holds it does not block.
     */
    private boolean isListenerRegistered(LPPushClientListener listener) {
        synchronized (this.listeners) {
            for (WeakReference<LPPushClientListener> listenerRef : this.listeners) {
                if (listenerRef.get() == listener) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs GCMRegistrar's checks of the device and of the app manifest.
     */
    public void performSanityChecks(Context context) {
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
    }

    /**
     * True only when GCM holds a registration id and the server flag is also set; that flag is set
     * after a successful register RPC. The public data, event and inbox calls below all require
     * this.
     */
    public boolean isDeviceRegistered(Context context) {
        return GCMRegistrar.isRegistered(context) && GCMRegistrar.isRegisteredOnServer(context);
    }

    /**
     * Takes the first missing step. With no GCM registration it asks GCM to register, and the GCM
     * service's onRegistered callback then calls registerDeviceWithServer. With a GCM id but no
     * server flag it goes straight to server registration. When both are set it does nothing.
     */
    public void registerDevice(Context context) {
        if (!isDeviceRegistered(context)) {
            if (!GCMRegistrar.isRegistered(context)) {
                GCMRegistrar.register(context, getSenderId());
            } else {
                if (!GCMRegistrar.isRegisteredOnServer(context)) {
                    registerDeviceWithServer(context);
                }
            }
        }
    }

    /**
     * Undoes registration in two passes. If the server flag is set, it queues the server
     * unregister, whose success clears the flag and calls this method again. That second call
     * takes the else branch and unregisters from GCM. If the server RPC fails, the GCM
     * registration stays.
     */
    public void unregisterDevice(Context context) {
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            unregisterDeviceWithServer(context, GCMRegistrar.getRegistrationId(context));
        } else {
            if (GCMRegistrar.isRegistered(context)) {
                GCMRegistrar.unregister(context);
            }
        }
    }

    /**
     * Sends an AppLaunch device event; when the device is not registered it only logs.
     */
    public void notifyAppLaunch(Context context) {
        if (isDeviceRegistered(context)) {
            notifyAppLaunchOnServer(context, LPDeviceEventType.AppLaunch);
        } else {
            Log.e(LOG_TAG, "Cannot notify app launch when device is not registered");
        }
    }

    /**
     * Acknowledges a message by its id alone; its text and data are not sent.
     */
    public void notifyMessageHasBeenReceived(Context context, LPMessage message) {
        notifyMessageWithMessageIdHasBeenReceived(context, message.getMessageId());
    }

    public void notifyMessageWithMessageIdHasBeenReceived(Context context, int messageId) {
        if (isDeviceRegistered(context)) {
            sendMessageResponse(context, messageId);
        } else {
            Log.e(LOG_TAG, "Cannot send message response when device is not registered");
        }
    }

    /**
     * Both setData overloads send on the executor thread and report only to the log; no listener
     * callback covers them.
     */
    public void setData(final Context ctx, Map<String, String> data) {
        if (isDeviceRegistered(ctx)) {
            setDataOnServer(ctx, data);
        } else {
            Log.e(LOG_TAG, "Cannot set data when device is not registered");
        }
    }

    public void setData(final Context ctx, JSONObject data) {
        if (isDeviceRegistered(ctx)) {
            setDataOnServer(ctx, data);
        } else {
            Log.e(LOG_TAG, "Cannot set data when device is not registered");
        }
    }

    /**
     * Results arrive through messageInboxReceived or messageInboxRetrievalFailed on the listeners,
     * not as a return value.
     */
    public void getMessageInbox(Context ctx, int offset, int limit) {
        if (isDeviceRegistered(ctx)) {
            getMessageInboxOnServer(ctx, offset, limit);
        } else {
            Log.e(LOG_TAG, "Cannot get message inbox when device is not registered");
        }
    }

    /**
     * Shows a dialog asking for an identifier and, on Ok, sends the entered text as device data
     * under the lp:meta key. ctx must be able to host a dialog, Cancel sends nothing, and setData
     * only logs if the device is not registered.
     */
    public void startDeviceDetection(final Context ctx) {
        final EditText input = new EditText(ctx);
        new AlertDialog.Builder(ctx).setTitle("Device Detection").setMessage("Please enter your identifier").setView(input).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                Map<String, String> data = new HashMap<String, String>();
                data.put(LP_FIELD_META, value);
                setData(ctx, data);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Stores the id for the GCM service's repeat check; commit writes synchronously, so the value
     * is saved before the caller goes on to dispatch the message.
     */
    protected void setLastMessageIdReceived(Context ctx, int messageId) {
        SharedPreferences prefs = ctx.getSharedPreferences(LP_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LP_PREF_LASTMESSAGEID, messageId);
        editor.commit();
    }

    protected int getLastMessageIdReceived(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(LP_PREFS, Context.MODE_PRIVATE);
        // -1 when nothing has been stored, so a first push with id 0 is not treated as a repeat.
        return prefs.getInt(LP_PREF_LASTMESSAGEID, -1);
    }

    /**
     * Called from the GCM service's onError; it only forwards the error to listeners.
     */
    protected void gcmErrorOccurred(String errorId) {
        notifyGcmErrorOccurred(errorId);
    }

    /**
     * Builds the full device record (model, OS release, locale and UTC offset) and registers it.
     * Only a successful RPC sets GCM's on-server flag, which isDeviceRegistered then requires.
     */
    void registerDeviceWithServer(final Context context) {
        // Read on the calling thread before the task is queued; the other server methods below do
        // the same.
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        Log.d(LOG_TAG, "registering device");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The offset is the zone's offset at the current moment, including daylight
                // saving, in seconds: for UTC+2, getOffset gives 7200000 ms, which is sent as
                // "7200".
                LPDevice device = new LPDevice(registrationId, LPDeviceType.Android,
                        getEnvironment(), null, Build.MODEL, Build.VERSION.RELEASE,
                        Locale.getDefault().toString(),
                        String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000));
                try {
                    client.register(device);
                    Log.d(LOG_TAG, "Device registration successful");
                    GCMRegistrar.setRegisteredOnServer(context, true);
                    notifyDeviceRegisteredSuccessfully(device);
                } catch (LPRPCException ex) {
                    String errorMessage = null;
                    // API errors in the exception get their own message; otherwise a generic one
                    // is logged and passed to listeners.
                    if (ex.getApiErrors() != null) {
                        errorMessage = "API errors in registration response: " + ex.getApiErrors();
                    } else {
                        errorMessage = "Unexpected exception during device registration";
                    }
                    Log.e(LOG_TAG, errorMessage, ex);
                    // Listeners receive the same text that was logged.
                    notifyDeviceRegistrationFailed(device, errorMessage);
                }
            }
        });
    }

    /**
     * Uses the registration id passed in rather than reading it, and sends only id, type and
     * environment.
     */
    void unregisterDeviceWithServer(final Context context, final String registrationId) {
        Log.d(LOG_TAG, "unregistering device");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                LPDevice device = new LPDevice(registrationId, LPDeviceType.Android, getEnvironment());
                try {
                    client.unregister(device);
                    Log.d(LOG_TAG, "Device unregistration successful");
                    GCMRegistrar.setRegisteredOnServer(context, false);
                    // Calling unregisterDevice again after the flag is cleared makes it take the
                    // GCM unregister branch, which completes the second pass.
                    unregisterDevice(context);
                    notifyDeviceUnregisteredSuccessfully(device);
                } catch (LPRPCException ex) {
                    String errorMessage = null;
                    if (ex.getApiErrors() != null) {
                        errorMessage = "API errors in unregistration response: " + ex.getApiErrors();
                    } else {
                        errorMessage = "Unexpected exception during device unregistration";
                    }
                    Log.e(LOG_TAG, errorMessage, ex);
                    notifyDeviceUnregistrationFailed(device, errorMessage);
                }
            }
        });
    }

    /**
     * The LPMessage sent carries only the id, with no text or data; failures are only logged.
     */
    void sendMessageResponse(final Context context, final int messageId) {
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        Log.d(LOG_TAG, "sending message response");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    client.messageResponse(new LPDevice(registrationId, LPDeviceType.Android, getEnvironment()), new LPMessage(messageId, null, null));
                    Log.d(LOG_TAG, "Message response sending successful");
                } catch (LPRPCException ex) {
                    if (ex.getApiErrors() != null) {
                        Log.e(LOG_TAG, "API errors while sending message response: " + ex.getApiErrors());
                    } else {
                        Log.e(LOG_TAG, "Unexpected exception when sending message response", ex);
                    }
                }
            }
        });
    }

    /**
     * The map is read when the task runs, not when it is queued.
     */
    void setDataOnServer(final Context context, final Map<String, String> data) {
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        Log.d(LOG_TAG, "setting device data");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    client.setData(new LPDevice(registrationId, LPDeviceType.Android, getEnvironment()), data);
                    Log.d(LOG_TAG, "Setting data successful");
                } catch (LPRPCException ex) {
                    if (ex.getApiErrors() != null) {
                        Log.e(LOG_TAG, "API errors while setting device data: " + ex.getApiErrors());
                    } else {
                        Log.e(LOG_TAG, "Unexpected exception when setting device data", ex);
                    }
                }
            }
        });
    }

    /**
     * Same as the map overload, but passes the JSON object through as given.
     */
    void setDataOnServer(final Context context, final JSONObject data) {
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        Log.d(LOG_TAG, "setting device data");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    client.setData(new LPDevice(registrationId, LPDeviceType.Android, getEnvironment()), data);
                    Log.d(LOG_TAG, "Setting data successful");
                } catch (LPRPCException ex) {
                    if (ex.getApiErrors() != null) {
                        Log.e(LOG_TAG, "API errors while setting device data: " + ex.getApiErrors());
                    } else {
                        Log.e(LOG_TAG, "Unexpected exception when setting device data", ex);
                    }
                }
            }
        });
    }

    /**
     * Passes offset and limit to the server unchanged and hands the returned list to listeners;
     * unlike setData and the app-launch call, a failure here also reaches listeners.
     */
    void getMessageInboxOnServer(final Context context, final int offset, final int limit) {
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        Log.d(LOG_TAG, "getting message inbox");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LPPreviousMessage> messages = client.getMessageInbox(new LPDevice(registrationId, LPDeviceType.Android, getEnvironment()), offset, limit);
                    Log.d(LOG_TAG, "Message inbox received successfully. number of messages: " + messages.size());
                    notifyMessageInboxReceived(messages);
                } catch (LPRPCException ex) {
                    String errorMessage = null;
                    if (ex.getApiErrors() != null) {
                        errorMessage = "API errors in message inbox response: " + ex.getApiErrors();
                    } else {
                        errorMessage = "Unexpected exception during message inbox retrieval";
                    }
                    Log.e(LOG_TAG, errorMessage, ex);
                    notifyMessageInboxRetrievalFailed(errorMessage);
                }
            }
        });
    }

    /**
     * eventType is sent as given; notifyAppLaunch, its only caller here, passes AppLaunch.
     */
    void notifyAppLaunchOnServer(final Context context, final LPDeviceEventType eventType) {
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        Log.d(LOG_TAG, "Notifying app launch");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    client.deviceEvent(new LPDevice(registrationId, LPDeviceType.Android, getEnvironment()), eventType);
                    Log.d(LOG_TAG, "Notify app launch successful");
                } catch (LPRPCException ex) {
                    if (ex.getApiErrors() != null) {
                        Log.e(LOG_TAG, "API errors while notifying app launch: " + ex.getApiErrors());
                    } else {
                        Log.e(LOG_TAG, "Unexpected exception when notifying app launch", ex);
                    }
                }
            }
        });
    }

    /**
     * Listener callbacks run on the executor thread while the list lock is held; the loop walks a
     * copy of the list, so a listener may add or remove listeners from there.
     */
    private void notifyDeviceRegisteredSuccessfully(LPDevice device) {
        synchronized (this.listeners) {
            for (WeakReference<LPPushClientListener> listenerWeakRef : new ArrayList<WeakReference<LPPushClientListener>>(this.listeners)) {
                // A collected listener is skipped here, but its entry stays in the list; the
                // notify methods below repeat this pattern.
                LPPushClientListener listener = listenerWeakRef.get();
                if (listener != null) {
                    listener.deviceRegisteredSuccessfully(device);
                }
            }
        }
    }

    private void notifyDeviceRegistrationFailed(LPDevice device, String error) {
        synchronized (this.listeners) {
            for (WeakReference<LPPushClientListener> listenerWeakRef : new ArrayList<WeakReference<LPPushClientListener>>(this.listeners)) {
                LPPushClientListener listener = listenerWeakRef.get();
                if (listener != null) {
                    listener.deviceRegistrationFailed(device, error);
                }
            }
        }
    }

    private void notifyDeviceUnregisteredSuccessfully(LPDevice device) {
        synchronized (this.listeners) {
            for (WeakReference<LPPushClientListener> listenerWeakRef : new ArrayList<WeakReference<LPPushClientListener>>(this.listeners)) {
                LPPushClientListener listener = listenerWeakRef.get();
                if (listener != null) {
                    listener.deviceUnregisteredSuccessfully(device);
                }
            }
        }
    }

    private void notifyDeviceUnregistrationFailed(LPDevice device, String error) {
        synchronized (this.listeners) {
            for (WeakReference<LPPushClientListener> listenerWeakRef : new ArrayList<WeakReference<LPPushClientListener>>(this.listeners)) {
                LPPushClientListener listener = listenerWeakRef.get();
                if (listener != null) {
                    listener.deviceUnregistrationFailed(device, error);
                }
            }
        }
    }

    private void notifyMessageInboxReceived(List<LPPreviousMessage> messages) {
        synchronized (this.listeners) {
            for (WeakReference<LPPushClientListener> listenerWeakRef : new ArrayList<WeakReference<LPPushClientListener>>(this.listeners)) {
                LPPushClientListener listener = listenerWeakRef.get();
                if (listener != null) {
                    listener.messageInboxReceived(messages);
                }
            }
        }
    }

    private void notifyMessageInboxRetrievalFailed(String error) {
        synchronized (this.listeners) {
            for (WeakReference<LPPushClientListener> listenerWeakRef : new ArrayList<WeakReference<LPPushClientListener>>(this.listeners)) {
                LPPushClientListener listener = listenerWeakRef.get();
                if (listener != null) {
                    listener.messageInboxRetrievalFailed(error);
                }
            }
        }
    }

    private void notifyGcmErrorOccurred(String error) {
        synchronized (this.listeners) {
            for (WeakReference<LPPushClientListener> listenerWeakRef : new ArrayList<WeakReference<LPPushClientListener>>(this.listeners)) {
                LPPushClientListener listener = listenerWeakRef.get();
                if (listener != null) {
                    // This notification comes from the GCM service's onError thread, not from the
                    // executor.
                    listener.gcmErrorOccurred(error);
                }
            }
        }
    }

}

package com.jalvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.jalvafen.example.Example;
import com.jalvafen.example.ExampleGCMService;
import com.jalvafen.rpc.LPClient;
import com.jalvafen.rpc.LPRPCException;
import com.jalvafen.rpc.model.LPDevice;
import com.jalvafen.rpc.model.LPDeviceEnvironment;
import com.jalvafen.rpc.model.LPDeviceType;
import com.jalvafen.rpc.model.LPMessage;
import com.jalvafen.rpc.model.LPOutgoingMessage;
import com.jalvafen.stub.StandInPushService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LPPushClientTest {

    /**
     * Used both as the GCM answer and as the key for reading the device back, since the callback
     * text shows that the device uid equals this registration id.
     */
    private static final String REGISTRATION_ID = "test-registration-id";

    /**
     * The example app's GCM service, recording what reaches its onMessage.
     */
    public static class RecordingService extends ExampleGCMService {
        /**
         * Static because every deliver builds a new service instance. Synchronized because
         * onMessage runs on the IntentService worker thread while the test thread reads the list.
         */
        static final List<LPMessage> received = Collections.synchronizedList(new ArrayList<LPMessage>());

        @Override
        protected void onMessage(Context ctx, LPMessage message) {
            received.add(message);
            super.onMessage(ctx, message);
        }
    }

    private Context app;
    private LPPushClient client = LPPushClient.getInstance();
    private StandInPushService standIn;
    private Example.Callbacks callbacks = new Example.Callbacks();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIn = Example.startStandIn(app);
        client.addListener(callbacks);
        // The list outlives each test, so it is cleared here.
        RecordingService.received.clear();
    }

    @After
    public void tearDown() {
        client.removeListener(callbacks);
        standIn.stop();
    }

    private void register() throws Exception {
        client.registerDevice(app);
        Example.answerRegister(RecordingService.class, REGISTRATION_ID);
        assertEquals("deviceRegisteredSuccessfully " + REGISTRATION_ID, callbacks.next());
    }

    /**
     * Server calls run in order on one thread, so once this inbox answer arrives the earlier
     * calls are done.
     */
    private void awaitServerCalls() throws Exception {
        // Offset 0 and limit 0 ask for no messages, so the expected answer is the empty list,
        // printed as [].
        client.getMessageInbox(app, 0, 0);
        assertEquals("messageInboxReceived []", callbacks.next());
    }

    private JSONObject device() throws Exception {
        return standIn.device(REGISTRATION_ID);
    }

    @Test
    public void configurationComesFromTheAsset() {
        // Both values come from the jalvafen.xml asset that ExampleApplication loads when the app
        // starts.
        assertEquals("example-sender-4711", client.getSenderId());
        assertEquals(LPDeviceEnvironment.Development, client.getEnvironment());
    }

    @Test
    public void sanityChecksNeedTheGcmServicePackage() {
        try {
            client.performSanityChecks(app);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        Example.installGcmService(app);
        client.performSanityChecks(app);
    }

    @Test
    public void registerStoresTheDeviceAndNotifiesAddedListenersOnly() throws Exception {
        // This listener removes itself from inside its own callback. The other listener must still
        // receive the same callback.
        Example.Callbacks oneShot = new Example.Callbacks() {
            @Override
            public void deviceRegisteredSuccessfully(LPDevice device) {
                super.deviceRegisteredSuccessfully(device);
                client.removeListener(this);
            }
        };
        // setListener followed by addListener leaves two listeners, and both are expected to be
        // notified.
        client.setListener(oneShot);
        client.addListener(callbacks);
        Example.Callbacks removed = new Example.Callbacks();
        client.addListener(removed);
        // A listener that is added and then removed must receive nothing, which isEmpty checks at
        // the end.
        client.removeListener(removed);
        client.registerDevice(app);
        Intent request = Example.answerRegister(RecordingService.class, REGISTRATION_ID);
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("example-sender-4711", request.getStringExtra("sender"));
        assertEquals("deviceRegisteredSuccessfully " + REGISTRATION_ID, oneShot.next());
        assertEquals("deviceRegisteredSuccessfully " + REGISTRATION_ID, callbacks.next());

        assertEquals("ANDROID", device().getString("type"));
        assertEquals("DEV", device().getString("environment"));
        // Filled from the platform: Build.MODEL as the hardware and the default locale's text,
        // such as en_US, as the language.
        assertEquals(Build.MODEL, device().getString("infoHardware"));
        assertEquals(Locale.getDefault().toString(), device().getString("infoSystemLanguage"));
        assertTrue(client.isDeviceRegistered(app));
        assertTrue(removed.isEmpty());
    }

    @Test
    public void refusedServerRegistrationIsRetriedAlone() throws Exception {
        standIn.stop();
        // Restarted on the same port with another client key, so the client's key no longer
        // matches and registration is refused with "Invalid client key".
        standIn = new StandInPushService(standIn.getPort(), "another-client-key");
        standIn.start();
        client.registerDevice(app);
        Example.answerRegister(RecordingService.class, REGISTRATION_ID);
        assertEquals("deviceRegistrationFailed API errors in registration response: [Invalid client key]", callbacks.next());
        assertFalse(client.isDeviceRegistered(app));

        standIn.stop();
        standIn = Example.startStandIn(app);
        // Registering again must reuse the stored GCM registration id and call only the server.
        // That no new GCM request is queued is checked below.
        client.registerDevice(app);
        assertEquals("deviceRegisteredSuccessfully " + REGISTRATION_ID, callbacks.next());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("ANDROID", device().getString("type"));
    }

    @Test
    public void unregisterDropsTheDeviceThenTheGcmRegistration() throws Exception {
        register();
        client.unregisterDevice(app);
        assertEquals("deviceUnregisteredSuccessfully " + REGISTRATION_ID, callbacks.next());
        assertNull(device());
        Intent request = Example.answerUnregister(RecordingService.class);
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", request.getAction());
        assertFalse(GCMRegistrar.isRegistered(app));
    }

    @Test
    public void pushesReachTheAppOnceAndOnlyWhenRegistered() throws Exception {
        // Before registration this push must not reach onMessage.
        Example.deliver(RecordingService.class, Example.push(1, "too early", null));
        assertTrue(RecordingService.received.isEmpty());

        register();
        Intent push = Example.push(7, "Hello", new JSONObject().put("link", "example://7"));
        Example.deliver(RecordingService.class, push);
        Example.deliver(RecordingService.class, push);
        // A RECEIVE with no extras still reaches onMessage, as a message with id 0 and null text.
        // received therefore holds two entries: push 7 once, since the repeat was dropped, and
        // this empty one.
        Example.deliver(RecordingService.class, new Intent("com.google.android.c2dm.intent.RECEIVE"));

        assertEquals(2, RecordingService.received.size());
        LPMessage message = RecordingService.received.get(0);
        assertEquals(7, message.getMessageId());
        assertEquals("Hello", message.getMessage());
        assertEquals("example://7", message.getData().getString("link"));
        LPMessage empty = RecordingService.received.get(1);
        assertEquals(0, empty.getMessageId());
        assertNull(empty.getMessage());
    }

    @Test
    public void receivedMessageIsReportedOnlyWhenRegistered() throws Exception {
        client.notifyMessageWithMessageIdHasBeenReceived(app, 5);
        assertTrue(standIn.calls().isEmpty());

        register();
        client.notifyMessageWithMessageIdHasBeenReceived(app, 5);
        awaitServerCalls();
        assertEquals(5, device().getJSONArray("opened").getInt(0));
    }

    @Test
    public void appLaunchIsRecorded() throws Exception {
        register();
        client.notifyAppLaunch(app);
        awaitServerCalls();
        assertEquals("lp:appLaunch", device().getJSONArray("events").getString(0));
    }

    @Test
    public void deviceDataAsMapAndAsJsonReachTheFields() throws Exception {
        register();
        // Both forms are merged into the same fields object: the second call adds name and keeps
        // plan.
        client.setData(app, Collections.singletonMap("plan", "gold"));
        client.setData(app, new JSONObject().put("name", "Ada"));
        awaitServerCalls();
        JSONObject fields = device().getJSONObject("fields");
        assertEquals("gold", fields.getString("plan"));
        assertEquals("Ada", fields.getString("name"));
    }

    @Test
    public void inboxIsPagedNewestFirstAndFailsWithoutService() throws Exception {
        register();
        for (String text : new String[] {"first", "second", "third"}) {
            standIn.send(new LPOutgoingMessage(text));
        }
        // The inbox is newest first, so offset 1 and limit 1 skip "third" and return "second",
        // which carries id 2.
        client.getMessageInbox(app, 1, 1);
        assertEquals("messageInboxReceived [id: 2, message: second, data: null, extendedData: null]", callbacks.next());

        standIn.stop();
        client.getMessageInbox(app, 0, 10);
        assertEquals("messageInboxRetrievalFailed Unexpected exception during message inbox retrieval", callbacks.next());
    }

    @Test
    public void deviceDetectionSendsTheIdentifierOnOkOnly() throws Exception {
        register();
        Activity activity = Robolectric.setupActivity(Activity.class);
        client.startDeviceDetection(activity);
        Example.pressDialogButton("ada-phone", AlertDialog.BUTTON_POSITIVE);
        client.startDeviceDetection(activity);
        // Cancel must send nothing, so the fields end up holding only the lp:meta value from the
        // Ok press.
        Example.pressDialogButton("cancelled-id", AlertDialog.BUTTON_NEGATIVE);
        awaitServerCalls();
        assertEquals("{\"lp:meta\":\"ada-phone\"}", device().getJSONObject("fields").toString());
    }

    @Test
    public void gcmErrorReachesListeners() throws Exception {
        // A REGISTRATION intent with only an error extra reaches listeners as gcmErrorOccurred
        // with that error text.
        Example.deliver(RecordingService.class, new Intent(Example.GCM_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("gcmErrorOccurred SERVICE_NOT_AVAILABLE", callbacks.next());
    }

    @Test
    public void failureWithoutApiAnswerCarriesItsCause() throws Exception {
        LPClient wrongPath = new LPClient("http://localhost:" + standIn.getPort() + "/other/", "example-client-key-0123456789");
        try {
            wrongPath.register(new LPDevice("some-id", LPDeviceType.Android, LPDeviceEnvironment.Development));
            fail();
        } catch (LPRPCException ex) {
            assertNull(ex.getApiErrors());
            assertEquals("HTTP status 404", ex.getCause().getMessage());
        }
    }
}

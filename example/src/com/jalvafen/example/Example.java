package com.jalvafen.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.jalvafen.LPPushClient;
import com.jalvafen.LPPushClientListener;
import com.jalvafen.rpc.model.LPDevice;
import com.jalvafen.rpc.model.LPOutgoingMessage;
import com.jalvafen.rpc.model.LPPreviousMessage;
import com.jalvafen.stub.StandInPushService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowService;

/**
 * Runs the example app under Robolectric (mvn -q test -Dtest=Example), playing the user and the
 * device's GCM service against the push-service stand-in; prints each step and each listener
 * callback. Its helpers serve the tests as well.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Action of the intents the GCM service sends back. The same action carries different extras:
     * registration_id answers a register, unregistered answers an unregister, and error reports a
     * failure.
     */
    public static final String GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LPPushClient client = LPPushClient.getInstance();
        StandInPushService standIn = startStandIn(app);
        Callbacks callbacks = new Callbacks();
        try {
            step("Install the GCM service package and run the sanity checks");
            // Robolectric's package manager starts without this package, and the sanity checks
            // throw UnsupportedOperationException until it is installed.
            installGcmService(app);
            client.performSanityChecks(app);
            System.out.println("sanity checks passed");
            client.addListener(callbacks);

            step("Register the device");
            client.registerDevice(app);
            answerRegister(ExampleGCMService.class, "example-registration-id");
            callbacks.next();

            step("Report the app launch");
            // Neither the launch report nor setData gives a listener callback, so neither is
            // awaited. The inbox call further down is queued behind them, because the client makes
            // its server calls in order on one thread.
            client.notifyAppLaunch(app);

            step("Set device data");
            Map<String, String> data = new HashMap<String, String>();
            data.put("name", "Ada");
            data.put("plan", "gold");
            client.setData(app, data);

            step("Device detection: type an identifier and press Ok");
            Activity activity = Robolectric.setupActivity(Activity.class);
            client.startDeviceDetection(activity);
            // This must follow startDeviceDetection, since pressDialogButton acts on the most
            // recently shown dialog.
            pressDialogButton("ada-phone", AlertDialog.BUTTON_POSITIVE);

            step("Send two messages through the stand-in and deliver each as a push");
            // Keeps the last push intent so it can be delivered a second time after the loop.
            Intent push = null;
            for (String text : new String[] {"Welcome aboard", "Sale starts today"}) {
                Map<String, String> link = new HashMap<String, String>();
                link.put("link", "example://" + text.length());
                int messageId = standIn.send(new LPOutgoingMessage(text, link));
                push = push(messageId, text, new JSONObject(link));
                deliver(ExampleGCMService.class, push);
            }
            step("Deliver the last push again: it is dropped");
            // Same messageId as before, so the client drops it and ExampleGCMService prints
            // nothing for this delivery.
            deliver(ExampleGCMService.class, push);

            step("Read the inbox");
            // Offset 0 and limit 10 ask for the first ten inbox entries. The answer arrives as
            // messageInboxReceived.
            client.getMessageInbox(app, 0, 10);
            callbacks.next();
            System.out.println("stand-in holds: " + standIn);

            step("Unregister the device");
            client.unregisterDevice(app);
            callbacks.next();
            answerUnregister(ExampleGCMService.class);
            System.out.println("registered: " + client.isDeviceRegistered(app) + ", with GCM: " + GCMRegistrar.isRegistered(app));
            System.out.println("stand-in holds: " + standIn);
        } finally {
            // The client comes from getInstance, so without this the listener would stay attached
            // to it after the run.
            client.removeListener(callbacks);
            standIn.stop();
        }
    }

    private static void step(String text) {
        System.out.println();
        System.out.println("== " + text);
    }

    /**
     * Starts the stand-in on the port and with the client key of the app's jalvafen.xml.
     */
    public static StandInPushService startStandIn(Context app) throws Exception {
        StandInPushService standIn = StandInPushService.forConfiguration(app.getAssets().open("jalvafen.xml"));
        standIn.start();
        return standIn;
    }

    /**
     * Installing this package is what lets performSanityChecks pass under Robolectric.
     */
    public static void installGcmService(Context app) {
        PackageInfo gcmService = new PackageInfo();
        gcmService.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gcmService);
    }

    /**
     * Plays the device's GCM service: takes the app's REGISTER request and answers it with a
     * registration id.
     */
    public static Intent answerRegister(Class<? extends Service> service, String registrationId) throws InterruptedException {
        // The REGISTER request must already be queued, or the assert in takeGcmRequest fails. The
        // reply is delivered without inspecting the request, which is returned so callers can
        // check its action and sender.
        Intent request = takeGcmRequest();
        deliver(service, new Intent(GCM_REGISTRATION).putExtra("registration_id", registrationId));
        return request;
    }

    public static Intent answerUnregister(Class<? extends Service> service) throws InterruptedException {
        Intent request = takeGcmRequest();
        deliver(service, new Intent(GCM_REGISTRATION).putExtra("unregistered", "com.jalvafen.example"));
        return request;
    }

    private static Intent takeGcmRequest() {
        // getNextStartedService removes the intent it returns, so each request can be taken only
        // once. With nothing queued it gives null.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no request to the GCM service", request);
        System.out.println("GCM service got " + request.getAction() + " for " + request.getPackage() + ", sender " + request.getStringExtra("sender"));
        return request;
    }

    public static Intent push(int messageId, String text, JSONObject data) {
        // The id travels as a string, so 7 becomes "7". A null data object puts a null data extra,
        // which getStringExtra reads back as null.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("messageId", String.valueOf(messageId)).putExtra("message", text).putExtra("data", data == null ? null : data.toString());
    }

    /**
     * Starts the app's GCM service with the intent and waits until it has handled it.
     */
    public static void deliver(Class<? extends Service> service, Intent intent) throws InterruptedException {
        System.out.println("GCM service delivers " + intent.getAction() + " " + intent.getExtras());
        // For an IntentService, startCommand passes the intent to a worker thread and returns at
        // once, so this method must wait for the handling to finish.
        ServiceController<? extends Service> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        ShadowService shadow = shadowOf(controller.get());
        // Polls up to 1000 times at 10 ms, about 10 seconds in all. IntentService stops itself
        // after its last intent, and the shadow records that stop. On timeout the loop simply ends
        // and no error is raised.
        for (int i = 0; i < 1000 && !shadow.isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // Each call builds a fresh service instance, so this one is destroyed before returning.
        controller.destroy();
    }

    /**
     * Types the text into the device detection dialog and presses the button.
     */
    public static void pressDialogButton(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        // performClick only posts the button's work to the main looper's handler. Idling the
        // looper runs that work before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints each callback and queues it as one line for next().
     */
    public static class Callbacks implements LPPushClientListener {

        /**
         * Filled from whatever thread the client calls back on and drained by next() on the test
         * thread, hence a blocking queue.
         */
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

        public String next() throws InterruptedException {
            // Each line is returned once, in the order the callbacks arrived. A missing line fails
            // the test after 20 seconds.
            String line = lines.poll(20, TimeUnit.SECONDS);
            assertNotNull("no listener callback", line);
            return line;
        }

        public boolean isEmpty() {
            return lines.isEmpty();
        }

        private void add(String line) {
            System.out.println("listener: " + line);
            lines.add(line);
        }

        public void deviceRegisteredSuccessfully(LPDevice device) {
            add("deviceRegisteredSuccessfully " + device.getUid());
        }

        public void deviceRegistrationFailed(LPDevice device, String error) {
            add("deviceRegistrationFailed " + error);
        }

        public void deviceUnregisteredSuccessfully(LPDevice device) {
            add("deviceUnregisteredSuccessfully " + device.getUid());
        }

        public void deviceUnregistrationFailed(LPDevice device, String error) {
            add("deviceUnregistrationFailed " + error);
        }

        public void messageInboxReceived(List<LPPreviousMessage> previousMessages) {
            // The list's toString gives the printed form that the tests compare exactly, for
            // example "messageInboxReceived []" for an empty inbox.
            add("messageInboxReceived " + previousMessages);
        }

        public void messageInboxRetrievalFailed(String error) {
            add("messageInboxRetrievalFailed " + error);
        }

        public void gcmErrorOccurred(String error) {
            add("gcmErrorOccurred " + error);
        }
    }
}

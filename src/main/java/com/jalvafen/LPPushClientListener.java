/*
 * Callbacks through which the push client reports the results of device registration,
 * unregistration and inbox requests, and GCM errors; the client holds implementations only weakly.
 */
package com.jalvafen;

import com.jalvafen.rpc.model.LPDevice;
import com.jalvafen.rpc.model.LPPreviousMessage;

import java.util.List;

public interface LPPushClientListener {


    public void deviceRegisteredSuccessfully(LPDevice device);

    public void deviceRegistrationFailed(LPDevice device, String error);

    public void deviceUnregisteredSuccessfully(LPDevice device);

    public void deviceUnregistrationFailed(LPDevice device, String error);

    public void messageInboxReceived(List<LPPreviousMessage> previousMessages);

    public void messageInboxRetrievalFailed(String error);

    public void gcmErrorOccurred(String error);

}

/*
 * Prints each message that LPGCMService passes to onMessage and reports it as received through the
 * shared LPPushClient instance.
 */
package com.jalvafen.example;

import android.content.Context;

import com.jalvafen.LPGCMService;
import com.jalvafen.LPPushClient;
import com.jalvafen.rpc.model.LPMessage;

public class ExampleGCMService extends LPGCMService {

    @Override
    protected void onMessage(Context ctx, LPMessage message) {
        System.out.println("ExampleGCMService received " + message);
        LPPushClient.getInstance().notifyMessageHasBeenReceived(ctx, message);
    }
}

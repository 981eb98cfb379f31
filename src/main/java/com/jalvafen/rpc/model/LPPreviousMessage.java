package com.jalvafen.rpc.model;

import org.json.JSONObject;

/**
 * A message read back from the device's inbox on the service.
 */
public class LPPreviousMessage extends LPMessage
{
    /**
     * Text and data may be null when the inbox item lacks them.
     */
    public LPPreviousMessage( int messageId, String message, JSONObject data )
    {
        super( messageId, message, data );
    }
}

/*
 * Carries a message id, its text, a data object and an optional extended data object, fixed at
 * construction and read through getters.
 */
package com.jalvafen.rpc.model;

import org.json.JSONObject;

public class LPMessage
{

    private int messageId;
    private String message;
    private JSONObject data;
    private JSONObject extendedData;

    /**
     * Leaves messageId at 0 and every other field null.
     */
    public LPMessage()
    {
    }

    /**
     * extendedData stays null with this constructor.
     */
    public LPMessage( int messageId, String message, JSONObject data )
    {
        this.messageId = messageId;
        this.message = message;
        this.data = data;
    }

    public LPMessage( int messageId, String message, JSONObject data, JSONObject extendedData )
    {
      this.messageId = messageId;
      this.message = message;
      this.data = data;
      this.extendedData = extendedData;
    }

    public int getMessageId()
    {
        return messageId;
    }

    public String getMessage()
    {
        return message;
    }

    public JSONObject getData()
    {
        return data;
    }

    public JSONObject getExtendedData()
    {
      return extendedData;
    }

    /**
     * Null parts print as null, e.g. id: 3, message: hi, data: null, extendedData: null.
     */
    public String toString()
    {
        return "id: " + this.getMessageId() + ", message: " + this.getMessage() + ", data: " + this.getData() + ", extendedData: " + getExtendedData();
    }
}

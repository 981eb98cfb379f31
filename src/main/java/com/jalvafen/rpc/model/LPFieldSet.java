/*
 * Keeps named string fields in a hash map, rejects empty names or values, and can copy the fields
 * into a JSONObject.
 */
package com.jalvafen.rpc.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LPFieldSet
{
  private Map<String, String> data;

  public LPFieldSet()
  {
    data = new HashMap<String, String>();
  }

  /**
   * A repeated name replaces the earlier value; a null name or value throws NullPointerException
   * from length().
   */
  public void addField( String name, String value )
    throws Exception
  {
    if ( ( name.length() == 0 ) || ( value.length() == 0 ) )
    {
      throw new Exception( "Failed to add field: Missing name or value" );
    }
    data.put( name, value );
  }

  /**
   * Returns the internal map itself, so changes made by callers alter this set.
   */
  public Map<String, String> getData()
  {
    return data;
  }

  public JSONObject getJSONData()
    throws JSONException
  {
    JSONObject extendedData = new JSONObject();

    for (String key : data.keySet()) {
      extendedData.put(key, data.get(key));
    }
    return extendedData;
  }
}

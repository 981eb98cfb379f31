/*
 * Builds a read-only statistics record from a JSONObject by reflection: the constructor walks
 * every declared field, looks up a JSON key with the same name, and converts its value according
 * to the field's type. Date fields are parsed with a shared yyyy-MM-dd HH:mm:ss format, Time
 * fields with Time.valueOf, and Integer fields with getInt. Keys that are absent or null leave the
 * field null, and the getters then return null. Renaming a field therefore changes the JSON key it
 * reads.
 */
package com.jalvafen.rpc.model;

import com.jalvafen.utils.LPUtils;

import java.lang.reflect.Field;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LPStatistics
{
    /**
     * Parsed from strings in the df pattern.
     */
    private Date        date;
    private Date        timestampRun;
    
    /**
     * Parsed by Time.valueOf, which takes hh:mm:ss text such as 00:01:30 and throws
     * IllegalArgumentException on other formats.
     */
    private Time        durationMinToday;
    private Time        durationMinTotal;
    private Time        durationMaxToday;
    private Time        durationMaxTotal;
    private Time        durationAvgToday;
    private Time        durationAvgTotal;
    
    /**
     * Integer lets a missing key stay null rather than 0.
     */
    private Integer     messageCountToday;
    private Integer     messageCountTotal;
    private Integer     messagesSentToday;
    private Integer     messagesSentTotal;
    private Integer     messagesOpenedToday;
    private Integer     messagesOpenedTotal;
    
    private Integer     activeDevicesToday;
    private Integer     activeDevicesTotal;
    private Integer     activeDevicesIosToday;
    private Integer     activeDevicesIosTotal;
    private Integer     activeDevicesAndroidToday;
    private Integer     activeDevicesAndroidTotal;
    private Integer     activeDevicesWpToday;
    private Integer     activeDevicesWpTotal;
    
    private Integer     inactiveDevicesToday;
    private Integer     inactiveDevicesTotal;
    private Integer     inactiveDevicesIosToday;
    private Integer     inactiveDevicesIosTotal;
    private Integer     inactiveDevicesAndroidToday;
    private Integer     inactiveDevicesAndroidTotal;
    private Integer     inactiveDevicesWpToday;
    private Integer     inactiveDevicesWpTotal;
    
    private Integer     invalidDevicesToday;
    private Integer     invalidDevicesTotal;
    private Integer     invalidDevicesIosToday;
    private Integer     invalidDevicesIosTotal;
    private Integer     invalidDevicesAndroidToday;
    private Integer     invalidDevicesAndroidTotal;
    private Integer     invalidDevicesWpToday;
    private Integer     invalidDevicesWpTotal;
    
    /**
     * Static and shared by all instances; the constructor also visits this field, but DateFormat
     * fits none of the three type checks, so it is never assigned.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public LPStatistics( JSONObject object )
    	throws Exception
    {
    	// getDeclaredFields returns fields in no guaranteed order, which is harmless here because
    	// each field is filled independently.
    	Field[] fields = LPStatistics.class.getDeclaredFields();
    	
    	// Any parse or JSON type failure throws out of the constructor, so no partly filled object
    	// is returned.
    	for ( int x = 0; x < fields.length; x++ )
    	{
    		// The type checks below must keep the Date test first: since Time extends Date, a Date
    		// field would also pass the Time test and be parsed with Time.valueOf.
    		Field field = fields[x];
    		// Needed because the fields are private.
    		field.setAccessible( true );
    		
    		// isNull is true for a missing key as well as a JSON null, so either case leaves the
    		// field as it is.
    		if ( object.isNull( field.getName() ) )
    			continue;
    		
    		// Handle the three data types used in this class. Detect the right data type based on the field's type
    		if ( field.getType().isAssignableFrom( Date.class ) )
    			field.set( this, df.parse( object.getString( field.getName() ) ) );
    		else if ( field.getType().isAssignableFrom( Time.class ) )
    			field.set( this, Time.valueOf( object.getString( field.getName() ) ) );
    		else if ( field.getType().isAssignableFrom( Integer.class ) )
    			field.set( this, object.getInt( field.getName() ) );
    			
    	}
    	
    }
   
    /**
     * Each getter returns null when its key was absent or null in the JSON passed to the
     * constructor.
     */
    public Date getDate()
    {
        return date;
    }
    
    public Date getTimestampRun()
    {
        return timestampRun;
    }
    
    public Time getDurationMinToday()
    {
        return durationMinToday;
    }

    public Time getDurationMinTotal()
    {
        return durationMinTotal;
    }

    public Time getDurationMaxToday()
    {
        return durationMaxToday;
    }

    public Time getDurationMaxTotal()
    {
        return durationMaxTotal;
    }

    public Time getDurationAvgToday()
    {
        return durationAvgToday;
    }

    public Time getDurationAvgTotal()
    {
        return durationAvgTotal;
    }

    /**
     * Counts are returned as Integer and may be null, so unboxing into int needs a null check.
     */
    public Integer getMessageCountToday()
    {
        return messageCountToday;
    }

    public Integer getMessageCountTotal()
    {
        return messageCountTotal;
    }

    public Integer getMessagesSentToday()
    {
        return messagesSentToday;
    }

    public Integer getMessagesSentTotal()
    {
        return messagesSentTotal;
    }

    public Integer getMessagesOpenedToday()
    {
        return messagesOpenedToday;
    }

    public Integer getMessagesOpenedTotal()
    {
        return messagesOpenedTotal;
    }

    public Integer getActiveDevicesToday()
    {
        return activeDevicesToday;
    }

    public Integer getActiveDevicesTotal()
    {
        return activeDevicesTotal;
    }

    public Integer getActiveDevicesIosToday()
    {
        return activeDevicesIosToday;
    }

    public Integer getActiveDevicesIosTotal()
    {
        return activeDevicesIosTotal;
    }

    public Integer getActiveDevicesAndroidToday()
    {
        return activeDevicesAndroidToday;
    }

    public Integer getActiveDevicesAndroidTotal()
    {
        return activeDevicesAndroidTotal;
    }

    public Integer getActiveDevicesWpToday()
    {
        return activeDevicesWpToday;
    }

    public Integer getActiveDevicesWpTotal()
    {
        return activeDevicesWpTotal;
    }

    public Integer getInactiveDevicesToday()
    {
        return inactiveDevicesToday;
    }

    public Integer getInactiveDevicesTotal()
    {
        return inactiveDevicesTotal;
    }

    public Integer getInactiveDevicesIosToday()
    {
        return inactiveDevicesIosToday;
    }

    public Integer getInactiveDevicesIosTotal()
    {
        return inactiveDevicesIosTotal;
    }

    public Integer getInactiveDevicesAndroidToday()
    {
        return inactiveDevicesAndroidToday;
    }

    public Integer getInactiveDevicesAndroidTotal()
    {
        return inactiveDevicesAndroidTotal;
    }

    public Integer getInactiveDevicesWpToday()
    {
        return inactiveDevicesWpToday;
    }

    public Integer getInactiveDevicesWpTotal()
    {
        return inactiveDevicesWpTotal;
    }

    public Integer getInvalidDevicesToday()
    {
        return invalidDevicesToday;
    }

    public Integer getInvalidDevicesTotal()
    {
        return invalidDevicesTotal;
    }

    public Integer getInvalidDevicesIosToday()
    {
        return invalidDevicesIosToday;
    }

    public Integer getInvalidDevicesIosTotal()
    {
        return invalidDevicesIosTotal;
    }

    public Integer getInvalidDevicesAndroidToday()
    {
        return invalidDevicesAndroidToday;
    }

    public Integer getInvalidDevicesAndroidTotal()
    {
        return invalidDevicesAndroidTotal;
    }

    public Integer getInvalidDevicesWpToday()
    {
        return invalidDevicesWpToday;
    }

    public Integer getInvalidDevicesWpTotal()
    {
        return invalidDevicesWpTotal;
    }

    /**
     * Shows only the date field, formatted by LPUtils.getDateString; the counts and durations are
     * left out.
     */
    public String toString()
    {
        return "Date: "+LPUtils.getDateString( this.getDate() );
    }

}

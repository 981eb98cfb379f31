/*
 * Describes an outgoing message: its content, optional expiry and schedule dates and key-value
 * data, plus separate option groups for iOS, Android and Windows Phone. Content, expiry and data
 * are fixed by the constructors, while the schedule date and every platform option are set
 * afterwards through setters. Unset options stay null; the Integer and Boolean wrapper types let
 * the numeric and boolean options be null too. No method checks or combines the values; they are
 * only stored and returned.
 */
package com.jalvafen.rpc.model;

import java.util.Date;
import java.util.Map;

public class LPOutgoingMessage
{
    /**
     * Set only by constructors, except scheduleDate, which is the one field in this group with a
     * setter.
     */
    private String content;
    private Date expiryDate;
    private Date scheduleDate;
    private Map<String, String> data;
    
    /**
     * iOS options; all default to null and are set only through setters.
     */
    private Date iosExpiryDate;
    private String iosAlert;
    private String iosBadge;
    private String iosSound;
    private Map<String, String> iosData;
    
    /**
     * Android options; androidTimeToLive and androidDelayWhileIdle are wrappers, so null means not
     * set rather than 0 or false.
     */
    private Integer androidTimeToLive;
    private Boolean androidDelayWhileIdle;
    private String androidCollapseKey;
    private Map<String, String> androidData;
    
    /**
     * Windows Phone options in two groups, toast and tile; wpTileCount is an Integer so it can
     * stay null.
     */
    private String wpToastTitle;
    private String wpToastSubtitle;
    private String wpToastPath;
    private Map<String, String> wpToastData;
    private String wpTileTitle;
    private Integer wpTileCount;
    private String wpTileBackgroundImage;
    private String wpTileBackTitle;
    private String wpTileBackContent;
    private String wpTileBackBackgroundImage;

    /**
     * Leaves expiryDate, scheduleDate, data and every platform option null.
     */
    public LPOutgoingMessage( String content )
    {
        this.content = content;
    }

    /**
     * Delegates to the content-only constructor, then stores the map reference itself, so later
     * changes to the caller's map show through getData.
     */
    public LPOutgoingMessage( String content, Map<String, String> data )
    {
        this(content);
        this.data = data;
    }

    /**
     * Sets the fields directly instead of chaining; data stays null.
     */
    public LPOutgoingMessage( String content, Date expiryDate )
    {
        this.content = content;
        this.expiryDate = expiryDate;
    }

    /**
     * Chains to the content-and-expiry constructor before storing data.
     */
    public LPOutgoingMessage( String content, Date expiryDate, Map<String, String> data )
    {
        this(content, expiryDate);
        this.data = data;
    }

    public String getContent()
    {
        return content;
    }

    public Date getExpiryDate()
    {
        return expiryDate;
    }

    public Map<String, String> getData()
    {
        return this.data;
    }

    public Date getScheduleDate() 
    {
        return scheduleDate;
    }

    /**
     * The only way to set scheduleDate; no constructor takes it.
     */
    public void setScheduleDate(Date scheduleDate) 
    {
        this.scheduleDate = scheduleDate;
    }

    public Date getIosExpiryDate()
    {
        return iosExpiryDate;
    }

	public void setIosExpiryDate(Date iosExpiryDate)
	{
		this.iosExpiryDate = iosExpiryDate;
	}

	public String getIosAlert()
	{
		return iosAlert;
	}

	public void setIosAlert(String iosAlert)
	{
		this.iosAlert = iosAlert;
	}

	public String getIosBadge()
	{
		return iosBadge;
	}

	public void setIosBadge(String iosBadge)
	{
		this.iosBadge = iosBadge;
	}

	public String getIosSound()
	{
		return iosSound;
	}

	public void setIosSound(String iosSound)
	{
		this.iosSound = iosSound;
	}

        public Map<String, String> getIosData() {
                return iosData;
        }

	/**
	 * Stores the caller's map without copying, as do setAndroidData and setWpToastData.
	 */
	public void setIosData( Map<String, String> data )
	{
		this.iosData = data;
	}
	
    public Integer getAndroidTimeToLive() {
        return androidTimeToLive;
    }

	/**
	 * Accepts null, which restores the unset state.
	 */
	public void setAndroidTimeToLive(Integer androidTimeToLive)
	{
		this.androidTimeToLive = androidTimeToLive;
	}

	public Boolean getAndroidDelayWhileIdle()
	{
		return androidDelayWhileIdle;
	}

	public void setAndroidDelayWhileIdle(Boolean androidDelayWhileIdle)
	{
		this.androidDelayWhileIdle = androidDelayWhileIdle;
	}

	public String getAndroidCollapseKey()
	{
		return androidCollapseKey;
	}

	public void setAndroidCollapseKey(String androidCollapseKey)
	{
		this.androidCollapseKey = androidCollapseKey;
	}

        public Map<String, String> getAndroidData()
        {
                return androidData;
        }
		
	public void setAndroidData( Map<String, String> data )
	{
		this.androidData = data;
	}
	
	public String getWpToastTitle()
	{
		return wpToastTitle;
	}

	public void setWpToastTitle(String wpToastTitle)
	{
		this.wpToastTitle = wpToastTitle;
	}

	public String getWpToastSubtitle()
	{
		return wpToastSubtitle;
	}

	public void setWpToastSubtitle(String wpToastSubtitle)
	{
		this.wpToastSubtitle = wpToastSubtitle;
	}

	public String getWpToastPath()
	{
		return wpToastPath;
	}

	public void setWpToastPath(String wpToastPath)
	{
		this.wpToastPath = wpToastPath;
	}

        public Map<String, String> getWpToastData() {
                return wpToastData;
        }

	public void setWpToastData( Map<String, String> data ) 
	{
		this.wpToastData = data;
	}
	
	public String getWpTileTitle()
	{
		return wpTileTitle;
	}

	public void setWpTileTitle(String wpTileTitle)
	{
		this.wpTileTitle = wpTileTitle;
	}

	public Integer getWpTileCount()
	{
		return wpTileCount;
	}

	/**
	 * Accepts null like the other wrapper-typed setters.
	 */
	public void setWpTileCount(Integer wpTileCount)
	{
		this.wpTileCount = wpTileCount;
	}

	public String getWpTileBackgroundImage()
	{
		return wpTileBackgroundImage;
	}

	public void setWpTileBackgroundImage(String wpTileBackgroundImage)
	{
		this.wpTileBackgroundImage = wpTileBackgroundImage;
	}

	public String getWpTileBackTitle()
	{
		return wpTileBackTitle;
	}

	public void setWpTileBackTitle(String wpTileBackTitle)
	{
		this.wpTileBackTitle = wpTileBackTitle;
	}

	public String getWpTileBackContent()
	{
		return wpTileBackContent;
	}

	public void setWpTileBackContent(String wpTileBackContent)
	{
		this.wpTileBackContent = wpTileBackContent;
	}

	public String getWpTileBackBackgroundImage()
	{
		return wpTileBackBackgroundImage;
	}

	public void setWpTileBackBackgroundImage(String wpTileBackBackgroundImage)
	{
		this.wpTileBackBackgroundImage = wpTileBackBackgroundImage;
	}	
}

/*
 * Names the three device platforms, each printing a short code, and maps a code back to its
 * constant.
 */
package com.jalvafen.rpc.model;

public enum LPDeviceType
{
    Android
    {
        public String toString()
        {
            return "ANDROID";
        }
    },
    iOS
    {
        public String toString()
        {
            return "IOS";
        }
    },
    WindowsPhone
    {
        public String toString()
        {
            return "WP";
        }
    };

    /**
     * Needs an exact, case-sensitive match: ANDROID gives Android, WP gives WindowsPhone, and any
     * other string falls back to iOS.
     */
    public static LPDeviceType getDeviceType( String value )
    {
    	if ( value.matches( Android.toString() ) )
    		return Android;
    	else if ( value.matches( WindowsPhone.toString() ) )
    		return WindowsPhone;
    	else
    		return iOS;
    }
}

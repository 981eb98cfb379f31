/*
 * Names the two device environments, each printing a short code, and maps such a code back to its
 * constant.
 */
package com.jalvafen.rpc.model;

public enum LPDeviceEnvironment
{
    Production
    {
        public String toString()
        {
            return "PROD";
        }
    },
    Development
    {
        public String toString()
        {
            return "DEV";
        }
    };

    /**
     * matches needs the whole string to equal PROD, case-sensitively; anything else, even prod,
     * yields Development, and a null value throws.
     */
    public static LPDeviceEnvironment getDeviceEnvironment( String value )
    {
    	if ( value.matches( Production.toString() ) )
    		return Production;
    	else
    		return Development;
    }
}

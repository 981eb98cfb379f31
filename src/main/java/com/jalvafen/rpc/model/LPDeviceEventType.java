/*
 * Lists device event types; AppLaunch prints as lp:appLaunch.
 */
package com.jalvafen.rpc.model;

public enum LPDeviceEventType
{
    AppLaunch
    {
        public String toString()
        {
            return "lp:appLaunch";
        }
    };
}

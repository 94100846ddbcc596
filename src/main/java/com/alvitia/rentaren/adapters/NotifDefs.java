/*
 * These values are compared with a notification JSON's "type" field to choose its list icon.
 */
package com.alvitia.rentaren.adapters;

//Contains notification types
public class NotifDefs {
    public final static String ACCESS_REQUESTED = "requested";
    public final static String ACCESS_AUTHORIZED = "authorized";
    public final static String ACCESS_DENIED = "denied";
    public final static String ACCESS_FINALIZED = "finalized";
}

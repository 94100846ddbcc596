/*
 * Holds the access-state keys compared against the server's access_state key, plus a combined
 * authorized&requested value.
 */
package com.alvitia.rentaren.fragments;

public class FragmentDefs {
    public static final String authorized_state = "authorized";
    public static final String requested_state = "requested";
    public static final String denied_state = "denied";
    public static final String authorized_req_state = authorized_state + "&" + requested_state;
}

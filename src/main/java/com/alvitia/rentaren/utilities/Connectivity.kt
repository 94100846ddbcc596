/*
 * Answers questions about the active network: whether one is connected, whether it is Wi-Fi or
 * mobile, and whether its type and subtype count as fast. Every check asks the ConnectivityManager
 * again for the active network, so each call reflects the state at that moment.
 */
package com.alvitia.rentaren.utilities

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object Connectivity {
    /**
     * Returns null when no network is active, and every check below then answers false.
     */
    fun getNetworkInfo(context: Context): NetworkInfo? {
        //cm.getActiveNetworkInfo() returns null sometimes
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).getActiveNetworkInfo();
    }

    fun isConnected(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    fun isConnectedWifi(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    fun isConnectedMobile(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Needs a connected active network whose type and subtype also pass isConnectionFast.
     */
    fun isConnectedFast(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected()
                && isConnectionFast(networkInfo.getType(), networkInfo.getSubtype()));
    }

    /**
     * Any Wi-Fi connection counts as fast. A mobile connection is fast only for the listed
     * subtypes mapped to true. For example, TYPE_MOBILE with NETWORK_TYPE_LTE gives true,
     * NETWORK_TYPE_EDGE gives false, and an unlisted subtype falls to the else branch and gives
     * false.
     */
    fun isConnectionFast(type: Int, subType: Int): Boolean {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // The trailing comments give the rough throughput that decides each answer. Roughly,
            // subtypes near 100 kbps or below are slow, and those from about 400 kbps up are fast.
            when (subType) {
                TelephonyManager.NETWORK_TYPE_1xRTT -> return false; // ~ 50-100 kbps
                TelephonyManager.NETWORK_TYPE_CDMA -> return false; // ~ 14-64 kbps
                TelephonyManager.NETWORK_TYPE_EDGE -> return false; // ~ 50-100 kbps
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> return true; // ~ 400-1000 kbps
                TelephonyManager.NETWORK_TYPE_EVDO_A -> return true; // ~ 600-1400 kbps
                TelephonyManager.NETWORK_TYPE_GPRS -> return false; // ~ 100 kbps
                TelephonyManager.NETWORK_TYPE_HSDPA -> return true; // ~ 2-14 Mbps
                TelephonyManager.NETWORK_TYPE_HSPA -> return true; // ~ 700-1700 kbps
                TelephonyManager.NETWORK_TYPE_HSUPA -> return true; // ~ 1-23 Mbps
                TelephonyManager.NETWORK_TYPE_UMTS -> return true; // ~ 400-7000 kbps
                TelephonyManager.NETWORK_TYPE_EHRPD -> return true; // ~ 1-2 Mbps
                TelephonyManager.NETWORK_TYPE_EVDO_B -> return true; // ~ 5 Mbps
                TelephonyManager.NETWORK_TYPE_HSPAP -> return true; // ~ 10-20 Mbps
                TelephonyManager.NETWORK_TYPE_IDEN -> return false; // ~25 kbps
                TelephonyManager.NETWORK_TYPE_LTE -> return true; // ~ 10+ Mbps
                else -> return false;
            }
        } else {
            // Any type other than Wi-Fi or mobile counts as slow.
            return false;
        }
    }
}

/*
 * Builds the message strings for a device and leaves their formatting to
 * DeviceManager.MessageCreator. CreateMessage records the product in PRODUCT_INSTANCE and picks
 * the user settings for the message type. It then resolves a user id and a user key, advances the
 * 16-bit counter, and calls the product's sendConfiguration before creating the message. The other
 * creators only log and delegate.
 */
package com.alvitia.rentaren.utopic.Utility;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.google.api.client.util.Base64;
import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.utopic.Communication.DataCommunicationManager;
import com.alvitia.rentaren.utopic.UtopicApi.DeviceManager;
import com.alvitia.rentaren.utopic.UtopicApi.DeviceSettings;
import com.alvitia.rentaren.utopic.UtopicApi.UserSettings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class UtopicApiMessageAdapter {

    /**
     * SecurityModule reads this to find or keep its key, and GetMacAdress reads it without a null
     * check, so CreateMessage sets it before either runs.
     */
    public static Product PRODUCT_INSTANCE;

    public static String CreateMessage(int TYPE,Product p)
    {
        PRODUCT_INSTANCE = p;
        DataCommunicationManager.GetInstance().setLastAction(TYPE);

        UserSettings u = p.utopicSettings.getUserSettings(TYPE);

        String oldId = u.deviceId;
        String oldSecret = u.secret;
        String oldKey = u.deviceKey;
        String userName = p.mac;
        String userId = GetMacAdress();

        // A non-empty cached deviceKey is Base64-decoded. Otherwise the key is decrypted from the
        // file named after the product's mac, and Getdata gives "" when nothing is stored.
        String userKey = u.deviceKey.isEmpty() ? SecurityModule.Getdata(userName, p) : new String(Base64.decodeBase64(u.deviceKey));

        if(oldId.equals(u.deviceId) && oldSecret.equals(u.secret))
        {
            oldKey.equals(u.deviceKey);
        }

        int oldCounter = u.counter;

        DeviceSettings device;

        if (p.utopicSettings != null) {
            device = p.utopicSettings;
        } else {
             device = new DeviceSettings();
        }

        // Removes the colons, so "02:00:00:00:00:01" becomes "020000000001".
        StringBuilder macAd = new StringBuilder();
        for (String part : userId.split(":"))
            macAd.append(part);

        Log.i("UTOPIC MESSAGE", String.valueOf(oldCounter));
        // Example: a stored counter of 65535 becomes 65536, which the mask below turns into 0.
        oldCounter++;
        // The counter is kept within 16 bits
        u.counter = oldCounter & 0xFFFF;
        int newCounter = u.counter;
        p.sendConfiguration(MapAccess.getMapAccessActivity());

        // The message carries newCounter-1, the counter as it was before this call, e.g. 7 when
        // the stored value moved from 7 to 8.
        return DeviceManager.MessageCreator.CreateMessage(macAd.toString(), userKey, TYPE, newCounter-1, device);
    }



    public static String CreateMessageTimeInfo()
    {
        String mess = DeviceManager.MessageCreator.CreateMessageTimeInfo();
        DebugUtility.Log("Created Time " + mess);
        return mess;
    }
    public static String CreateMessageDisconnection()
    {
        DebugUtility.Log("Created Disconnection ");
        return DeviceManager.MessageCreator.CreateMessageDisconnection();
    }
    public static String CreateMessageSendMeYourKey()
    {
        DebugUtility.Log("Send me key");
        return DeviceManager.MessageCreator.CreateMessageSendMeYourKey();
    }
    public static String CreateMessageWait()
    {
        DebugUtility.Log("Created wait" );
        return DeviceManager.MessageCreator.CreateMessageWait();
    }
    public static String CreateMessageDeleteUser(String userId)
    {
        DebugUtility.Log("Created delete user");
        return DeviceManager.MessageCreator.CreateMessageDeleteUser(userId);
    }
    public static String CreateMessageResetUserCounter(String userId)
    {
        DebugUtility.Log("Created reset counter");
        return DeviceManager.MessageCreator.CreateMessageResetUserCounter(userId);
    }
    /**
     * Uses the stored deviceId if there is one. Without it, exactly one user gets a fixed address
     * and any other count gets the hardware Wi-Fi MAC. The result is written back to deviceId, so
     * later calls reuse it.
     */
    private static String GetMacAdress()
    {
        UserSettings u = PRODUCT_INSTANCE.utopicSettings.getUserSettings();

        String mac = null;

        if(!u.deviceId.isEmpty())
        {
            mac = u.deviceId;
        }

        if(mac == null)
        {
            if(PRODUCT_INSTANCE.utopicSettings.users.size() == 1)
            {
                mac = "02:00:00:00:00:01";
            }
            else
            {
                mac = SaveMacToPref();
            }
        }
        u.deviceId = mac;

        return mac;
    }



    /**
     * On API 23 and later the address comes from the network interfaces; on older versions Wi-Fi
     * is switched on and the address is read from the connection info.
     */
    private static String SaveMacToPref() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getMacAddrForApi23();
        } else {
            WifiManager wm = (WifiManager) MapAccess.getContextOfApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wm.setWifiEnabled(true);
            WifiManager wifi = (WifiManager) MapAccess.getContextOfApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        }
    }

    private static String getMacAddrForApi23() {

        try {

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                String interName = intf.getName();

                // Only the interface named wlan0 counts, and the first match returns, giving ""
                // when it has no hardware address.
                if (!interName.equalsIgnoreCase("wlan0"))
                    continue;

                byte[] byteName = intf.getHardwareAddress();
                if (byteName == null) {
                    return "";
                }

                StringBuilder res;
                res = new StringBuilder();

                for (byte b : byteName) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. 0x0A, 0x1B
                    // gives "0A:1B:", and the trailing colon is removed below.
                    res.append(String.format("%02X:", b));
                }

                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }

                return res.toString();
            }

        } catch (Exception e) {

        }

        // Returned when no wlan0 interface exists or an exception is thrown while scanning.
        return "02:00:00:00:00:00";

    }
}

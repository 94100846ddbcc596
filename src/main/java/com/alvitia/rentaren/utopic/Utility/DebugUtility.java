/*
 * Writes debug-level messages to the Android log under the fixed tag UTOPIC_LOG.
 */
package com.alvitia.rentaren.utopic.Utility;

import android.util.Log;

public class DebugUtility
{
    public static void Log(String text)
    {
        Log.d("UTOPIC_LOG", text);
    }
}

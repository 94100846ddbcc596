package com.alvitia.rentaren.utilities.api;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for the request bodies built by WebApiCall.
 */
public class ApiHelper {

    /**
     * Encodes the bitmap as JPEG bytes for a multipart file part.
     */
    public static byte[] getFileDataFromDrawable(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG at quality 80 of 100, so the bytes are lossy and far fewer than the raw pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}

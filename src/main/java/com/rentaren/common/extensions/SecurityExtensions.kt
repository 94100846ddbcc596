/*
 * Computes an HMAC where the key and the message are both hex strings. Each is decoded to bytes,
 * the Mac is initialized with the key, and the digest is returned as hex. A missing algorithm or a
 * rejected key becomes a SignatureException naming the algorithm.
 */
package com.rentaren.common.extensions

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * HMAC over the hex-decoded message with the hex-decoded key, returned as lowercase hex.
 */
@Throws(SignatureException::class)
fun hashMac(message: String, key: String, algorithm: String): String {
    // A non-hex key or message throws NumberFormatException, which the catches below do not wrap.
    try {
        val secretKey = SecretKeySpec(key.toHexByteArray(), algorithm)
        val mac = Mac.getInstance(secretKey.algorithm)
        mac.init(secretKey)
        return mac.doFinal(message.toHexByteArray()).toHex()
    } catch (e: NoSuchAlgorithmException) {
        throw SignatureException("error building signature, no such algorithm in device $algorithm")
    } catch (e: InvalidKeyException) {
        throw SignatureException("error building signature, invalid key $algorithm")
    }
}

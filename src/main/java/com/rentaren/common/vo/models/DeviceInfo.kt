/*
 * Holds a device's identity and runs a challenge-response in two steps. First the server challenge
 * sc is generated. Then a client response is checked and the server response sr is derived with
 * HMAC under the two secrets.
 */
package com.rentaren.common.vo.models

import com.rentaren.common.extensions.hashMac
import java.security.SecureRandom
import java.security.SignatureException

class DeviceInfo(
    val address: String,
    val product_id: Int,
    val asset_id: Int? = null,
    var configuration: DeviceConfiguration? = null,
    val challengeSecret: String? = null,
    val challengeSecret2: String? = null
) {
    var sc = ""
    var sr = ""
    /**
     * Appends the hex of random ints (up to 8 chars each) until there are at least 32 chars, then
     * keeps the first 32.
     */
    fun initServerChallenge(): String {
        sc = ""
        val random = SecureRandom()
        val bufferSecret = StringBuffer()
        while (bufferSecret.length < 32) {
            bufferSecret.append(Integer.toHexString(random.nextInt()))
        }
        sc = bufferSecret.toString().substring(0, 32)
        return sc
    }

    // Verifies the client response against the server challenge and, if valid, returns the server response
    fun initServerResponse(cr: String, cc: String): String {
        sr = ""

        // Returns empty if initServerChallenge has not run yet or either secret is missing.
        if(sc.isEmpty() || cc.isEmpty() || challengeSecret == null || challengeSecret2 == null) return ""
        var cHash: String?
        try{
            cHash = hashMac(sc + cc, challengeSecret, HASH_ALGORITHM)
        } catch (e: SignatureException) {
            e.printStackTrace()
            cHash = ""
        }
        var sHash: String = ""
        // cr must equal the HMAC of sc+cc under the first secret. The reply reverses this to cc+sc
        // under the second secret.
        if(cHash == cr) {
            try {
                sHash = hashMac(cc + sc, challengeSecret2, HASH_ALGORITHM)
            } catch (e: SignatureException) {
                e.printStackTrace()
            }
            if(sHash.isEmpty()) return ""
            sr = sHash
        }
        return sHash
    }

    companion object {
        private const val HASH_ALGORITHM = "HmacSHA256"
    }
}

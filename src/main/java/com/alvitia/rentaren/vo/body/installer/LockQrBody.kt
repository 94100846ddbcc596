/*
 * Request body that holds one lock_qr string, which must be given at construction.
 */
package com.alvitia.rentaren.vo.body.installer

data class LockQrBody(val lock_qr: String)

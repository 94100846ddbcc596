/*
 * Holds one product's record: ids, MAC, QR codes, challenge secrets, type, asset, configuration
 * JSON and TCP device, each defaulting to zero, empty, false or null. Only isWKnob is derived,
 * from product_type's key.
 */
package com.alvitia.rentaren.vo.product

import com.google.gson.JsonElement
import com.alvitia.rentaren.json_objects.Asset
import com.alvitia.rentaren.json_objects.ProductType
import com.alvitia.rentaren.json_objects.TcpDevice
import java.util.Calendar

class ProductModel (
	val id: Int = 0,
	val name: String = "",
	val installed_at: Calendar? = null,
	val user_id: Int = 0,
	val mac: String = "",
	val board_qr: String = "",
	val lock_qr: String = "",
	val door_qr: String = "",
	val challenge_secret: String = "",
	val challenge_secret2: String = "",
	val offline_access: Boolean = false,
	val product_type: ProductType? = null,
	val asset: Asset? = null,
	val uninstallation: Boolean = false,
	val configuration: JsonElement? = null,
	val tcp_device: TcpDevice? = null
) {

	/**
	 * False when product_type is null, since the safe call yields null, which never equals
	 * "wKnob".
	 */
	val isWKnob: Boolean
		get() = product_type?.key == "wKnob"
}

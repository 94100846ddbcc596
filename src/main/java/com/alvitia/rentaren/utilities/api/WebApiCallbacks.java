package com.alvitia.rentaren.utilities.api;

import org.json.JSONObject;

/**
 * The callback receives every API outcome. A null result means a network or HTTP failure.
 */
public interface WebApiCallbacks
{
	/**
	 * Función callback para pasar el resultado devuelto por el servidor.
	 * @param nResultCode Se utiliza para diferenciar el tipo de acción a realizar al recibir el resultado
	 * @param jsonResult DataObject en formato Json que contiene el resultado
	 */
	void onWebApiResult(int nResultCode, JSONObject jsonResult);
}

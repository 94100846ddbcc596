/*
 * Request body that holds one package_name string and has no default value.
 */
package com.alvitia.rentaren.vo.body

data class ApplicationInfoBody(val package_name: String)

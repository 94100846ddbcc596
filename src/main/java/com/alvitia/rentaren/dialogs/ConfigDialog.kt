/*
 * Base for settings dialogs that share one setup order: on create it sets the subclass layout,
 * runs initViews then initConfiguration, blocks cancel, and registers itself with the connection
 * door.
 */
package com.alvitia.rentaren.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import com.alvitia.rentaren.bluetooth.ConnectionDoor
import com.alvitia.rentaren.json_objects.Product

abstract class ConfigDialog(
        context: Context,
        protected val product: Product,
        protected val connectionDoor: ConnectionDoor,
        protected val activity: Activity,
        private val layout: Int
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        // Views must be looked up before initConfiguration fills them, so subclasses can rely on
        // this order.
        initViews()
        initConfiguration()
        setCancelable(false)
        connectionDoor.setSettingsDialog(this)
    }

    protected fun changeVisibility(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    protected abstract fun initViews()
    protected abstract fun initConfiguration()
}

/*
 * Shows a dialog offering two ways to assign a product. Each choice opens its activity, passes the
 * product JSON under the productInfo extra and then closes the dialog, while cancel only closes
 * it. The dialog is fully built in the constructor, so callers just create it and call show().
 */
package com.alvitia.rentaren.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alvitia.rentaren.R
import com.alvitia.rentaren.ui.installer.AssetAssignActivity
import com.alvitia.rentaren.ui.installer.AssetNIFAssignActivity

class AssignDialog(val activity: Activity, val productJSON: String) {
    var dialog: Dialog? = null

    init {
        dialog = Dialog(activity)
        dialog!!.setContentView(R.layout.customdialog_assign_type)

        dialog!!.findViewById<TextView>(R.id.titleTV).typeface = Typeface.createFromAsset(activity.assets, "fonts/Khand-Bold.ttf")
        dialog!!.findViewById<TextView>(R.id.msgTV).typeface = Typeface.createFromAsset(activity.assets, "fonts/OpenSans-Light.ttf")

        dialog!!.findViewById<Button>(R.id.nifBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, AssetNIFAssignActivity::class.java)
                intent.putExtra("productInfo", productJSON)
                activity.startActivity(intent)
                // Dismissing after startActivity leaves the dialog closed when the user returns to
                // this activity.
                hide()
            }
        })

        dialog!!.findViewById<Button>(R.id.addBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, AssetAssignActivity::class.java)
                intent.putExtra("productInfo", productJSON)
                activity.startActivity(intent)
                hide()
            }
        })

        dialog!!.findViewById<Button>(R.id.cancelBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                hide()
            }
        })
    }

    /**
     * Guarded by isShowing so that calling hide or show twice does nothing extra; both rely on
     * dialog having been set in init.
     */
    private fun hide() {
        //Close the dialog
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    fun show() {
        //Open the dialog
        if (!dialog!!.isShowing()) {
            dialog!!.show()
        }
    }
}

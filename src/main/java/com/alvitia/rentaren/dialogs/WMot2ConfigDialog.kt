/*
 * Shows and edits a product's WMot2Configuration: two relays with whole-second timers, a motor
 * with forward and reverse switches whose times are set in tenths of a second, and a module
 * switch. initConfiguration creates a default configuration when none exists and copies its values
 * into the views. initViews attaches listeners that keep the enabledRelays and motor fields in
 * step with their chips, and that show or hide each section and echo slider values as text. OK
 * copies the views back into the configuration and sends it, but only while ConnectionDoor reports
 * a connection.
 */
package com.alvitia.rentaren.dialogs

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import com.google.android.material.chip.Chip
import com.alvitia.rentaren.R
import com.alvitia.rentaren.bluetooth.ConnectionDoor
import com.alvitia.rentaren.device_configuration.WDConfiguration
import com.alvitia.rentaren.device_configuration.WMot2Configuration
import com.alvitia.rentaren.json_objects.Product

import java.util.Locale

class WMot2ConfigDialog (context: Context, product: Product, connectionDoor: ConnectionDoor, activity: Activity) :
    ConfigDialog(context, product, connectionDoor, activity, R.layout.customdialog_config_wmot2) {

    /**
     * Index 0 is relay 1 and index 1 is relay 2. On OK this list object itself is assigned to the
     * configuration, not a copy of it.
     */
    private val enabledRelays: ArrayList<Boolean> = arrayListOf(true, false)
    /**
     * Like enabledRelays, this is changed only by its chip's listener, so it picks up the loaded
     * value only if initViews has attached that listener before initConfiguration checks the chip.
     */
    private var motor = true

    override fun initViews() {
        // Each chip both records its state and shows or hides the matching settings block.
        findViewById<Chip>(R.id.relay1Chip).setOnCheckedChangeListener { _, isChecked ->
            enabledRelays[0] = isChecked
            val layout = findViewById<LinearLayout>(R.id.relay1Linear)
            changeVisibility(layout,isChecked)
        }

        findViewById<Chip>(R.id.relay2Chip).setOnCheckedChangeListener { _, isChecked ->
            enabledRelays[1] = isChecked
            val layout = findViewById<LinearLayout>(R.id.relay2Linear)
            changeVisibility(layout,isChecked)
        }

        findViewById<Chip>(R.id.motorChip).setOnCheckedChangeListener { _, isChecked ->
            motor = isChecked
            val layout = findViewById<LinearLayout>(R.id.motorLinear)
            changeVisibility(layout,isChecked)
        }

        findViewById<SeekBar>(R.id.relay1Seconds).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Relay sliders count whole seconds, so the progress is shown as an integer
                // formatted for the default locale.
                findViewById<TextView>(R.id.relay1SecondsText).text = String.format(Locale.getDefault(), "%d", progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        findViewById<SeekBar>(R.id.relay2Seconds).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.relay2SecondsText).text = String.format(Locale.getDefault(), "%d", progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // These switches only toggle which time slider is shown. Their checked state is read
        // directly when OK is pressed.
        findViewById<Switch>(R.id.motorForward).setOnCheckedChangeListener { _, isChecked ->
            val layout = findViewById<LinearLayout>(R.id.motorForwardLinear)
            changeVisibility(layout,isChecked)
        }

        findViewById<Switch>(R.id.motorReverse).setOnCheckedChangeListener { _, isChecked ->
            val layout = findViewById<LinearLayout>(R.id.motorReverseLinear)
            changeVisibility(layout,isChecked)
        }

        findViewById<SeekBar>(R.id.motorForwardTime).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is in tenths of a second, so a progress of 25 is shown as 2.5, using
                // the locale's decimal separator (for example 2,5).
                findViewById<TextView>(R.id.motorForwardTimeText).text = String.format(
                    Locale.getDefault(),
                    "%.1f",
                    (progress.toFloat() / 10)
                )
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        findViewById<SeekBar>(R.id.motorReverseTime).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.motorReverseTimeText).text = String.format(Locale.getDefault(), "%.1f", (progress.toFloat()/10))
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // If the product is not connected, nothing is saved or sent, but the dialog still closes
        // and the edits are lost.
        findViewById<Button>(R.id.buttonOK).setOnClickListener {
            if (ConnectionDoor.isConnected) {
                // If the configuration is of another type, no view values are copied, but it is
                // still sent unchanged.
                if (product.deviceConfiguration is WMot2Configuration) {
                    // Relay 1 then relay 2, the same order initConfiguration reads back from
                    // relays[0] and relays[1].
                    val list: ArrayList<Int> = ArrayList()
                    list.add(findViewById<SeekBar>(R.id.relay1Seconds).progress)
                    list.add(findViewById<SeekBar>(R.id.relay2Seconds).progress)
                    (product.deviceConfiguration as WMot2Configuration).relays = list
                    (product.deviceConfiguration as WMot2Configuration).module =
                        findViewById<Switch>(R.id.module).isChecked
                    // Motor time seek bars count tenths of a second; the configuration stores milliseconds
                    (product.deviceConfiguration as WMot2Configuration).motorForward =
                        findViewById<Switch>(R.id.motorForward).isChecked
                    (product.deviceConfiguration as WMot2Configuration).motorForwardTime =
                        findViewById<SeekBar>(R.id.motorForwardTime).progress * 100
                    (product.deviceConfiguration as WMot2Configuration).motorReverse =
                        findViewById<Switch>(R.id.motorReverse).isChecked
                    (product.deviceConfiguration as WMot2Configuration).motorReverseTime =
                        findViewById<SeekBar>(R.id.motorReverseTime).progress * 100
                    (product.deviceConfiguration as WMot2Configuration).enabledRelays = enabledRelays
                    (product.deviceConfiguration as WMot2Configuration).motor = motor
                }
                // The product sends its configuration first, then the same configuration is
                // written as a hex string through the connection.
                product.sendConfiguration(activity)
                connectionDoor.writeSettings((product.deviceConfiguration as WDConfiguration).toHexString())
            }

            dismiss()
        }
        findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }
    }

    override fun initConfiguration() {
        // Replacing a missing configuration with a fresh default ensures the reads below have
        // values. A configuration of another type leaves the views at their layout defaults.
        if (product.deviceConfiguration == null) {
            product.deviceConfiguration = WMot2Configuration()
        }
        if (product.deviceConfiguration is WMot2Configuration) {
            findViewById<Chip>(R.id.relay1Chip).isChecked = (product.deviceConfiguration as WMot2Configuration).enabledRelays[0]
            findViewById<Chip>(R.id.relay2Chip).isChecked = (product.deviceConfiguration as WMot2Configuration).enabledRelays[1]
            findViewById<Chip>(R.id.motorChip).isChecked = (product.deviceConfiguration as WMot2Configuration).motor
            findViewById<Switch>(R.id.module).isChecked = (product.deviceConfiguration as WMot2Configuration).module
            // Stored relay seconds become slider progress directly, and SeekBar clamps any value
            // outside its range.
            findViewById<SeekBar>(R.id.relay1Seconds).progress = (product.deviceConfiguration as WMot2Configuration).relays[0]
            findViewById<SeekBar>(R.id.relay2Seconds).progress = (product.deviceConfiguration as WMot2Configuration).relays[1]
            findViewById<Switch>(R.id.motorForward).isChecked = (product.deviceConfiguration as WMot2Configuration).motorForward
            // Integer division converts milliseconds back to tenths: 2550 ms and 2599 ms both give
            // progress 25, so any remainder below 100 ms is dropped.
            findViewById<SeekBar>(R.id.motorForwardTime).progress = (product.deviceConfiguration as WMot2Configuration).motorForwardTime / 100
            findViewById<Switch>(R.id.motorReverse).isChecked = (product.deviceConfiguration as WMot2Configuration).motorReverse
            findViewById<SeekBar>(R.id.motorReverseTime).progress = (product.deviceConfiguration as WMot2Configuration).motorReverseTime / 100
            // Visibility is set here explicitly because assigning isChecked its current value does
            // not fire the change listener. Without this, a block could stay out of step with its
            // chip.
            changeVisibility(findViewById<LinearLayout>(R.id.relay1Linear),findViewById<Chip>(R.id.relay1Chip).isChecked)
            changeVisibility(findViewById<LinearLayout>(R.id.relay2Linear),findViewById<Chip>(R.id.relay2Chip).isChecked)
            changeVisibility(findViewById<LinearLayout>(R.id.motorLinear),findViewById<Chip>(R.id.motorChip).isChecked)


        }
    }
}

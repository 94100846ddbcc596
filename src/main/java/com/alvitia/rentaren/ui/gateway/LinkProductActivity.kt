/*
 * Links one product to the gateway named by the "gateway" extra. The product's QR sits in a text
 * field, which the user types or ScanActivity fills through onActivityResult. The link button
 * trims the field and, if anything is left, sends the gateway id and the QR through the view
 * model. An ok response closes the screen, and AssignProductActivity's onResume then reloads its
 * list. Each press starts a new request with its own observer.
 */
package com.alvitia.rentaren.ui.gateway

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alvitia.rentaren.R
import com.alvitia.rentaren.di.InjectableActivity
import com.alvitia.rentaren.json_objects.Product
import com.alvitia.rentaren.login.ScanActivity
import com.rentaren.wdnetwork.vo.Status

import org.json.JSONObject

/**
 * Links a product, named by its QR (typed or scanned), to the gateway passed in the "gateway"
 * extra.
 */
class LinkProductActivity : InjectableActivity() {

    private lateinit var linkProductViewModel: LinkProductViewModel
    private lateinit var gateway: Product
    private lateinit var productQrET: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_product)
        linkProductViewModel = ViewModelProviders.of(this, viewModelFactory).get(LinkProductViewModel::class.java)
        initToolbar()
        title = ""

        // This needs the same extra as AssignProductActivity: a missing or malformed value throws
        // here.
        gateway = Product(JSONObject(intent.getStringExtra("gateway")!!))

        productQrET = findViewById(R.id.productQrET)
        findViewById<Button>(R.id.scanBtn).setOnClickListener {
            // The request code lets onActivityResult recognise the scan's reply.
            startActivityForResult(Intent(this, ScanActivity::class.java), SCAN_RESULT_1)
        }
        findViewById<Button>(R.id.linkBtn).setOnClickListener {
            // Trimming drops spaces and control characters at both ends, so " AB12\n" becomes
            // "AB12". A blank field sends nothing and shows no message.
            val productQr = productQrET.text.toString().trim { it <= ' ' }
            if (productQr.isNotEmpty()) linkProduct(productQr)
        }
    }

    private fun linkProduct(productQr: String) {
        linkProductViewModel.linkProduct(gateway.id, productQr).observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    // The == true test treats a missing body the same as a body that is not ok, so
                    // both show the failure message.
                    if (resource.data?.isOk() == true) {
                        Toast.makeText(this, getString(R.string.assign_correct_msg), Toast.LENGTH_LONG).show()
                        // Closing returns to the product list, which reloads on resume.
                        finish()
                    } else {
                        Toast.makeText(this, getString(R.string.assign_fail_msg), Toast.LENGTH_LONG).show()
                    }
                }
                Status.ERROR -> Toast.makeText(this, getString(R.string.assign_fail_msg), Toast.LENGTH_LONG).show()
                else -> {
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SCAN_RESULT_1 && resultCode == Activity.RESULT_OK) {
            // The scanned text is trimmed the same way as typed text. A cancelled scan leaves the
            // field as it was.
            productQrET.setText(data?.getStringExtra("scanResult")?.trim { it <= ' ' })
        }
    }

    companion object {
        /**
         * Used only to match the scan's reply to its request.
         */
        private const val SCAN_RESULT_1 = 11
    }
}

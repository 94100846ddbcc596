package com.alvitia.rentaren.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

/**
 * Full-screen QR scanner. The first code read is returned with RESULT_OK in the extras
 * "scanResult" (its text) and "scanType" (the barcode format's name).
 */
class ScanActivity : AppCompatActivity(), ZBarScannerView.ResultHandler {

    private lateinit var scannerView: ZBarScannerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannerView = ZBarScannerView(this)
        setContentView(scannerView)
        if (!hasCameraPermission()) {
            // The camera starts only in onResume, once the permission is held.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    private fun hasCameraPermission(): Boolean =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    override fun onResume() {
        super.onResume()
        scannerView.setResultHandler(this)
        // The permission answer arrives before this runs again, so a grant starts the camera here.
        if (hasCameraPermission()) {
            scannerView.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // The camera is released whenever the screen leaves the foreground.
        scannerView.stopCamera()
    }

    /**
     * Finishes on the first result; backing out instead gives the caller RESULT_CANCELED.
     */
    override fun handleResult(result: Result) {
        val resultIntent = Intent()
        resultIntent.putExtra("scanResult", result.contents)
        resultIntent.putExtra("scanType", result.barcodeFormat.name)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    companion object {
        /**
         * Used only for the request; no permission callback is overridden here.
         */
        private const val REQUEST_CAMERA = 1
    }
}

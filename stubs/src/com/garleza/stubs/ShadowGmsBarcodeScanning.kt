/*
 * Stand-in for the Google code scanner (play-services-code-scanner), whose scanning UI is a Play
 * services module a test JVM does not have. A Robolectric shadow, registered in
 * src/test/resources/robolectric.properties: GmsBarcodeScanning.getClient hands out a scanner
 * whose scan returns [nextScan] as a QR code's raw value, or is cancelled when that is null.
 */
package com.garleza.stubs

import android.content.Context
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(GmsBarcodeScanning::class)
class ShadowGmsBarcodeScanning {
    companion object {
        /** What the next scan reads; null means the user closes the scanner. */
        @JvmStatic
        var nextScan: String? = null

        @JvmStatic
        @Implementation
        fun getClient(context: Context): GmsBarcodeScanner = Scanner

        @JvmStatic
        @Implementation
        fun getClient(context: Context, options: GmsBarcodeScannerOptions): GmsBarcodeScanner = Scanner

        @JvmStatic
        @Resetter
        fun reset() {
            nextScan = null
        }
    }

    private object Scanner : GmsBarcodeScanner {
        override fun getOptionalFeatures(): Array<Feature> = emptyArray()

        override fun startScan(): Task<Barcode> = nextScan?.let { Tasks.forResult(qrCode(it)) } ?: Tasks.forCanceled()
    }
}

/** A QR code read as [raw]: the source answers raw and display value and format, nothing else. */
private fun qrCode(raw: String) = Barcode(
    Proxy.newProxyInstance(BarcodeSource::class.java.classLoader, arrayOf(BarcodeSource::class.java)) { _, method, _ ->
        when (method.name) {
            "getRawValue", "getDisplayValue" -> raw
            "getFormat" -> Barcode.FORMAT_QR_CODE
            "getValueType" -> Barcode.TYPE_TEXT
            else -> null
        }
    } as BarcodeSource,
)

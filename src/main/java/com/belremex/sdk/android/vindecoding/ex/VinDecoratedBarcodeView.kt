/*
 * Makes the barcode view use VinPreviewScalingStrategy. setPreview installs a new strategy and
 * returns its LiveData, which receives the cropped preview rectangle whenever scaling runs.
 */
package com.belremex.sdk.android.vindecoding.ex

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.lifecycle.MutableLiveData

import com.google.zxing.client.android.DecoratedBarcodeView

class VinDecoratedBarcodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    DecoratedBarcodeView(context, attrs) {

    fun setPreview(): MutableLiveData<Rect> {
        barcodeView.previewScalingStrategy = VinPreviewScalingStrategy()
        return (barcodeView.previewScalingStrategy as VinPreviewScalingStrategy).previewRect
    }
}

package com.belremex.sdk.android.vindecoding.ex

import android.graphics.Rect
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.zxing.client.android.Size
import com.google.zxing.client.android.camera.PreviewScalingStrategy

class VinPreviewScalingStrategy : PreviewScalingStrategy() {
    val TAG = "VinPreviewScalingStrategy"

    val previewRect: MutableLiveData<Rect> = MutableLiveData<Rect>().default(Rect())

    override fun scalePreview(previewSize: Size?, viewfinderSize: Size): Rect {
        // Throws if previewSize is null.
        val scaleCrop = previewSize!!.scaleCrop(viewfinderSize)
        Log.i(TAG, "Preview: $previewSize; Scaled: $scaleCrop; Want: $viewfinderSize")

        // We are taking 10% of the width and 25% of the height off the rectangle
        val newW = (scaleCrop.width * .9).toInt()
        // With viewfinder and scaled preview both 1000x2000: newW 900, newH 1500, dx -50, dy -250,
        // giving Rect(50, 250, 950, 1750).
        val newH = (scaleCrop.height * .75).toInt()

        // We are cutting off half the 10% or 25% to crop the rectangle around the centered camera preview.
        val dx = ((newW - viewfinderSize.width) * .5).toInt()
        val dy = ((newH - viewfinderSize.height) * .5).toInt()
        Log.i(TAG, "scalePreview: dx: $dx, dy: $dy, w: $newW, h: $newH")

        val rect = Rect(-dx, -dy, newW - dx, newH - dy)
        // Update LiveData
        previewRect.postValue(rect)

        return rect
    }
}

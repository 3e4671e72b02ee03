/*
 * Extension that seeds a MutableLiveData with a value and returns it for chaining.
 */
@file:JvmName("VinPreviewScalingStrategyKt")

package com.belremex.sdk.android.vindecoding.ex

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.default(initialValue: T): MutableLiveData<T> {
    this.value = initialValue
    return this
}

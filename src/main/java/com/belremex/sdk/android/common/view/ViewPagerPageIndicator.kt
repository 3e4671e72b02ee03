/*
 * Draws a page indicator as a black rounded bar holding one dot per page, with the selected page's
 * dot in gray. Both the page count and the selected index come from LiveData observed as Compose
 * state. A new value in either one recomposes the bar, and the bar's width follows the page count.
 */
package com.belremex.sdk.android.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData

@Composable
fun ViewPagerPageIndicator(
    numIndicators: MutableLiveData<Int>,
    circleDim: Int,
    spacingDim: Int,
    selected: MutableLiveData<Int>,
) {

    // The !! throws if numIndicators has never been given a value, so callers must set it before
    // this composes.
    val numIndicators = numIndicators.observeAsState().value!!

    // With the preview's values (5 dots, circleDim 6, spacingDim 4) this gives 5*(6+4)+4*2 = 58dp.
    // The dots and spacers fill 54dp, and Arrangement.Center leaves 2dp at each end.
    val bkgWidth = numIndicators * (circleDim + spacingDim) + spacingDim * 2

    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .graphicsLayer {
                    // The graphics layer clips the black background to the 8dp rounded corners.
                    shape = RoundedCornerShape(8.dp)
                    clip = true
                }
                .background(Color.Black)
                .size(bkgWidth.dp, (circleDim + spacingDim).dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {

            Spacer(modifier = Modifier.size(spacingDim.dp))
            // If selected holds no value the index is null, so no dot matches and every dot stays
            // white.
            val selectedIndex = selected.observeAsState().value
            for (i in 0 until numIndicators) {
                val circleColor = if (i == selectedIndex) Color.Gray else Color.White

                Box(
                    modifier = Modifier
                        .size(circleDim.dp)
                        .clip(CircleShape)
                        .background(circleColor)
                )
                // This spacer follows each dot, so every dot is separated from the next and from
                // the right edge by spacingDim.
                Spacer(modifier = Modifier.size(spacingDim.dp))
            }
        }

    }
}

/**
 * Previews five dots with the third one (index 2) drawn in gray.
 */
@Preview
@Composable
fun PageIndicatorPreview() {
    val selected = MutableLiveData<Int>()
    val numIndicators = MutableLiveData<Int>()
    selected.value = 2
    numIndicators.value = 5

    ViewPagerPageIndicator(
        numIndicators = numIndicators,
        circleDim = 6,
        spacingDim = 4,
        selected = selected
    )
}

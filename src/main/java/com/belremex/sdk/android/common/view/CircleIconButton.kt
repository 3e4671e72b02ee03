/*
 * Draws a circular Material button that shows a single icon and runs onClick when tapped. The
 * caller's colors go into ButtonDefaults.buttonColors, CircleShape rounds the button, and the
 * given size sets its diameter.
 */
package com.belremex.sdk.android.common.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CircleIconButton(
    icon: ImageVector,
    size: Dp,
    contentDescription: String,
    contentColor: Color = Color.White,
    backgroundColor: Color = Color.Black,
    onClick: () -> Unit
) {
    // backgroundColor fills the circle and contentColor tints the icon, white on black unless the
    // caller overrides them.
    val iconButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor
    )

    // The 3dp padding sits outside the sized area, so the button takes about size plus 6dp of
    // layout space.
    Button(
        onClick = onClick,
        modifier = Modifier
            .padding(3.dp)
            .size(size),
        shape = CircleShape,
        colors = iconButtonColors,
        contentPadding = PaddingValues(0.dp),
    ) {
        Icon(imageVector = icon, contentDescription = contentDescription)
    }
}

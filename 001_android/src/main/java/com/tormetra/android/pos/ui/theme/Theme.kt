/*
 * Two fixed Material3 colour schemes and a theme composable that puts its content under
 * MaterialTheme with one of them.
 */
package com.tormetra.android.pos.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only primary, secondary and tertiary are set; every other colour role keeps lightColorScheme's
 * default.
 */
private val LightColorScheme = lightColorScheme(
    primary = Color(0xFF1565C0),
    secondary = Color(0xFF455A64),
    tertiary = Color(0xFF00796B),
)

/**
 * Same three roles for the dark scheme; the rest are darkColorScheme's defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF90CAF9),
    secondary = Color(0xFFB0BEC5),
    tertiary = Color(0xFF80CBC4),
)

/**
 * The app's Material3 theme for its Compose screens: the light or the dark colour scheme,
 * following the system setting unless [darkTheme] is given.
 */
@Composable
fun WiandroidposappTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        content = content
    )
}

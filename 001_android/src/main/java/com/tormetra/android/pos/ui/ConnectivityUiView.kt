/*
 * Composes a static full-screen notice that the device is offline: a column centred both ways with
 * a large icon in the theme's error colour, a headline and a smaller hint. The texts are resolved
 * with Context.getString on every composition, so the context passed in must be able to read the
 * app's string resources.
 */
package com.tormetra.android.pos.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tormetra.android.wiegen.connect.R

/**
 * The setup screen's view while the device has no internet connection: an icon and the texts
 * saying so, read from the app's resources through [context].
 */
@Composable
fun ConnectivityUiView(context: Context) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null content description marks the icon as decorative for accessibility services; the
        // headline below carries the message.
        Icon(
            Icons.Default.WifiOff,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.error
        )
        // The 16 dp gap parts the icon from the headline, and the 8 dp one below keeps the hint
        // close to the headline.
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            context.getString(R.string.no_internet_connection),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            context.getString(R.string.no_internet_connection_hint),
            textAlign = TextAlign.Center
        )
    }
}

package com.tormetra.android.pos.data.network

/**
 * An error wicloud answered with, as shown on the setup screen.
 */
data class WicloudError(val message: String)

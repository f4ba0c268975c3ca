package com.tormetra.android.pos.data.network

/**
 * wicloud's answer when it refuses a call: its message, if it gave one.
 */
data class WicloudErrorResponse(val message: String?)

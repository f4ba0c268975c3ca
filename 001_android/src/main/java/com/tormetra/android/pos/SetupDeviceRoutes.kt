package com.tormetra.android.pos

import kotlinx.serialization.Serializable

/** Navigation route of the setup screen: the device registration (start destination). */
@Serializable
object Registration

/** Navigation route of the setup screen: setup is done, the app goes on to the POS. */
@Serializable
object NavigateToWicash

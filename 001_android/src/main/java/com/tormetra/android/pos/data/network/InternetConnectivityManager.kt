/*
 * Exposes whether the device is online as a StateFlow fed by a default-network callback. The
 * callbackFlow first sends the current state, then registers the callback, and unregisters it when
 * collection ends. distinctUntilChanged drops repeated values. stateIn shares one registration
 * among all collectors in the given scope, starting from a value read when the object is built.
 */
package com.tormetra.android.pos.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn

/**
 * Whether the device has an internet connection, as seen by the system's default network. The
 * network callback is registered while [connectionAsStateFlow] is collected, within [scope].
 */
class InternetConnectivityManager(context: Context, scope: CoroutineScope) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val connectionAsStateFlow: StateFlow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(true)
            }

            // A network can stay up yet lose its internet capability; this reports that as false
            // without any onLost.
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                trySend(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            }

            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        // Without a default network no callback fires, so the current state goes first.
        trySend(isConnected())
        connectivityManager.registerDefaultNetworkCallback(callback)
        // Runs as soon as the last collector leaves, since WhileSubscribed() has no stop delay. A
        // later collector registers the callback again.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged().stateIn(scope, SharingStarted.WhileSubscribed(), isConnected())

    /**
     * The system's default network is only ever one that offers internet, so having one means
     * being connected.
     */
    private fun isConnected(): Boolean = connectivityManager.activeNetwork != null
}

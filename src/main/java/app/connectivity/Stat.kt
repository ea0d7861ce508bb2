/*
 * Keeps one process-wide flag saying whether the stat session is connected, which
 * NetworkUtil.canSend reads, and sends network type codes to the analytics SDK as events. Both
 * managers are built once with their companion, and whoever sees connectivity changes calls
 * onConnected and onDisconnected.
 */
package app.connectivity

import android.content.Context
import stats.Analytics

object StatConfig {
    @JvmField
    var debug = false
}

/** Whether the stat session has a network. */
class StatSessionManager private constructor() {

    var connected = false
        private set

    fun onConnected() {
        connected = true
    }

    fun onDisconnected() {
        connected = false
    }

    companion object {
        private val instance = StatSessionManager()

        /**
         * The context is not used: every caller gets the one instance built with the companion.
         */
        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}

object NetworkUtil {
    /** Reports are sent only while the session is connected. */
    @JvmStatic
    fun canSend(context: Context) = StatSessionManager.getInstance(context).connected
}

/** Sends stat reports through the analytics SDK. */
class StatEventSender private constructor() {

    /**
     * A type of 5 is sent as the event network_type_5.
     */
    fun reportNetworkType(type: Int) = Analytics.onEvent("network_type_$type")

    companion object {
        private val instance = StatEventSender()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}

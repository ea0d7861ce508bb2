/*
 * Robolectric tests of the connectivity listener that App registers. The broadcast helper sets the
 * shadow's active network, sends the connectivity change and runs the main looper, so the receiver
 * has run before the asserts. The tests check the session flag, the network_type events and that a
 * second unregister does no harm.
 */
package app.connectivity

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.lorsalin.video.App
import com.lorsalin.video.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stats.Analytics

class ConnectivityChangeListenerTest : AppTest() {

    private val session get() = StatSessionManager.getInstance(App.instance)

    private fun broadcast(type: Int?) {
        val manager = App.instance.getSystemService(ConnectivityManager::class.java)
        // A null type leaves no active network, which the listener must treat as disconnected.
        shadowOf(manager).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
        App.instance.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aChangeTellsTheSessionAndReportsMobileOrWifi() {
        broadcast(ConnectivityManager.TYPE_MOBILE)
        assertTrue(session.connected)
        broadcast(ConnectivityManager.TYPE_WIFI)
        // The expected list ties mobile to network_type_5 and wifi to network_type_4.
        assertEquals(listOf("network_type_5", "network_type_4"), Analytics.events.filter { it.startsWith("network") })
        broadcast(null)
        assertFalse(session.connected)
        Analytics.events.clear()
        // Ethernet connects the session but must record no event.
        broadcast(ConnectivityManager.TYPE_ETHERNET)
        assertTrue(session.connected)
        assertEquals(emptyList<String>(), Analytics.events)
    }

    @Test
    fun unregisteringTwiceUnregistersOnce() {
        val listener = App.instance.connectivityListener
        listener.unregister()
        listener.unregister()
        assertFalse(listener.registered)
        broadcast(ConnectivityManager.TYPE_WIFI)
        // The whole event list must stay empty, which shows the broadcast no longer reached the
        // listener.
        assertEquals(emptyList<String>(), Analytics.events)
    }
}

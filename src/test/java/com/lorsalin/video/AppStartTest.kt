/*
 * Drives the launch path a user takes. The splash activity starts first, and the activity it
 * starts next must be MainActivity. That MainActivity is launched with the captured intent, and
 * the sign fragment's list is awaited until the backend's six days are bound. The window's texts
 * are then collected, printed and checked, and the whole window is drawn into a bitmap and saved
 * as a PNG.
 */
package com.lorsalin.video

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.lorsalin.video.ui.SignFragment
import com.lorsalin.video.ui.adapter.SignAdapter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The app's start, as a user opens it: also the README's start command, which prints the screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {

    @Test
    fun splashOpensSignPageWithTheBackendsDays() {
        val splash = launch(SplashActivity::class.java).get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // Launching with the splash's own intent, rather than a fresh one, passes on whatever it
        // put in that intent.
        val main = launch(MainActivity::class.java, next).get()
        val fragment = main.supportFragmentManager.fragments.single() as SignFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Both conditions are needed: the item count shows the data arrived, and the child count
        // shows rows were laid out so their texts can be read.
        idleUntil { (list.adapter as? SignAdapter)?.itemCount == 6 && list.childCount > 0 }

        val screen = texts(main.window.decorView)
        println("Screen texts: $screen")
        assertTrue(screen.containsAll(listOf("第1天", "+100", "签到", "第6天", "+1000", "已签到 0/6 天")))

        val root = main.window.decorView
        // The bitmap matches the decor view's measured size, so the window must already be laid
        // out, which the wait above ensures.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

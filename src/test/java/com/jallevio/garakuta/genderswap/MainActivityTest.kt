/*
 * Robolectric tests that start MainActivity with a one-colour PNG path as rootDir and check the
 * start screen: both images shown and the progress bar hidden, a banner added, back going to the
 * menu only while resumed, no uncaught error when destroyed before inference ends, and a failure
 * without rootDir.
 */
package com.jallevio.garakuta.genderswap

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.navigation.Navigation
import com.google.android.gms.ads.AdView
import com.jallevio.garakuta.genderswap.ml.ConvertedModelTest.Companion.assertColour
import java.io.File
import java.lang.reflect.InvocationTargetException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * One flat colour fills the test photo, so any pixel of the swapped image can be checked
     * against it.
     */
    private val colour = Color.rgb(200, 30, 90)

    /**
     * Each launch writes the photo again and passes its path as the rootDir extra.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("rootDir", photo()))

    private fun photo(): String {
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "selfie.png")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
        // PNG is lossless, so the decoded photo keeps the exact colour.
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return photo.path
    }

    @Test
    fun showsPhotoAndSwappedImage() {
        val activity = launch().setup().get()
        val selfie = activity.findViewById<ImageView>(R.id.imageview_selfie)
        val anime = activity.findViewById<ImageView>(R.id.imageview_anime)
        // Each of up to 1001 rounds sleeps 20 ms and then runs pending main-looper tasks, which
        // caps the wait at about 20 s.
        for (i in 0..1000) {
            if (selfie.drawable != null && anime.drawable != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressbar).visibility)
        assertTrue(selfie.drawable != null)
        val swapped = (anime.drawable as BitmapDrawable).bitmap
        // The 64×48 photo comes back at 256×256, and its centre pixel keeps the fill colour within
        // 1 per channel.
        assertEquals(256, swapped.width)
        assertEquals(256, swapped.height)
        assertColour(colour, swapped.getPixel(128, 128))
    }

    @Test
    fun loadsBannerIntoContainer() {
        val activity = launch().setup().get()
        // The banner is expected as the first child of the adView container.
        val ad = activity.findViewById<LinearLayout>(R.id.adView).getChildAt(0) as AdView
        assertEquals(activity.getString(R.string.admob_banner_id), ad.adUnitId)
    }

    @Test
    fun backGoesToMenuOnlyWhileResumed() {
        // setup() runs through resume, and pause() then leaves the activity paused, so this first
        // back press must leave the destination unchanged.
        val controller = launch().setup().pause()
        val nav = Navigation.findNavController(controller.get(), android.R.id.content)
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertEquals(R.id.selfie2anime, nav.currentDestination?.id)
        // After resume, the same press navigates to the menu.
        controller.resume().get().onBackPressedDispatcher.onBackPressed()
        assertEquals(R.id.menu, nav.currentDestination?.id)
    }

    @Test
    fun destroyBeforeInferenceEndsTouchesNoView() {
        val errors = mutableListOf<Throwable>()
        // Errors thrown on the test thread are collected instead of ending the run, so the test
        // can assert there were none.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors.add(e) }
        val controller = launch()
        // Holding the asset lock keeps the model from loading, so the inference is still pending at destroy.
        synchronized(RuntimeEnvironment.getApplication().assets) { controller.setup().pause().stop().destroy() }
        // Gives the pending work a second once the lock is released, then runs whatever it posted
        // to the main looper after destroy.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // Clearing the handler lets later tests see uncaught errors again.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun launchWithoutRootDirFails() {
        // setup() reaches onCreate through reflection, so the IllegalArgumentException for the
        // missing argument arrives as the cause.
        val error = assertThrows(InvocationTargetException::class.java) {
            Robolectric.buildActivity(MainActivity::class.java).setup()
        }
        assertTrue((error.cause as IllegalArgumentException).message!!.contains("rootDir"))
    }
}

/*
 * Robolectric tests for HikServiceIntroActivity and its HikGuideView. The screen opens in portrait
 * with guide_layout hidden and shows the image named by the pos extra. A click turns the view 10
 * degrees a frame to 180, with the layout visible only there, and the next click turns it back.
 * Either button finishes the activity, cancels the turn, recycles all five bitmaps and lets go of
 * the view. Native graphics mode makes drawing and getPixel work on real pixels.
 */
package com.hikvision.hikconnect.localmgt.about

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.hikvision.hikconnect.R
import com.hikvision.hikconnect.widget.HikGuideView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HikServiceIntroActivityTest {
    private fun open(position: Int? = null): HikServiceIntroActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), HikServiceIntroActivity::class.java)
        // Without a position, no pos extra is put, which tests the default.
        position?.let { intent.putExtra("pos", it) }
        return Robolectric.buildActivity(HikServiceIntroActivity::class.java, intent).setup().get()
    }

    private fun shownColor(view: HikGuideView): Int {
        // Draws the view into a bitmap of its own size and reads the centre pixel; onDraw
        // stretches the whole image over the view.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    /** Turns the guide view with a click and returns each angle it reported, with guide_layout's visibility then. */
    private fun turn(activity: HikServiceIntroActivity): List<Pair<Float, Int>> {
        val steps = mutableListOf<Pair<Float, Int>>()
        activity.guideView.performClick()
        // The task clears rotationTask when it arrives. Each pass moves the main looper's clock by
        // the view's 16 ms step delay and records the view's own rotation property, which the view
        // itself never sets, so the expected lists check that the reported angles get applied to
        // it.
        while (activity.guideView.rotationTask != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            steps += activity.guideView.rotation to activity.guideLayout.visibility
        }
        return steps
    }

    @Test
    fun opensInPortraitShowingTheGuideAtThePositionGiven() {
        val activity = open()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(View.GONE, activity.guideLayout.visibility)
        assertEquals(activity.guideView.firstImage.getPixel(0, 0), shownColor(activity.guideView))

        val third = open(3)
        assertEquals(third.guideView.thirdImage.getPixel(0, 0), shownColor(third.guideView))
    }

    @Test
    fun aClickTurnsTheGuideToHalfATurnShowingTheLayoutOnlyThereAndTheNextTurnsItBack() {
        val activity = open()
        val forth = turn(activity)
        // Each run steps before it is recorded, so the list runs 10 to 180, 18 entries, with no 0.
        assertEquals((1..18).map { it * 10f }, forth.map { it.first })
        forth.forEach { (angle, visibility) -> assertEquals(if (angle == 180f) View.VISIBLE else View.GONE, visibility) }

        val back = turn(activity)
        // Back from 180 gives 170 down to 0, again 18 entries.
        assertEquals((17 downTo 0).map { it * 10f }, back.map { it.first })
        assertTrue(back.all { it.second == View.GONE })
    }

    @Test
    fun eachButtonFinishesCancellingTheTurnAndRecyclingTheImagesOnce() {
        for (button in intArrayOf(com.mcu.blue.R.id.complete_btn, R.id.close_btn)) {
            val activity = open()
            val view = activity.guideView
            // Starts a turn so that there is a task to cancel; it is captured before the button
            // clears the field.
            view.performClick()
            val task = view.rotationTask
            activity.findViewById<View>(button)!!.performClick()

            assertTrue(activity.isFinishing)
            assertTrue(task.cancelled)
            assertNull(view.rotationTask)
            listOf(view.firstImage, view.secondImage, view.thirdImage, view.fourthImage, view.fifthImage)
                .forEach { assertTrue(it.isRecycled) }
            assertNull(activity.guideView)
        }
    }
}

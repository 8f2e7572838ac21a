/*
 * Checks spoken feedback on the detail screen: a tapped price row is read aloud while audio is on
 * and stays silent when off, and a new screen's audio icon follows the shared TTSClickUtil flag.
 * Because that flag lives in a process-wide singleton, restoreSpeech turns it back on after every
 * test.
 */
package com.lorvetix.myapplication

import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvetix.myapplication.util.TTSClickUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class DetailSpeechTest {

    private fun spoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    @After
    fun restoreSpeech() {
        TTSClickUtil.getInstance().setEnabled(true)
    }

    @Test
    fun aTappedPriceRowIsSpokenWhileAudioIsOn() {
        val detail = openDetail(stubProduct())
        val firstRow = detail.findViewById<LinearLayout>(R.id.priceDataTable).getChildAt(0)
        val place = firstRow.findViewById<TextView>(R.id.textCompanyName)
        val audio = detail.findViewById<ImageButton>(R.id.btnAudioToggle)

        place.performClick()
        assertEquals("山东寿光，价格1.45元每斤", spoken())

        audio.performClick()
        // Without clearing, the earlier phrase would still be recorded and the null check could
        // not tell whether the muted tap spoke.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText()
        place.performClick()
        assertNull(spoken())

        audio.performClick()
        // Turning audio back on announces itself, which also shows speech works again.
        assertEquals("音频已开启", spoken())
    }

    @Test
    fun theAudioIconFollowsTheSharedStateOnANewScreen() {
        TTSClickUtil.getInstance().setEnabled(false)
        val detail = openDetail(stubProduct())

        val icon = detail.findViewById<ImageButton>(R.id.btnAudioToggle).drawable
        assertEquals(R.drawable.ic_audio_off, shadowOf(icon).createdFromResId)
    }
}

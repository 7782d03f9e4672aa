/*
 * Checks ElevationOverlay.blendOverlay under a dark and a light Material theme. In the dark theme
 * the surface color is lightened at elevation 8 and keeps its alpha, elevation 0 returns it
 * unchanged, and other colors such as red pass through. In the light theme the surface color stays
 * as it is.
 */
package elevation

import android.graphics.Color
import android.view.ContextThemeWrapper
import com.evvedor.ahf.R
import com.evvedor.ahf.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ElevationOverlayTest {
    @Test
    fun darkSurfacesAreLightenedByElevationOthersAreLeftAlone() {
        val dark = ElevationOverlay(ContextThemeWrapper(TestHost.app, R.style.Theme_MaterialComponents))
        val surface = dark.surfaceColor
        val raised = dark.blendOverlay(surface, 8f)
        assertNotEquals(surface, raised)
        assertEquals(Color.alpha(surface), Color.alpha(raised))
        assertTrue(Color.red(raised) > Color.red(surface))
        assertEquals(surface, dark.blendOverlay(surface, 0f))
        assertEquals(Color.RED, dark.blendOverlay(Color.RED, 8f))
        // Same RGB as the surface with alpha 128; the blend keeps that alpha rather than making
        // the color opaque.
        val translucent = Color.argb(128, Color.red(surface), Color.green(surface), Color.blue(surface))
        assertEquals(128, Color.alpha(dark.blendOverlay(translucent, 8f)))

        val light = ElevationOverlay(ContextThemeWrapper(TestHost.app, R.style.Theme_MaterialComponents_Light))
        assertEquals(light.surfaceColor, light.blendOverlay(light.surfaceColor, 8f))
    }
}

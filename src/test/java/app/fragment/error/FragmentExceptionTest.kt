/*
 * Checks the message text of InvalidContainerException in both of its modes and of
 * ReusedFragmentException. It also checks that InvalidContainerException keeps the fragment, and
 * that a null container is rejected outside the tag mode.
 */
package app.fragment.error

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.evvedor.ahf.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentExceptionTest {
    private val fragment = Fragment()

    @Test
    fun messagesNameTheFragmentAndTheMisuse() {
        val container = FrameLayout(TestHost.app)
        // The third argument picks the message: 1 for a container that is not a
        // FragmentContainerView, 0 for use through a <fragment> tag.
        val notAContainerView = InvalidContainerException(fragment, container, 1)
        assertSame(fragment, notAContainerView.fragment)
        assertEquals(
            "Attempting to add fragment $fragment to container $container which is not a FragmentContainerView",
            notAContainerView.message
        )
        // In tag mode a null container is accepted and printed as null.
        assertEquals(
            "Attempting to use <fragment> tag to add fragment $fragment to container null",
            InvalidContainerException(fragment, null, 0).message
        )
        assertEquals(
            "Attempting to reuse fragment $fragment with previous ID 7",
            ReusedFragmentException(fragment, "7").message
        )
    }

    @Test
    fun aMissingContainerForANonContainerViewIsRejected() {
        // In mode 1 the container is required, so a null one throws NullPointerException from the
        // constructor.
        assertThrows(NullPointerException::class.java) { InvalidContainerException(fragment, null, 1) }
    }
}

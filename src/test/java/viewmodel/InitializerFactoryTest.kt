/*
 * Checks under Robolectric that the initializer factory builds a view model only for the class it
 * holds an initializer for. Any other class is rejected with an IllegalArgumentException that
 * names it. Copying mutable creation extras must carry over their entries.
 */
package viewmodel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializerFactoryTest {
    /**
     * Resolved by name at run time, so this class must be on the test classpath.
     */
    private val handlesVm = Class.forName("androidx.lifecycle.SavedStateHandlesVM")

    @Test
    fun createsTheViewModelOfAMatchingInitializerOnly() {
        val factory = InitializerFactory(Initializer<Nothing>(handlesVm))
        assertEquals(handlesVm, factory.create(handlesVm, MutableCreationExtras()).javaClass)

        val error = assertThrows(IllegalArgumentException::class.java) {
            // No initializer covers this class, so create must fail and put its fully qualified
            // name in the message.
            factory.create(ble.ScanViewModel::class.java, MutableCreationExtras())
        }
        assertEquals("No initializer set for given class ble.ScanViewModel", error.message)
    }

    @Test
    fun mutableExtrasCopyTheGivenOnes() {
        val first = MutableCreationExtras()
        first.map["key"] = "value"
        assertEquals(mapOf("key" to "value"), MutableCreationExtras(first).map)
    }
}

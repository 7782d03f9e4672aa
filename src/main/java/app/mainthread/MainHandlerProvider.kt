/*
 * Creates a Handler for a looper whose messages are asynchronous where the platform allows it. At
 * object initialisation it also tries once to wrap a main-looper handler as a coroutine
 * dispatcher.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandlerProvider {
    init {
        // runCatching swallows reflection failures, and getOrNull discards the resulting
        // dispatcher.
        runCatching {
            (
                createMainHandler(Looper.getMainLooper())
            ).asCoroutineDispatcher()
        }.getOrNull()
    }

    /**
     * Creates main handler without requiring API level 28.
     */
    @JvmStatic
    fun createMainHandler(looper: Looper): Handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // From API 28 on, the static createAsync factory is looked up by reflection and invoked
        // with a null receiver because it is static.
        val factoryMethod = Handler::class.java.getDeclaredMethod(
            "createAsync",
            Looper::class.java
        )
        factoryMethod.invoke(null, looper) as Handler
    } else {
        // Below API 28 the (Looper, Callback, boolean) constructor is tried with no callback and
        // true for the async flag.
        val ctor = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            // Hidden constructor absent. Fall back to non-async constructor.
            return Handler(looper)
        }
        ctor.newInstance(looper, null, true)
    }

    @Volatile
    private var choreographer: Choreographer? = null
}

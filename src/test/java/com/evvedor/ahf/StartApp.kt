package com.evvedor.ahf

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in Robolectric as Android would: the application from the manifest, the startup
 * provider, then the launcher activity from its intent and each activity it starts, destroying each
 * one that has finished. After the splash it prints the activity showing and draws its screen to
 * target/start.png.
 * Run with `mvn -B test -Dtest=StartApp`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evvedor.ahf.androidx-startup")
        TestHost.bindService()
        val app = TestHost.app
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcherActivity = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        var intent: Intent? = launcher.setClassName(app.packageName, launcherActivity)
        var activity: Activity? = null
        var finished: ActivityController<Activity>? = null
        // Each activity of this app that the one showing starts is started in turn; system screens
        // (the permission request) are not part of Robolectric. A screen that has finished is
        // destroyed once the next one shows, as Android does.
        while (intent?.component?.packageName == app.packageName) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent!!.component!!.className) as Class<Activity>
            val controller = Robolectric.buildActivity(type, intent).setup()
            activity = controller.get()
            finished?.pause()?.stop()?.destroy()
            TestHost.idle(1500)
            finished = controller.takeIf { activity.isFinishing }
            intent = shadowOf(activity).nextStartedActivity
        }
        finished?.pause()?.stop()?.destroy()
        TestHost.idle()
        val view = activity!!.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing ${activity.javaClass.name}; screen drawn to ${png.absolutePath}")
    }
}

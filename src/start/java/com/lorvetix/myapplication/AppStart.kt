package com.lorvetix.myapplication

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import recognitionserver.RecognitionServerStub
import java.io.File

/**
 * Starts the app the way Android would, with Robolectric as the host: the recognition server's
 * stand-in on 127.0.0.1, the app's server settings pointed at it, MainActivity launched through
 * the manifest's launcher intent, and the screen it shows saved as target/main-screen.png.
 * Run it with `mvn -q test -Dtest=AppStart` (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = RecognitionServerStub(File("stubs/recognition-server/crop-response.json"))
        val baseUrl = server.start()
        System.setProperty("crop.api.base.url", baseUrl)
        System.setProperty("app.server.url", baseUrl)
        try {
            val application = RuntimeEnvironment.getApplication()
            val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)
                ?: error("the manifest declares no launcher activity")
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(launcher, launch).setup().get()

            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val png = File("target/main-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("${launcher.simpleName} started against $baseUrl; its screen is in ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }
}

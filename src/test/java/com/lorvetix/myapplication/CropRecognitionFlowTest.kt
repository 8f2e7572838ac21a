/*
 * Drives MainActivity's photo flow under Robolectric. A camera app is registered so the capture
 * intent resolves, then each test taps the photo button, writes a JPEG to the file the intent
 * names and delivers the camera result. The outcomes checked are success (detail screen opened,
 * history saved, photo kept), cancellation and a server error (photo deleted, nothing saved), and
 * the permission request when CAMERA is not granted.
 */
package com.lorvetix.myapplication

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import androidx.core.content.FileProvider
import com.lorvetix.myapplication.model.ProductInfo
import com.lorvetix.myapplication.util.HistoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Native graphics mode makes Bitmap.compress produce a real JPEG that the app can decode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropRecognitionFlowTest {

    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        useRecognitionServer()
        // FileProvider keeps the roots it resolved in a static cache, and each Robolectric test
        // gets new app folders: the cache of an earlier test would reject this test's photo.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        // The device's part: a camera app that answers ACTION_IMAGE_CAPTURE.
        val camera = ComponentName("com.example.camera", "com.example.camera.CaptureActivity")
        // The component is registered, then given an ACTION_IMAGE_CAPTURE filter with
        // CATEGORY_DEFAULT, which implicit intents need in order to match, so the app's capture
        // intent resolves to it.
        shadowOf(application.packageManager).addActivityIfNotPresent(camera)
        shadowOf(application.packageManager).addIntentFilterForActivity(
            camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) }
        )
    }

    /** Taps the photo button and returns the camera intent and the file it is to write. */
    private fun takePhoto(main: MainActivity): Pair<Intent, File> {
        // With CAMERA granted, the tap takes the capture path rather than the permission request
        // that missingCameraPermissionIsRequested checks.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        // The launch may already have started other activities, such as the device-admin request
        // KioskModeTest checks, so clearing first leaves the capture intent as the next one.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<Button>(R.id.btnTakePhoto).performClick()
        val camera = shadowOf(main).nextStartedActivityForResult.intent
        // Clearing again means a later peek only sees what the camera result starts, such as
        // DetailActivity.
        shadowOf(main).clearNextStartedActivities()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The photo is found by joining the pictures folder with the URI's last path segment, the
        // file name; it must already exist because the app creates it before starting the camera.
        val photo = File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        assertTrue(photo.exists())
        return camera to photo
    }

    private fun writeJpeg(photo: File) {
        // A small 64×48 solid-green image compressed at quality 90 replaces the empty file
        // createImageFile left with real JPEG bytes.
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    @Test
    fun photoIsRecognisedSavedToHistoryAndShown() {
        val main = launchMainActivity()
        val (camera, photo) = takePhoto(main)
        writeJpeg(photo)
        // receiveResult hands the stored capture intent back with RESULT_OK and no data, as a
        // camera does after writing to EXTRA_OUTPUT.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null)

        // The activity is only inspected after waitFor sees it start something, since the result
        // does not lead to DetailActivity within this call.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        val product = detail.getSerializableExtra(DetailActivity.EXTRA_PRODUCT_INFO, ProductInfo::class.java)!!
        assertEquals("白菜", product.name)
        assertEquals(listOf("黄心白菜", "娃娃菜"), product.breedOptions.map { it.breedName })
        // Only the first breed's id is selected, and the description carries the origin-price line
        // that formatPriceTable writes for 山东寿光.
        assertEquals(setOf("101"), product.selectedBreedIds)
        assertTrue(product.description.contains("山东寿光: 1.45元/斤"))
        // On success the photo path is passed on and the file kept, unlike the cancel and error
        // paths.
        assertEquals(photo.absolutePath, product.photoPath)
        assertTrue(photo.exists())
        val history = HistoryManager.getInstance().getAllHistoryRecords(application)
        assertEquals(listOf("白菜"), history.map { it.cropName })
    }

    @Test
    fun cancelledCameraDeletesTheFileAndSavesNothing() {
        val main = launchMainActivity()
        val (camera, photo) = takePhoto(main)
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null)

        assertEquals("拍照已取消", ShadowToast.getTextOfLatestToast())
        // A cancelled capture must remove the empty file made before the camera started and save
        // no history.
        assertFalse(photo.exists())
        assertTrue(HistoryManager.getInstance().getAllHistoryRecords(application).isEmpty())
    }

    @Test
    fun serverErrorShowsTheFailureAndDeletesThePhoto() {
        val main = launchMainActivity()
        val (camera, photo) = takePhoto(main)
        writeJpeg(photo)
        // With the response file renamed away the test expects the server to answer with an HTTP
        // error; finally puts it back so later tests get the normal response even if waiting
        // fails.
        val away = File(servedResponseFile.path + ".away")
        servedResponseFile.renameTo(away)
        try {
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null)
            // The photo's deletion marks the end of the failure path, so the toast, started
            // activity and history are checked only after it.
            waitFor { !photo.exists() }
        } finally {
            away.renameTo(servedResponseFile)
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("农作物识别失败：HTTP错误"))
        // No DetailActivity is started on failure.
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(HistoryManager.getInstance().getAllHistoryRecords(application).isEmpty())
    }

    @Test
    fun missingCameraPermissionIsRequested() {
        val main = launchMainActivity()
        // No CAMERA grant here, so the tap must request it with code 1001, the code
        // CameraHelper.requestCameraPermission uses.
        main.findViewById<Button>(R.id.btnTakePhoto).performClick()

        val request = shadowOf(main).lastRequestedPermission
        assertNotNull(request)
        assertEquals(1001, request.requestCode)
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
    }
}

package com.lorvetix.myapplication

import android.content.Intent
import android.os.Looper
import com.google.gson.GsonBuilder
import com.lorvetix.myapplication.model.ProductInfo
import com.lorvetix.myapplication.network.NewCropRecognitionResponse
import com.lorvetix.myapplication.service.CropRecognitionService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import recognitionserver.RecognitionServerStub
import java.io.File

// What the tests share: the app's start, the recognition server's stand-in and its data, and
// waiting for the app's background work.

val stubResponseFile = File("stubs/recognition-server/crop-response.json")

/** The copy that the shared stand-in answers with: a test may move it away for an HTTP error. */
val servedResponseFile = File("target/served-crop-response.json")

/** Starts the stand-in once for the test run and points the app's server settings at it. */
fun useRecognitionServer() {
    if (System.getProperty("crop.api.base.url") != null) return
    stubResponseFile.copyTo(servedResponseFile, overwrite = true)
    val baseUrl = RecognitionServerStub(servedResponseFile).start()
    System.setProperty("crop.api.base.url", baseUrl)
    System.setProperty("app.server.url", baseUrl)
}

fun parseResponse(json: String): NewCropRecognitionResponse =
    GsonBuilder()
        .registerTypeAdapter(NewCropRecognitionResponse::class.java, NewCropRecognitionResponse.JsonDeserializer())
        .create()
        .fromJson(json, NewCropRecognitionResponse::class.java)

/** The product that MainActivity builds from the stand-in's answer: one crop of two breeds. */
fun stubProduct(photoPath: String? = null): ProductInfo {
    val response = parseResponse(stubResponseFile.readText())
    val service = CropRecognitionService()
    val breeds = response.cropData!!.breeds
    return ProductInfo(
        id = "crop_unknown_000000",
        name = response.cropName!!,
        price = service.extractAveragePrice(response.cropData) ?: 0.0,
        description = service.formatPriceTable(response.cropData),
        cropDescription = response.description,
        imageUrl = "",
        photoPath = photoPath,
        rawResponse = response,
        breedOptions = breeds,
        selectedBreedIds = setOf(breeds.first().breedId)
    )
}

/** Starts the app through its manifest's launcher intent. */
fun launchMainActivity(): MainActivity {
    val application = RuntimeEnvironment.getApplication()
    val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
}

/** Opens the detail screen with the intent that MainActivity and HistoryActivity build. */
fun openDetail(product: ProductInfo): DetailActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java)
    intent.putExtra(DetailActivity.EXTRA_PRODUCT_INFO, product)
    return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
}

/** Runs the main looper until the condition holds, while the app works in the background. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for the app" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

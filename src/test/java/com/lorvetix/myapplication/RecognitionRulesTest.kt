/*
 * Tests recognition rules that need no network: how the response deserializer picks crops out of a
 * JSON object, how CropRecognitionService builds the price table text and the average price from
 * crop data, how ImageProcessingDiagnostic rejects bad image files, and how
 * ImageProcessingErrorHandler classifies exceptions. The crop object from stubResponseFile is
 * copied and altered to reach each case.
 */
package com.lorvetix.myapplication

import com.google.gson.JsonParser
import com.lorvetix.myapplication.service.CropRecognitionService
import com.lorvetix.myapplication.util.ImageProcessingDiagnostic
import com.lorvetix.myapplication.util.ImageProcessingErrorHandler
import com.lorvetix.myapplication.util.ImageProcessingErrorHandler.ErrorType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileNotFoundException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class RecognitionRulesTest {

    private val service = CropRecognitionService()

    @Test
    fun theDeserializerKeepsTheCropsItCanParseAndSkipsTheRest() {
        // Every top-level key other than description is tried as a crop: objects that parse are
        // kept in order, while a malformed object, an array and a number are skipped, and cropName
        // is the first kept key.
        val response = parseResponse(
            """{"description": "两种作物", "白菜": ${stubCrop()}, "坏数据": {"breeds": "不是列表"},
               "列表": [1, 2], "数字": 3, "玉米": ${stubCrop()}}"""
        )
        assertEquals("两种作物", response.description)
        assertEquals(listOf("白菜", "玉米"), response.dynamicCropData.keys.toList())
        assertEquals("白菜", response.cropName)
        assertEquals(2, response.cropData!!.breeds.size)

        // With no description and no parsable crop, description falls back to an empty string and
        // cropName is null.
        val empty = parseResponse("""{"其他": []}""")
        assertEquals("", empty.description)
        assertNull(empty.cropName)
    }

    /** The stand-in's crop object as JSON text. */
    private fun stubCrop(): String =
        JsonParser.parseString(stubResponseFile.readText()).asJsonObject.getAsJsonObject("白菜").toString()

    @Test
    fun thePriceTableAndAveragePriceFollowTheCropData() {
        // A null crop gives the fixed no-price text and no average.
        assertEquals("暂无价格信息", service.formatPriceTable(null))
        assertNull(service.extractAveragePrice(null))

        val crop = parseResponse(stubResponseFile.readText()).cropData!!
        // 1.32 matches the 2024-10 average the table prints, and an empty averagePrice map gives
        // null rather than zero.
        assertEquals(1.32, service.extractAveragePrice(crop)!!, 0.0)
        assertNull(service.extractAveragePrice(crop.copy(averagePrice = emptyMap())))

        // An origin price whose breedId, 999, matches no breed is listed under the other-origins
        // heading as name - location, while matching ones are grouped under their breed's name.
        val stray = crop.originPrice.first().copy(breedId = "999", name = "散户", location = "湖北武汉")
        val table = service.formatPriceTable(crop.copy(originPrice = crop.originPrice + stray))
        assertTrue(table.startsWith("市场分析: 近三个月白菜价格稳中有升"))
        assertTrue(table.contains("2024-10: ¥1.32\n"))
        assertTrue(table.contains("品种: 娃娃菜 (ID: 102)\n  2024-10: ¥2.10\n"))
        assertTrue(table.contains("\n黄心白菜 产地价格:\n  山东寿光: 1.45元/斤\n"))
        assertTrue(table.contains("\n其他产地价格:\n  散户 - 湖北武汉: 1.45元/斤\n"))

        // With the average map, breeds, origin prices and summary all empty, the table falls back
        // to the no-price text.
        val nothing = crop.copy(averagePrice = emptyMap(), breeds = emptyList(), originPrice = emptyList(), summary = "")
        assertEquals("暂无价格信息", service.formatPriceTable(nothing))
    }

    /**
     * Native graphics mode makes decoding real, so the text file fails to decode and yields no
     * bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theImageDiagnosisRejectsMissingEmptyAndUndecodableFiles() {
        val folder = RuntimeEnvironment.getApplication().filesDir
        val missing = ImageProcessingDiagnostic.diagnoseImageFile(File(folder, "none.jpg").path)
        assertFalse(missing.isSuccess)
        assertTrue(missing.errorMessage!!.startsWith("图片文件不存在"))

        val empty = File(folder, "empty.jpg").apply { writeBytes(ByteArray(0)) }
        assertEquals("图片文件为空", ImageProcessingDiagnostic.diagnoseImageFile(empty.path).errorMessage)

        val text = File(folder, "text.jpg").apply { writeText("不是图片") }
        val undecodable = ImageProcessingDiagnostic.diagnoseImageFile(text.path)
        assertFalse(undecodable.isSuccess)
        assertNull(undecodable.bitmap)

        assertEquals("文件路径为空", ImageProcessingDiagnostic.diagnoseImageFile(null).errorMessage)
    }

    @Test
    fun theErrorHandlerMapsEachFailureToItsType() {
        // Each exception class maps to one ErrorType; the second argument is a context label and
        // may be omitted, as the later calls show.
        fun typeOf(error: Throwable) = ImageProcessingErrorHandler.handleImageProcessingError(error, "test").errorType
        assertEquals(ErrorType.FILE_NOT_FOUND, typeOf(FileNotFoundException()))
        assertEquals(ErrorType.OUT_OF_MEMORY, typeOf(OutOfMemoryError()))
        assertEquals(ErrorType.INVALID_ARGUMENT, typeOf(NumberFormatException()))
        assertEquals(ErrorType.NETWORK_TIMEOUT, typeOf(SocketTimeoutException()))
        assertEquals(ErrorType.HOST_UNREACHABLE, typeOf(UnknownHostException()))

        val unknown = ImageProcessingErrorHandler.handleImageProcessingError(IllegalStateException("坏了"))
        assertEquals(ErrorType.UNKNOWN, unknown.errorType)
        // For an unknown error the developer message is the exception's message, with a fixed text
        // when it has none, while the user sees a generic message.
        assertEquals("坏了", unknown.developerMessage)
        assertEquals("处理图片时发生未知错误", unknown.userMessage)
        assertEquals("未知异常", ImageProcessingErrorHandler.handleImageProcessingError(IllegalStateException()).developerMessage)
    }
}

/*
 * Checks how DetailActivity shows a product: the first breed's name, price chart, origin-price
 * table and info texts; the sort button's ordering and icon; switching breeds through the popup
 * list; the fallback rows when there are no breeds or no origin prices; and finishing when the
 * intent carries no product. Extension helpers read the screen back as plain lists and strings so
 * each test compares values.
 */
package com.lorvetix.myapplication

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {

    private fun DetailActivity.name() = findViewById<TextView>(R.id.textProductName).text.toString()

    /**
     * single() fails the test if the chart holds more than one data set, and a chart without data
     * gives null.
     */
    private fun DetailActivity.chartPrices() =
        findViewById<LineChart>(R.id.priceChart).data?.dataSets?.single()?.entries?.map { it.y }

    /** The table's rows as "place price". */
    private fun DetailActivity.rows(): List<String> {
        val table = findViewById<LinearLayout>(R.id.priceDataTable)
        return (0 until table.childCount).map { index ->
            val row = table.getChildAt(index)
            "${row.findViewById<TextView>(R.id.textCompanyName).text} ${row.findViewById<TextView>(R.id.textPrice).text}".trim()
        }
    }

    /**
     * createdFromResId tells which drawable resource the button currently shows.
     */
    private fun DetailActivity.sortIcon() =
        shadowOf(findViewById<ImageButton>(R.id.btnSortPrice).drawable).createdFromResId

    @Test
    fun showsTheFirstBreedWithItsChartAndOriginPrices() {
        val detail = openDetail(stubProduct())

        assertEquals("黄心白菜", detail.name())
        // The chart holds the first breed's monthly averages 1.2, 1.35, 1.5 in order, and the
        // table starts in the data's order, unsorted.
        assertEquals(listOf(1.2f, 1.35f, 1.5f), detail.chartPrices())
        assertEquals(listOf("山东寿光 ¥1.45/斤", "河北张家口 ¥1.60/斤", "河南商丘 ¥1.30/斤"), detail.rows())
        val basicInfo = detail.findViewById<TextView>(R.id.textCropBasicInfo).text.toString()
        assertTrue(basicInfo.startsWith("品种：黄心白菜（白菜）"))
        assertTrue(basicInfo.contains("2024-12"))
        assertEquals("近三个月白菜价格稳中有升，北方产区供应充足。", detail.findViewById<TextView>(R.id.textCropNews).text.toString())
    }

    @Test
    fun theSortButtonOrdersTheRowsAndSwapsItsIcon() {
        val detail = openDetail(stubProduct())
        val sort = detail.findViewById<ImageButton>(R.id.btnSortPrice)
        assertEquals(R.drawable.ic_sort_asc, detail.sortIcon())

        // The first click sorts high to low, 1.60, 1.45, 1.30, and swaps to the descending icon;
        // the second sorts low to high and restores the ascending icon.
        sort.performClick()
        assertEquals(listOf("河北张家口 ¥1.60/斤", "山东寿光 ¥1.45/斤", "河南商丘 ¥1.30/斤"), detail.rows())
        assertEquals(R.drawable.ic_sort_desc, detail.sortIcon())

        sort.performClick()
        assertEquals(listOf("河南商丘 ¥1.30/斤", "山东寿光 ¥1.45/斤", "河北张家口 ¥1.60/斤"), detail.rows())
        assertEquals(R.drawable.ic_sort_asc, detail.sortIcon())
    }

    @Test
    fun choosingTheSecondBreedShowsItsNameChartAndPrices() {
        val detail = openDetail(stubProduct())
        val selector = detail.findViewById<ImageButton>(R.id.btnCropSelector)
        // The selector shows because the product has two breeds; with none it is GONE, as the
        // no-breed test checks.
        assertEquals(View.VISIBLE, selector.visibility)

        selector.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val options = popup.contentView.findViewById<ListView>(R.id.listCropOptions)
        assertEquals(2, options.adapter.count)
        // performItemClick on position 1 picks the second breed as a tap on the popup's list
        // would.
        options.performItemClick(options.adapter.getView(1, null, options), 1, 1L)

        assertEquals("娃娃菜", detail.name())
        assertEquals(listOf(2.1f, 2.3f, 2.2f), detail.chartPrices())
        assertEquals(listOf("云南昆明 ¥2.40/斤", "贵州毕节 ¥2.15/斤"), detail.rows())
        assertTrue(detail.findViewById<TextView>(R.id.textCropBasicInfo).text.startsWith("品种：娃娃菜"))
    }

    @Test
    fun aProductWithoutBreedsShowsItsNameAndTheErrorItsDescriptionCallsFor() {
        // With no breeds, the table shows the description itself when it reports a server
        // connection failure, and the generic no-price row otherwise, as the second product with a
        // market-analysis description shows.
        val failed = stubProduct().copy(name = "玉米", description = "服务器连接失败：超时", breedOptions = emptyList())
        val detail = openDetail(failed)
        assertEquals("玉米", detail.name())
        assertEquals(listOf("服务器连接失败：超时"), detail.rows())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnCropSelector).visibility)

        val other = openDetail(failed.copy(description = "市场分析: 平稳"))
        assertEquals(listOf("暂无价格信息"), other.rows())
    }

    @Test
    fun aBreedWithoutOriginPricesShowsTheNoDataRowAndHidesTheSortButton() {
        val product = stubProduct()
        val response = product.rawResponse!!
        // Only the current crop's originPrice is emptied, rebuilt under the same crop name in
        // dynamicCropData, so the breeds stay and only the table changes.
        val withoutOrigins = response.copy(
            dynamicCropData = mapOf(response.cropName!! to response.cropData!!.copy(originPrice = emptyList()))
        )
        val detail = openDetail(product.copy(rawResponse = withoutOrigins))

        assertEquals(listOf("暂无当前产品的近期产地价格"), detail.rows())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnSortPrice).visibility)
    }

    @Test
    fun withoutAProductTheScreenCloses() {
        // An Intent without the product extra makes the activity finish during setup.
        val detail = Robolectric.buildActivity(DetailActivity::class.java, Intent()).setup().get()
        assertTrue(detail.isFinishing)
    }
}

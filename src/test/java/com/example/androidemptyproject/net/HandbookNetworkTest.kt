/*
 * The handbook screens against the stand-in server from stubs/ (real App, Retrofit and OkHttp on a
 * local port), and against no server, where the repository's local fallback fills them.
 */
package com.example.androidemptyproject.net

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.waitUntil
import com.example.androidemptyproject.net.http.NetworkManager
import com.example.androidemptyproject.ui.article.ArticleDetailActivity
import com.example.androidemptyproject.ui.baodian.CalendarMonthActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.google.android.flexbox.FlexboxLayout
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Every test gets its own HandbookServer on a free port, and NetworkManager is reset and then
 * initialised with that port's base URL before the test body runs.
 */
@RunWith(RobolectricTestRunner::class)
class HandbookNetworkTest {
    private var server: HttpServer? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Port 0 lets the OS pick a free port, so tests never collide on a fixed one.
        server = stubs.HandbookServer.start()
        // The base URL is published as a system property and read back for init, so the property
        // and NetworkManager carry the same URL; @After clears it.
        System.setProperty("handbook.baseUrl", "http://127.0.0.1:${server!!.address.port}/api/")
        NetworkManager.resetForTest()
        NetworkManager.init(app, System.getProperty("handbook.baseUrl")!!)
    }

    @After
    fun stopServer() {
        // A delay of 0 closes the server at once instead of waiting for open exchanges.
        server?.stop(0)
        // Cleared so that no later test sees the port of a server that is already stopped.
        System.clearProperty("handbook.baseUrl")
    }

    /** Forwards to the stand-in server; requests whose decoded query matches slow are counted and answered 600 ms late. */
    private fun slowProxy(slow: (String) -> Boolean, arrived: AtomicInteger): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A pooled executor is needed because the JDK server's default executor handles
            // exchanges on its single dispatcher thread, so one 600 ms sleep would hold up every
            // other request passing through.
            executor = Executors.newCachedThreadPool()
            // The root context catches every path, so module, category, calendar and article
            // requests all pass through the same check.
            createContext("/") { ex ->
                if (slow(URLDecoder.decode(ex.requestURI.rawQuery.orEmpty(), "UTF-8"))) {
                    // The request is counted before the sleep, so a test can see that it arrived
                    // while its answer is still held back.
                    arrived.incrementAndGet()
                    Thread.sleep(600)
                }
                // The path and raw query are forwarded unchanged to the port of this test's
                // server; only the status and body travel back, not the response headers.
                val conn = URL("http://127.0.0.1:${server!!.address.port}${ex.requestURI}").openConnection() as HttpURLConnection
                // HttpURLConnection throws from getInputStream for status 400 and above, so error
                // bodies such as the 404 message are read from errorStream.
                val body = (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).readBytes()
                ex.sendResponseHeaders(conn.responseCode, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lays a RecyclerView out so its rows exist as child views. */
    private fun RecyclerView.rows(): List<View> {
        // Rows only come into being during layout; the fixed 6000 px height also bounds how many
        // rows are created, so rows() can hold fewer entries than the adapter.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
        // Children come back in on-screen order, which is what first() and the row indexes in the
        // tests rely on.
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * The handbook fragment's views are found through the window's root view. The wait checks the
     * adapter count, not laid-out rows, so the first care list has loaded when this returns.
     */
    private fun openHandbookTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_category).performClick()
        val root = main.findViewById<View>(R.id.module_row).rootView
        waitUntil("care list") { (root.findViewById<RecyclerView>(R.id.rv_l3).adapter?.itemCount ?: 0) > 0 }
        return main to root
    }

    /**
     * Reads tv_name from whatever rows rv_l3 shows, so the same helper serves the care and wiki
     * lists.
     */
    private fun careNames(root: View) =
        root.findViewById<RecyclerView>(R.id.rv_l3).rows().map { it.text(R.id.tv_name) }

    /**
     * Waiting for at least one section means the month request has answered before the caller
     * reads any sections.
     */
    private fun openCalendarMonth(region: String, month: Int): CalendarMonthActivity {
        val intent = Intent(app, CalendarMonthActivity::class.java)
            .putExtra("module", "flower_calendar").putExtra("region", region).putExtra("month", month)
        val act = Robolectric.buildActivity(CalendarMonthActivity::class.java, intent).setup().get()
        waitUntil("month sections") { act.findViewById<LinearLayout>(R.id.sections_host).childCount > 0 }
        return act
    }

    /**
     * Every child of flex_chips is cast to TextView, so a chip of any other view type fails the
     * test with a ClassCastException.
     */
    private fun sectionChips(act: CalendarMonthActivity, index: Int): List<TextView> {
        val flex = act.findViewById<LinearLayout>(R.id.sections_host).getChildAt(index)
            .findViewById<FlexboxLayout>(R.id.flex_chips)
        return (0 until flex.childCount).map { flex.getChildAt(it) as TextView }
    }

    /**
     * A non-empty title or a non-empty error both end the wait, so the same helper serves the
     * success and failure cases.
     */
    private fun openArticle(id: Int): ArticleDetailActivity {
        val intent = Intent(app, ArticleDetailActivity::class.java).putExtra("article_id", id)
        val act = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup().get()
        waitUntil("article $id") {
            act.text(R.id.tv_article_title).isNotEmpty() || act.text(R.id.tv_error).isNotEmpty()
        }
        return act
    }

    /**
     * Activity is not a View, so the View.text extension above cannot be used on it.
     */
    private fun ArticleDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun handbookTabListsModulesCategoriesAndArticles() {
        val (main, root) = openHandbookTab()
        val rail = root.findViewById<LinearLayout>(R.id.module_row)
        // The rail's tags fix both which modules exist and their order.
        assertEquals(listOf("wiki", "care", "flower_calendar", "veg_calendar"), (0 until rail.childCount).map { rail.getChildAt(it).tag })
        // Care is the module shown before any choice is made, and its names are compared in order.
        assertEquals(listOf("月季", "绣球", "茉莉", "绿萝", "蝴蝶兰", "景天多肉", "风信子", "薄荷", "小番茄"), careNames(root))

        (0 until rail.childCount).map { rail.getChildAt(it) }.first { it.tag == "wiki" }.performClick()
        // The wiki list replaces the care list asynchronously, so the test waits for its first
        // name before counting.
        waitUntil("wiki list") { careNames(root).firstOrNull() == "土壤与配土" }
        assertEquals(4, careNames(root).size)

        // Row index 1, the second wiki article, is expected to carry id 1102.
        root.findViewById<RecyclerView>(R.id.rv_l3).rows()[1].performClick()
        // peek leaves the intent in place for the nextStartedActivity read below.
        waitUntil("article opened") { shadowOf(main).peekNextStartedActivity() != null }
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, started.component?.className)
        assertEquals(1102, started.getIntExtra("article_id", 0))
    }

    @Test
    fun regionCalendarLoadsForChosenRegion() {
        val (main, root) = openHandbookTab()
        val rail = root.findViewById<LinearLayout>(R.id.module_row)
        (0 until rail.childCount).map { rail.getChildAt(it) }.first { it.tag == "flower_calendar" }.performClick()
        val rv = root.findViewById<RecyclerView>(R.id.rv_l3)
        // With no region chosen yet, the first month row must show the 华北 calendar.
        waitUntil("华北 months") { rv.rows().first().text(R.id.tv_meta) == "三色堇（室内）、风信子水培" }

        val regions = root.findViewById<LinearLayout>(R.id.region_chip_row)
        (0 until regions.childCount).map { regions.getChildAt(it) }.first { it.text(R.id.tv_name) == "华南" }.performClick()
        waitUntil("华南 months") { rv.rows().first().text(R.id.tv_meta) == "向日葵、波斯菊、月季、三角梅" }
        // One row per month; with a 6000 px layout, at least the first four rows exist for the
        // click below.
        assertEquals(12, rv.adapter!!.itemCount)

        // Row 3 is the fourth row, and the month extra is 1-based, so it must be 4.
        rv.rows()[3].performClick()
        // The intent is read without waiting, so the row click has to start the month screen
        // synchronously.
        val started = shadowOf(main).nextStartedActivity
        assertEquals("华南", started.getStringExtra("region"))
        assertEquals(4, started.getIntExtra("month", 0))
    }

    @Test
    fun lateAnswersDoNotReplaceTheChosenModule() {
        val arrived = AtomicInteger()
        // The queries are URL-decoded first, so the check sees "华北" as characters. Only the exact
        // query moduleCode=care is slowed, while any query containing region=华北 is slowed.
        val proxy = slowProxy({ it == "moduleCode=care" || "region=华北" in it }, arrived)
        NetworkManager.resetForTest()
        // From here on every app request goes through the proxy, which still forwards to this
        // test's server.
        NetworkManager.init(app, "http://127.0.0.1:${proxy.address.port}/api/")
        // The finally block stops the proxy even when an assertion fails; the main server is
        // stopped in @After.
        try {
            // Main hands over wiki while the default care list is still loading.
            val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_BAODIAN_MODULE, "wiki")
            // Main receives wiki through the extra while the default care request is held back for
            // 600 ms.
            val root = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
                .findViewById<View>(R.id.module_row).rootView
            waitUntil("wiki list") { careNames(root).firstOrNull() == "土壤与配土" }
            settle()
            // After settle(), the late care answer must not have replaced the wiki list that was
            // chosen.
            assertEquals("土壤与配土", careNames(root).first())

            // The user leaves the flower calendar for wiki before its 华北 months arrive.
            val rail = root.findViewById<LinearLayout>(R.id.module_row)
            // A snapshot of the counter, so the wait below only reacts to the calendar request
            // made by this click.
            val before = arrived.get()
            (0 until rail.childCount).map { rail.getChildAt(it) }.first { it.tag == "flower_calendar" }.performClick()
            // The 华北 calendar request has reached the proxy and is now held back before wiki is
            // chosen.
            waitUntil("calendar request") { arrived.get() > before }
            (0 until rail.childCount).map { rail.getChildAt(it) }.first { it.tag == "wiki" }.performClick()
            settle()
            // Both the row count and the first name must still be wiki's once the late calendar
            // answer is in.
            assertEquals(4, careNames(root).size)
            assertEquals("土壤与配土", careNames(root).first())
        } finally {
            proxy.stop(0)
        }
    }

    @Test
    fun calendarMonthShowsSectionsAndOpensArticle() {
        val act = openCalendarMonth("华北", 3)
        // The month view for 华北 in month 3 has five sections, and chips are read from section
        // index 0.
        assertEquals(5, act.findViewById<LinearLayout>(R.id.sections_host).childCount)
        assertEquals(listOf("百日草", "太阳花"), sectionChips(act, 0).map { it.text.toString() })

        // Section index 2 holds a 月季 chip that links to article 1001.
        sectionChips(act, 2).first { it.text == "月季" }.performClick()
        waitUntil("article opened") { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(1001, shadowOf(act).nextStartedActivity.getIntExtra("article_id", 0))
    }

    @Test
    fun articleDetailShowsArticle() {
        val act = openArticle(1001)
        assertEquals("月季四季养护要点", act.text(R.id.tv_article_title))
        assertEquals("养护指南 · 月季", act.text(R.id.tv_meta))
        // View and like counts are joined into one line with " · ".
        assertEquals("浏览 3210 · 点赞 512", act.text(R.id.tv_stats))
        assertTrue(act.text(R.id.tv_content).contains("剪到第一片五小叶上方"))
        // On success the error view is GONE, not just left empty.
        assertEquals(View.GONE, act.findViewById<View>(R.id.tv_error).visibility)
    }

    @Test
    fun unknownArticleShowsServerFailure() {
        val act = openArticle(5)
        // The article list has no id 5, so the server answers 404; the screen shows that status
        // code inside its message.
        assertEquals("文章加载失败：服务器错误（404）", act.text(R.id.tv_error))
        assertEquals(View.GONE, act.findViewById<View>(R.id.article_body).visibility)
    }

    @Test
    fun withoutServerLocalFallbackFillsScreens() {
        // The server is stopped before any screen opens, so every request below fails to connect.
        server!!.stop(0)
        server = null

        val (_, root) = openHandbookTab()
        // The local data differs from the server's: 10 care entries starting with 玉兰, instead of
        // the server's 9 starting with 月季.
        assertEquals("玉兰", careNames(root).first())
        assertEquals(10, careNames(root).size)

        val month = openCalendarMonth("华北", 3)
        assertEquals(listOf("波斯菊", "太阳花", "向日葵"), sectionChips(month, 0).map { it.text.toString() })

        // Article 9101 exists only in the local data, so it loads with no server running.
        assertEquals("玉兰家庭温室养护档案", openArticle(9101).text(R.id.tv_article_title))
        // A server-only article has no local copy: safeApiCall's failure reaches the screen.
        assertTrue(openArticle(1001).text(R.id.tv_error).startsWith("文章加载失败：网络请求失败："))
    }
}

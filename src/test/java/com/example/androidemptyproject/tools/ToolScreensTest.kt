/*
 * Robolectric tests drive the tool screens (greenhouse environment lab, bloom plans, dew care and
 * leaf clinic) through their views, then check the outcome in the app's database through
 * LocalDataRepository, called with runBlocking on the test thread. Plants and plan titles get a
 * nanoTime suffix, and bloom plans are cleared first, so rows left by other tests cannot match.
 * Screens update asynchronously, so most checks poll with waitUntil. When a test checks that a row
 * is absent, it runs the main looper for a fixed second instead.
 */
package com.example.androidemptyproject.tools

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.example.androidemptyproject.R
import com.example.androidemptyproject.waitUntil
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.data.GreenhouseEnvEngine
import com.example.androidemptyproject.data.local.GreenhouseEnvEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.BloomPlanActivity
import com.example.androidemptyproject.ui.diary.DewCareActivity
import com.example.androidemptyproject.ui.diary.LeafClinicActivity
import com.example.androidemptyproject.ui.env.GreenhouseEnvLabActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.mine.MessagesActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The getter builds a new LocalDataRepository on every use.
     */
    private val repo get() = LocalDataRepository(ctx)
    private fun <T> db(block: suspend () -> T): T = runBlocking { block() }

    /** Texts of every TextView under v, laying out lists first so their rows exist. */
    private fun texts(v: View): List<String> {
        // Plain ints are passed as MeasureSpecs; their mode bits are zero, so they act as
        // UNSPECIFIED specs with sizes 1080 and 8000. Layout then creates the rows that fit in
        // 8000 px.
        if (v is RecyclerView) { v.measure(1080, 8000); v.layout(0, 0, 1080, 8000) }
        return when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
    }

    /**
     * Returns null when no row has the title. Every child of list_container needs a tv_title, or
     * the lookup throws.
     */
    private fun row(a: Activity, title: String): View? {
        val list = a.findViewById<ViewGroup>(R.id.list_container)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_title).text.toString() == title }
    }

    /**
     * The copy carries the id the repository generated, so later lookups by plant.id hit the
     * stored row.
     */
    private fun addPlant(p: PlantEntity) = p.copy(id = db { repo.addPlant(p) })
    /**
     * The suffix is at most five digits, for example "绿萝-12345".
     */
    private fun unique(s: String) = "$s-${System.nanoTime() % 100000}"

    @Test
    fun envRecordSavedSyncedAndAppliedSetsPlantSoilAndInterval() {
        val plant = addPlant(PlantEntity(name = unique("龟背竹")))
        val a = Robolectric.buildActivity(GreenhouseEnvLabActivity::class.java,
            GreenhouseEnvLabActivity.intent(ctx, plant.id)).setup().get()
        // The spinner is filled asynchronously from the plant id in the intent, so the test waits
        // for the name before changing other inputs.
        waitUntil("plant preselected") { a.findViewById<Spinner>(R.id.sp_plant).selectedItem == plant.name }
        // The screen's spinners are assumed to list entries in the same order as the engine's
        // constants, so the index of a constant selects the same value.
        a.findViewById<Spinner>(R.id.sp_orientation).setSelection(GreenhouseEnvEngine.ORIENTATIONS.indexOf("北窗"))
        a.findViewById<Spinner>(R.id.sp_ventilation).setSelection(GreenhouseEnvEngine.VENTILATIONS.indexOf("弱"))
        a.findViewById<Spinner>(R.id.sp_pot).setSelection(GreenhouseEnvEngine.POT_MATERIALS.indexOf("陶瓷"))
        a.findViewById<EditText>(R.id.et_sunlight).setText("2")
        a.findViewById<EditText>(R.id.et_temperature).setText("12")
        // The expected result comes from the engine with the same five inputs, so the screen is
        // checked against the engine.
        val expected = GreenhouseEnvEngine.evaluate(GreenhouseEnvEngine.Input("北窗", 2, "弱", 12, "陶瓷"))
        a.findViewById<View>(R.id.btn_evaluate).performClick()
        assertTrue(a.findViewById<TextView>(R.id.tv_result).text.contains(expected.soilMixSummary))

        a.findViewById<View>(R.id.btn_save).performClick()
        var record: GreenhouseEnvEntity? = null
        waitUntil("record saved") {
            record = db { repo.allEnvRecords() }.firstOrNull { it.targetPlantId == plant.id }
            // The screen knows the saved id once it shows the pending state.
            record != null && a.findViewById<TextView>(R.id.tv_sync).text == ctx.getString(R.string.env_saved_pending)
        }
        a.findViewById<View>(R.id.btn_sync).performClick()
        waitUntil("receipt shown") { a.findViewById<TextView>(R.id.tv_sync).text.contains("SYN-YL-") }
        a.findViewById<View>(R.id.btn_apply).performClick()
        // The plant is written before the record, so waiting for the record covers both.
        waitUntil("record applied") { db { repo.getEnvRecord(record!!.id) }!!.appliedToPlant }

        // After apply, the interval and the soil hint come from the record's evaluation.
        assertEquals(11, db { repo.getPlant(plant.id) }!!.recommendedIntervalDays)
        assertEquals(expected.soilMixSummary, db { repo.getPlant(plant.id) }!!.soilMixHint)
        assertEquals(GreenhouseEnvEntity.SYNC_SYNCED, db { repo.getEnvRecord(record!!.id) }!!.syncState)
    }

    @Test
    fun envSaveWithoutInputsIsRefused() {
        val before = db { repo.allEnvRecords() }.size
        val a = Robolectric.buildActivity(GreenhouseEnvLabActivity::class.java).setup().get()
        a.findViewById<View>(R.id.btn_save).performClick()
        // The refusal shows as a toast, and the record count must stay the same.
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.env_input_required) }
        assertEquals(before, db { repo.allEnvRecords() }.size)
    }

    @Test
    fun bloomPlanShowsOnHomeAndMessagesUntilItsStageIsChecked() {
        // All bloom plans are deleted first, so single() further down finds only this test's plan.
        db { repo.allBloomPlans().forEach { repo.deleteBloomPlan(it.id) } }
        val title = unique("蝴蝶兰花期")
        val bloom = Robolectric.buildActivity(BloomPlanActivity::class.java).setup()
        val a = bloom.get()
        a.findViewById<EditText>(R.id.et_title).setText(title)
        a.findViewById<View>(R.id.btn_add).performClick()
        waitUntil("plan listed") { row(a, title) != null }

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home countdown and the messages list both read the same plan, so the plan appears on
        // both screens.
        waitUntil("home countdown") { home.findViewById<TextView>(R.id.tv_dew_bloom).text.contains(title) }
        val msgs = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()
        waitUntil("message row") { title in texts(msgs.findViewById(R.id.rv_messages)) }

        bloom.resume()
        row(a, title)!!.findViewById<View>(R.id.btn_primary).performClick()
        // A plan counts as done for its current stage once that stage is in its checked list.
        waitUntil("stage checked") { db { repo.allBloomPlans() }.single().let { it.stage in it.checkedList() } }

        // A new MainActivity is built, so the countdown is read from a fresh load instead of the
        // earlier screen.
        val home2 = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("countdown cleared") {
            home2.findViewById<TextView>(R.id.tv_dew_bloom).text.toString() == home2.getString(R.string.dew_board_no_bloom)
        }
        val msgs2 = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()
        // An absence cannot be waited for, so the looper runs for one second before the negative
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(title in texts(msgs2.findViewById(R.id.rv_messages)))
    }

    @Test
    fun bloomPlanWithoutTitleIsRefused() {
        val before = db { repo.allBloomPlans() }.size
        val a = Robolectric.buildActivity(BloomPlanActivity::class.java).setup().get()
        a.findViewById<View>(R.id.btn_add).performClick()
        // The toast is read without waiting, so the refusal must happen synchronously within the
        // click.
        assertEquals(a.getString(R.string.bloom_title_required), ShadowToast.getTextOfLatestToast())
        assertEquals(before, db { repo.allBloomPlans() }.size)
    }

    @Test
    fun wateringInDewCareEmptiesPlantFromHomeQueue() {
        // One day in milliseconds, 86,400,000.
        val day = 24 * 3600 * 1000L
        // With a one-day interval and a plant added three days ago, the plant is already due, so
        // it appears in the home queue.
        val plant = addPlant(PlantEntity(name = unique("绿萝"), waterIntervalDays = 1,
            addedAt = System.currentTimeMillis() - 3 * day))
        val homeCtl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val queue = homeCtl.get().findViewById<View>(R.id.layout_care_queue)
        waitUntil("queued on home") { plant.name in texts(queue) }

        val dew = Robolectric.buildActivity(DewCareActivity::class.java).setup().get()
        waitUntil("listed in dew care") { row(dew, plant.name) != null }
        row(dew, plant.name)!!.findViewById<View>(R.id.btn_primary).performClick()
        waitUntil("gone from dew care") { row(dew, plant.name) == null }
        // Watering is recorded as today's entry, which is what removes the plant from both lists.
        assertTrue(plant.id in db { GardenLocalApi(ctx).todayWateredPlantIds() })

        // Pausing and resuming the same home screen makes it read the queue again.
        homeCtl.pause().resume()
        waitUntil("gone from home queue") { plant.name !in texts(queue) }
    }

    @Test
    fun sickPlantShowsInLeafClinicAndOpensItsDetail() {
        val plant = addPlant(PlantEntity(name = unique("月季"), status = PlantEntity.STATUS_SICK))
        val a = Robolectric.buildActivity(LeafClinicActivity::class.java).setup().get()
        waitUntil("sick plant listed") { row(a, plant.name) != null }
        row(a, plant.name)!!.performClick()
        val started = shadowOf(a).nextStartedActivity
        val want = PlantDetailActivity.intent(ctx, plant.id)
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the extra is checked below.
        assertTrue(want.filterEquals(started))
        // The single extra key of the expected intent is used, so the test does not need the key's
        // name.
        assertEquals(plant.id, started.extras!!.getLong(want.extras!!.keySet().single()))
    }
}

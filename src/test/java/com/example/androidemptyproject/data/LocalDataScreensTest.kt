/*
 * Drives the app's screens against real local data. Each screen test fills the Room database
 * through LocalDataRepository, builds an activity under Robolectric, then clicks views, dialog
 * items and menu entries. It waits with waitUntil until the screen or the database shows the
 * outcome. The remaining tests call the watering schedule, level and check-in functions directly,
 * the check-in one with fixed times.
 */
package com.example.androidemptyproject.data

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.settle
import com.example.androidemptyproject.waitUntil
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.BloomPlanEntity
import com.example.androidemptyproject.data.local.CareLogEntity
import com.example.androidemptyproject.data.local.DiaryEntity
import com.example.androidemptyproject.data.local.GreenhouseEnvEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.GrowthCompareActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.mine.GreenhousePassportActivity
import com.example.androidemptyproject.ui.mine.MessagesActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import com.example.androidemptyproject.util.CareScheduleHelper
import com.example.androidemptyproject.util.DewSkipStore
import com.example.androidemptyproject.util.FeaturePrefs
import com.example.androidemptyproject.util.PlantWaterHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class LocalDataScreensTest {
    /**
     * The application is looked up on every access, since Robolectric gives each test a new one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Created on first use, so the repository is bound to the current test's application.
     */
    private val repo by lazy { LocalDataRepository(app) }

    /**
     * Runs a repository suspend block to completion on the test thread. The data is therefore
     * stored before any activity is built, and results such as new plant ids come straight back.
     */
    private fun <T> db(block: suspend LocalDataRepository.() -> T): T = runBlocking { repo.block() }

    /**
     * Goes back whole 24-hour spans from now, so daysAgo(3) lands three calendar days back in most
     * zones and times.
     */
    private fun daysAgo(n: Int) = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(n.toLong())
    /**
     * Interval 3 and added 10 days ago, counted from addedAt as CareScheduleHelper does while
     * lastCareAt is not above 0. That gives daysUntilWater 3 - 10 = -7, so the plant is due.
     */
    private fun due(name: String) = PlantEntity(name = name, waterIntervalDays = 3, addedAt = daysAgo(10))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Gives -1 while no adapter is set, so a wait on a count of 0 cannot pass before the list is
     * wired up.
     */
    private fun items(rv: RecyclerView) = rv.adapter?.itemCount ?: -1

    /** Each test's app has its own files, so the database singleton must not outlive it. */
    @After
    fun forgetDatabase() {
        // INSTANCE is static, so the receiver passed to set is null, as is the new value.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun homeQueueWatersOnePlantAndSkipsTheOther() {
        val a = db { addPlant(due("绿萝")) }
        val b = db { addPlant(due("薄荷")) }
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val queue = act.findViewById<LinearLayout>(R.id.layout_care_queue)
        waitUntil("two plants queued") { queue.childCount == 2 }
        val first = queue.getChildAt(0)
        // The queue order is not fixed, so the watered id is picked by the first row's plant name.
        val watered = if (first.findViewById<TextView>(R.id.tv_plant_name).text == "绿萝") a else b
        first.findViewById<View>(R.id.btn_water).performClick()
        waitUntil("one left") { queue.childCount == 1 }
        assertEquals(setOf(watered), runBlocking { GardenLocalApi(app).todayWateredPlantIds() })
        queue.getChildAt(0).findViewById<View>(R.id.btn_skip).performClick()
        waitUntil("queue empty") { queue.childCount == 0 }
        // The id that was not watered: with ids 1 and 2 and plant 1 watered, 1 + 2 - 1 gives 2.
        assertTrue(DewSkipStore.isSkipped(a + b - watered))
        // With one plant watered and the other skipped, no row is left, so the hero line must show
        // the all-clear text.
        assertEquals(app.getString(R.string.home_hero_due_clear), act.text(R.id.tv_hero_due))
        assertEquals(app.getString(R.string.home_queue_progress_fmt, 1, 1), act.text(R.id.tv_queue_progress))
    }

    @Test
    fun homeShowsDueCountAndFiltersDiaryFeed() {
        db {
            addPlant(due("月季"))
            addPlant(PlantEntity(name = "兰花"))
            addDiary(DiaryEntity(title = "冒花苞", phenology = "bud"))
            addDiary(DiaryEntity(title = "开了", phenology = "bloom"))
            addDiary(DiaryEntity(title = "去年", createdAt = daysAgo(400)))
        }
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rv_feed)
        val chips = act.findViewById<LinearLayout>(R.id.filter_row)
        // Only the plant built by due is expected in the count of 1.
        waitUntil("due count") { act.text(R.id.tv_hero_due) == app.getString(R.string.home_hero_due_fmt, 1) }
        waitUntil("feed") { items(rv) == 3 }
        // Chip 1 is expected to keep only the bud diary. Chip 4 is expected to keep the two
        // diaries made now and leave out the one 400 days old.
        chips.getChildAt(1).performClick()
        waitUntil("bud only") { items(rv) == 1 }
        chips.getChildAt(4).performClick()
        waitUntil("this month") { items(rv) == 2 }
    }

    @Test
    fun discoverGroupsCountsAndFiltersPlants() {
        db {
            addPlant(PlantEntity(name = "龟背竹", tags = "观叶,室内", coverUri = "file:///no/such/cover.jpg"))
            addPlant(PlantEntity(name = "绿萝", tags = "观叶", status = PlantEntity.STATUS_SICK))
            addPlant(PlantEntity(name = "玉露", status = PlantEntity.STATUS_DORMANT))
        }
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<View>(R.id.tab_discover).performClick()
        val rv = act.findViewById<RecyclerView>(R.id.rv_plants)
        // Five rows means two group rows plus one row per plant. In the summary each of the three
        // statuses holds one plant, and the expected shares sum to 100, so one of them reads 34.
        waitUntil("2 groups + 3 plants") { items(rv) == 5 }
        assertEquals(
            app.getString(R.string.discover_health_summary_fmt, 1, 1, 1) + " (33%/33%/34%)",
            act.text(R.id.tv_health_summary),
        )

        // A row still loading a cover and rebound to a plant without one keeps the fallback image.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        // Measuring and laying out by hand at 1080×4000 px makes the RecyclerView create a child
        // view for every row. Without it, childCount stays 0 and no holder can be found.
        rv.layout(0, 0, 1080, 4000)
        val holders = (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) }
        fun holder(name: String) = holders.first { it.itemView.findViewById<TextView>(R.id.tv_name)?.text == name }
        val row = holder("玉露")
        val (withCover, without) = holder("龟背竹").bindingAdapterPosition to row.bindingAdapterPosition
        // The same holder is bound first to the plant whose cover points at a missing file, then
        // to the plant without a cover. After settle it must show the fallback, so a late result
        // from the first binding must not land in the reused row.
        rv.adapter!!.bindViewHolder(row, withCover)
        rv.adapter!!.bindViewHolder(row, without)
        settle()
        assertEquals(R.drawable.img_plant_hero_fallback, row.itemView.findViewById<ImageView>(R.id.iv_cover).drawable?.let { shadowOf(it).createdFromResId })

        act.findViewById<LinearLayout>(R.id.chip_filter_row).getChildAt(3).performClick()
        // Checked without waiting, so the chip filter is expected to change the list at once.
        assertEquals(2, items(rv))

        // A destroyed view lets go of the adapter, and the next view takes it again.
        val adapter = rv.adapter!!
        val fragment = act.supportFragmentManager.findFragmentByTag("discover")!!
        // Detaching destroys the fragment's view. The adapter must then have no observers left,
        // and the view created on attach must hold the same adapter instance.
        act.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        assertFalse(adapter.hasObservers())
        act.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertTrue(act.findViewById<RecyclerView>(R.id.rv_plants).adapter === adapter)
    }

    @Test
    fun plantDetailLogsCareChangesStatusAndDeletesPlant() {
        val id = db { addPlant(PlantEntity(name = "茉莉")) }
        val act = Robolectric.buildActivity(PlantDetailActivity::class.java, PlantDetailActivity.intent(app, id))
            .setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rv_logs)
        act.findViewById<View>(R.id.tab_timeline).performClick()
        act.findViewById<View>(R.id.btn_water).performClick()
        // The wait also requires a laid-out child, because the next step clicks the delete button
        // inside row 0.
        waitUntil("water log") { items(rv) == 1 && rv.childCount == 1 }
        assertEquals(app.getString(R.string.care_records_count, 1), act.text(R.id.tv_log_count))
        assertTrue(db { getPlant(id) }!!.lastCareAt > 0)
        rv.getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        waitUntil("log deleted") { items(rv) == 0 }

        act.findViewById<View>(R.id.btn_status).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.box_photo).performClick()
        // Item 0 of the chooser starts an activity for result. Feeding back a content uri stands
        // in for the user picking a photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val pick = shadowOf(act).nextStartedActivityForResult
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.parse("content://photos/1")))
        sheet.findViewById<RadioButton>(R.id.rb_sick).isChecked = true
        sheet.findViewById<View>(R.id.btn_save).performClick()
        // The earlier water log was deleted, so the one log now listed is the status change. Its
        // care record must keep the picked uri.
        waitUntil("status saved") { db { getPlant(id) }!!.status == PlantEntity.STATUS_SICK && items(rv) == 1 }
        assertEquals("content://photos/1", db { latestCare(id) }!!.imageUri)

        act.findViewById<View>(R.id.btn_more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Menu item id 1 is used as the delete entry, and the confirm dialog's positive button
        // finishes the activity. Both the plant and its care records must then be gone.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(1))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("closed") { act.isFinishing }
        assertNull(db { getPlant(id) })
        assertNull(db { latestCare(id) })
    }

    @Test
    fun growthCompareSpansFirstAndLastPhoto() {
        val id = db { addPlant(PlantEntity(name = "月季")) }
        db {
            addPlant(PlantEntity(name = "单张")).let { addDiary(DiaryEntity(plantId = it, title = "x", imageUri = "/p/x.jpg")) }
            addDiary(DiaryEntity(plantId = id, title = "刚到家", imageUri = "/p/a.jpg", createdAt = daysAgo(10)))
            addDiary(DiaryEntity(plantId = id, title = "无图", createdAt = daysAgo(5)))
            addDiary(DiaryEntity(plantId = id, title = "开花", imageUri = "/p/b.jpg", createdAt = daysAgo(3)))
        }
        val act = Robolectric.buildActivity(GrowthCompareActivity::class.java).setup().get()
        waitUntil("compare") { act.findViewById<View>(R.id.compare_block).visibility == View.VISIBLE }
        // The span of 7 runs from the photo diary 10 days ago to the one 3 days ago. The diary
        // without an image is passed over, and a plant with a single photo gets no chip.
        assertEquals(app.getString(R.string.compare_span, 7), act.text(R.id.tv_span))
        assertTrue(act.text(R.id.tv_first_meta).endsWith("刚到家"))
        assertTrue(act.text(R.id.tv_latest_meta).endsWith("开花"))
        assertEquals(1, act.findViewById<LinearLayout>(R.id.plant_chip_row).childCount)
    }

    @Test
    fun passportStatsLevelAndDailyCheckIn() {
        db {
            addPlant(due("薄荷"))
            val b = addPlant(PlantEntity(name = "文竹"))
            repeat(3) { addCareLog(CareLogEntity(plantId = b, type = "fertilize")) }
        }
        val act = Robolectric.buildActivity(GreenhousePassportActivity::class.java).setup().get()
        fun stat(id: Int) = act.findViewById<View>(id).findViewById<TextView>(R.id.tv_stat_value).text.toString()
        // Two plants and three fertilize logs give the counts. The messages line expects 1 because
        // only the due plant needs water.
        waitUntil("stats") { stat(R.id.stat_plants) == "2" && stat(R.id.stat_care) == "3" }
        waitUntil("summary") { act.text(R.id.tv_messages_sub) == app.getString(R.string.passport_messages_sub_fmt, 1) }
        assertEquals(app.getString(R.string.passport_level_badge, 1), act.text(R.id.tv_level))
        act.findViewById<View>(R.id.btn_checkin).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet holds seven day cells, from recentCheckInStatus.
        assertEquals(7, sheet.findViewById<LinearLayout>(R.id.checkin_days_row).childCount)
        sheet.findViewById<View>(R.id.btn_dialog_checkin).performClick()
        assertTrue(FeaturePrefs.isCheckedInToday())
        assertEquals("1", stat(R.id.stat_streak))
        // 1 + 2 plants × 3 + 3 cares = 10 points: level 2
        assertEquals(app.getString(R.string.passport_level_badge, 2), act.text(R.id.tv_level))
        // Once today is checked in, the button is disabled and the streak shows 1.
        assertFalse(act.findViewById<View>(R.id.btn_checkin).isEnabled)
    }

    /**
     * The taller screen lets all four message rows be laid out at once, which the wait on
     * rv.childCount == 4 relies on.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun messagesFeedListsWaterBloomEnvAndSolarTip() {
        val now = System.currentTimeMillis()
        db {
            addPlant(due("薄荷"))
            addBloomPlan(BloomPlanEntity(title = "月季初花", stage = "bloom", targetMillis = now + TimeUnit.DAYS.toMillis(2)))
            addBloomPlan(BloomPlanEntity(title = "远期", stage = "bloom", targetMillis = now + TimeUnit.DAYS.toMillis(30)))
            addBloomPlan(BloomPlanEntity(title = "已打卡", stage = "bud", checkedStages = "bud", targetMillis = now))
            addEnvRecord(
                GreenhouseEnvEntity(
                    targetPlantName = "薄荷", roomOrientation = "南", sunlightHours = 5, ventilationLevel = "好",
                    temperatureC = 22, potMaterial = "陶", adaptationScore = 80, soilMixSummary = "泥炭 50%",
                    peatPct = 50, perlitePct = 20, pineBarkPct = 20, akadamaPct = 10, recommendedIntervalDays = 4,
                )
            )
        }
        val act = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rv_messages)
        waitUntil("feed") { items(rv) == 4 && rv.childCount == 4 }
        val term = SolarTermTips.currentTerm()
        // Expected order: the water reminder, the bloom plan due in 2 days, the environment
        // record, then the solar-term tip. The plan 30 days out and the plan whose stage is
        // already checked are expected to be left out.
        assertEquals(
            listOf("薄荷 需要补水", "月季初花", "薄荷 · 环境适应度 80 分", "${term.name} · ${term.flowerSubtitle}"),
            (0 until 4).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() },
        )
    }

    @Test
    fun waterIsDueOnTheIntervalDayCountingFromLastCareOrAdding() {
        val p = PlantEntity(name = "x", waterIntervalDays = 3, addedAt = daysAgo(2))
        // Added 2 days ago with interval 3 gives 3 - 2 = 1. At 3 days it gives 0, which counts as
        // due.
        assertEquals(1, CareScheduleHelper.daysUntilWater(p))
        assertFalse(PlantWaterHelper.isWaterDue(p))
        assertTrue(PlantWaterHelper.isWaterDue(p.copy(addedAt = daysAgo(3))))
        // lastCareAt wins over addedAt: care 5 days ago gives 3 - 5 = -2. Care 1 day ago gives 2,
        // so the plant is not due.
        assertEquals(-2, CareScheduleHelper.daysUntilWater(p.copy(addedAt = daysAgo(30), lastCareAt = daysAgo(5))))
        assertFalse(PlantWaterHelper.isWaterDue(p.copy(addedAt = daysAgo(30), lastCareAt = daysAgo(1))))
    }

    @Test
    fun levelStepsAtTenAndThirtyPoints() {
        // Using the points rule in the passport test's comment, these four cases sit at 9, 10, 29
        // and 30 points, on either side of each step.
        assertEquals(1, MineLevelHelper.computeLevel(0, 3, 0))
        assertEquals(2, MineLevelHelper.computeLevel(1, 3, 0))
        assertEquals(2, MineLevelHelper.computeLevel(0, 0, 29))
        assertEquals(3, MineLevelHelper.computeLevel(0, 0, 30))
    }

    @Test
    fun checkInStreakSurvivesUntilADayIsMissed() {
        val day = TimeUnit.DAYS.toMillis(1)
        val d1 = 1_772_366_400_000L // 2026-03-01 12:00 UTC: the same date in zones within ±11 h
        assertEquals(1, FeaturePrefs.performCheckIn(d1))
        // The second check-in on the same day leaves the stored set unchanged, so the streak stays
        // 2.
        assertEquals(2, FeaturePrefs.performCheckIn(d1 + day))
        assertEquals(2, FeaturePrefs.performCheckIn(d1 + day))
        assertFalse(FeaturePrefs.isCheckedInToday(d1 + 2 * day))
        // On the third day, with no check-in yet, the streak still counts back from the day before
        // and gives 2. One day later both that day and the day before are missing, so it gives 0.
        assertEquals(2, FeaturePrefs.getCheckInStreak(d1 + 2 * day))
        assertEquals(0, FeaturePrefs.getCheckInStreak(d1 + 3 * day))
        val week = FeaturePrefs.recentCheckInStatus(7, d1 + day)
        // The window ends on the second day, so its last two cells are the two checked-in dates.
        assertEquals(listOf(false, false, false, false, false, true, true), week.map { it.checked })
        assertTrue(week.last().isToday)
    }
}

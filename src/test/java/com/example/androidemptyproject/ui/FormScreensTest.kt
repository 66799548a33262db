/*
 * Each form is reached the way a user would get there: opened() takes the intent the previous
 * screen started and builds that activity from it, so the navigation extras are exercised too.
 * Saves are checked in the database through LocalDataRepository. After each test, AppDatabase's
 * static instance is cleared by reflection, so the next test builds its database again.
 */
package com.example.androidemptyproject.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.waitUntil
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.DiaryDetailActivity
import com.example.androidemptyproject.ui.diary.WriteDiaryActivity
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.mine.GreenhousePassportActivity
import com.example.androidemptyproject.ui.mine.MineSettingsActivity
import com.example.androidemptyproject.ui.plant.AddPlantActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import com.example.androidemptyproject.util.UserPrefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The forms: add plant, write / read / delete a diary, log in and out. */
@RunWith(RobolectricTestRunner::class)
class FormScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, and JUnit creates a new test instance per test, so each test gets one repository.
     */
    private val repo by lazy { LocalDataRepository(app) }

    /**
     * The block runs with the repository as receiver, so callers write db { allPlants() }.
     */
    private fun <T> db(block: suspend LocalDataRepository.() -> T): T = runBlocking { repo.block() }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * A list with no adapter yet counts as empty.
     */
    private fun items(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    /** Builds the activity that [from] started last, as the app would open it. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        // nextStartedActivity consumes the intent and gives null if nothing was started, which
        // then fails with a NullPointerException on the next line.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Assumes the newest dialog is an appcompat AlertDialog; any other dialog type fails the cast.
     */
    private fun confirm() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @After
    fun forgetDatabase() {
        // The field name "INSTANCE" has to match AppDatabase's static field, or getDeclaredField
        // throws after every test.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun plantAddedFromDiscoverShowsThereAndEmptyNameIsRefused() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.tab_discover)
        main.click(R.id.btn_add_empty)
        val add = opened(main, AddPlantActivity::class.java)
        add.click(R.id.btn_save)
        // An empty name shows as an error on the field, and the screen stays open.
        assertEquals(app.getString(R.string.add_plant_name_required), add.findViewById<EditText>(R.id.et_name).error)
        add.type(R.id.et_name, "文竹")
        add.type(R.id.et_interval, "5")
        add.click(R.id.btn_save)
        waitUntil("plant saved") { add.isFinishing }
        assertEquals(5, db { allPlants() }.single { it.name == "文竹" }.waterIntervalDays)
        val rv = main.findViewById<RecyclerView>(R.id.rv_plants)
        // Discover shows one group row and one plant row for the single plant.
        waitUntil("group + plant in Discover") { items(rv) == 2 }
    }

    @Test
    fun diaryWrittenFromPlantDetailShowsOnHomeOpensAndDeletes() {
        val plantId = db { addPlant(PlantEntity(name = "蝴蝶兰")) }
        val detail = Robolectric.buildActivity(PlantDetailActivity::class.java, PlantDetailActivity.intent(app, plantId))
            .setup().get()
        detail.click(R.id.btn_observe)
        val write = opened(detail, WriteDiaryActivity::class.java)
        waitUntil("plant preselected") { write.findViewById<Spinner>(R.id.sp_plant).selectedItem == "蝴蝶兰" }
        write.click(R.id.btn_save)
        // Saving without a title is checked at once, so the refusal must be synchronous and store
        // nothing.
        assertTrue(db { observeDiaries().first() }.isEmpty())
        write.type(R.id.et_title, "抽梗")
        write.type(R.id.et_content, "第一根花梗")
        write.click(R.id.btn_save)
        waitUntil("diary saved") { write.isFinishing }
        val diary = db { observeDiaries().first() }.single()
        assertEquals(plantId, diary.plantId)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = main.findViewById<RecyclerView>(R.id.rv_feed)
        // The count of laid-out rows is checked as well as the adapter count, so that
        // getChildAt(0) below has a row to click.
        waitUntil("diary in Home's feed") { items(feed) == 1 && feed.childCount == 1 }
        feed.getChildAt(0).performClick()
        val read = opened(main, DiaryDetailActivity::class.java)
        waitUntil("diary shown") { read.findViewById<TextView>(R.id.tv_content).text == "第一根花梗" }
        assertTrue(read.findViewById<TextView>(R.id.tv_meta).text.contains("蝴蝶兰"))
        read.click(R.id.btn_delete)
        // The delete takes effect only after the dialog's positive button is pressed.
        confirm()
        waitUntil("diary deleted") { read.isFinishing }
        assertTrue(db { observeDiaries().first() }.isEmpty())
    }

    @Test
    fun loginFromPassportThenLogoutFromSettings() {
        val controller = Robolectric.buildActivity(GreenhousePassportActivity::class.java).setup()
        val passport = controller.get()
        passport.click(R.id.btn_optional_login)
        val login = opened(passport, LoginActivity::class.java)
        login.click(R.id.btn_login)
        // The toast is read straight after the click, so the empty-phone refusal is synchronous.
        assertEquals(app.getString(R.string.login_phone_required), ShadowToast.getTextOfLatestToast())
        login.type(R.id.et_phone, "13812345678")
        login.type(R.id.et_code, "1234")
        login.click(R.id.btn_login)
        // Login finishes the screen within the click and returns RESULT_OK to the passport.
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertFalse(UserPrefs.getAccessToken().isNullOrBlank())

        // Passport reads the login state when it resumes.
        controller.pause().resume()
        val nickname = passport.findViewById<TextView>(R.id.tv_nickname)
        assertEquals(UserPrefs.getNickname(), nickname.text.toString())
        assertTrue(nickname.text.endsWith("5678"))
        assertEquals(app.getString(R.string.mine_user_info), passport.findViewById<TextView>(R.id.btn_optional_login).text)

        passport.click(R.id.btn_optional_login)
        val settings = opened(passport, MineSettingsActivity::class.java)
        // The phone number is masked as its first three digits, four asterisks and its last four
        // digits.
        assertEquals("138****5678", settings.findViewById<TextView>(R.id.tv_phone).text.toString())
        settings.click(R.id.btn_logout)
        confirm()
        // The main looper is drained so the logout started by the dialog completes before the
        // login state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(UserPrefs.isLoggedIn)
        controller.pause().resume()
        assertEquals(app.getString(R.string.passport_offline_name), nickname.text.toString())
    }
}

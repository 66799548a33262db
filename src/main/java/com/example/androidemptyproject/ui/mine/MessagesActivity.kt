/*
 * Builds a scrollable message feed from local garden data each time the screen comes to the
 * foreground. loadFeed gathers plants overdue for watering, bloom plans due within a week and up
 * to five greenhouse environment records, then appends a seasonal solar-term tip. Each entry
 * becomes a FeedItem carrying its text and a click action, and FeedAdapter binds these to rows.
 * The repositories and views are set up in onCreate, and the feed relies on that setup because it
 * is first loaded in onResume.
 */
package com.example.androidemptyproject.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.data.SolarTermTips
import com.example.androidemptyproject.data.local.GreenhouseEnvEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.ui.diary.BloomPlanActivity
import com.example.androidemptyproject.ui.env.GreenhouseEnvLabActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import com.example.androidemptyproject.util.DewSkipStore
import com.example.androidemptyproject.util.SystemBars
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * 消息（信息流）：养护提醒、开花计划、温室环境记录与节气提示。
 * 右侧时间为该条目的**业务时刻**（开花计划用目标时刻，环境记录用 syncedAt 或 createdAt，非当前时钟）。
 */
class MessagesActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; onResume always follows onCreate, so loadFeed never sees these
     * uninitialized.
     */
    private lateinit var localRepo: LocalDataRepository
    private lateinit var garden: GardenLocalApi

    /**
     * Only one of rv and emptyView is visible after each load, depending on whether any feed
     * entries exist.
     */
    private lateinit var rv: RecyclerView
    private lateinit var emptyView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_messages)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), true, false, true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        localRepo = LocalDataRepository(this)
        garden = GardenLocalApi(this)
        rv = findViewById(R.id.rv_messages)
        emptyView = findViewById(R.id.empty_messages)
        rv.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Reloading on every resume picks up changes made in the detail screens opened from feed
     * clicks.
     */
    override fun onResume() {
        super.onResume()
        loadFeed()
    }

    /**
     * Rebuilds the whole list and replaces the adapter rather than diffing it. The order is water,
     * bloom, environment, then solar term. The launch is tied to the activity lifecycle and is
     * cancelled on destroy.
     */
    private fun loadFeed() {
        lifecycleScope.launch {
            val items = ArrayList<FeedItem>()
            // A fresh formatter per load, used only inside this coroutine.
            val df = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)

            val doneToday = garden.todayWateredPlantIds()
            // Overdue plants stay out of the feed if they were watered today or marked skipped in
            // DewSkipStore.
            val pendingWater = garden.fetchOverdue().filter { p ->
                p.id !in doneToday && !DewSkipStore.isSkipped(p.id)
            }
            pendingWater.forEach { p ->
                items.add(
                    FeedItem(
                        badge = getString(R.string.messages_type_water),
                        title = "${p.name} 需要补水",
                        body = "浇水节奏：每 ${p.waterIntervalDays} 天 · 配土：${p.soilType.ifBlank { getString(R.string.discover_soil_default) }}",
                        time = "今日待办",
                        onClick = {
                            startActivity(PlantDetailActivity.intent(this@MessagesActivity, p.id))
                        },
                    ),
                )
            }

            val now = System.currentTimeMillis()
            val blooms = localRepo.allBloomPlans()
            // Unchecked stages within 7 days, including past targets. toDays truncates toward
            // zero, so a target 3.5 days ahead gives 3, and one 2 days overdue gives -2, which
            // still passes this filter.
            blooms.filter { it.stage !in it.checkedList() }
                .filter { TimeUnit.MILLISECONDS.toDays(it.targetMillis - now) <= 7 }
                .forEach { b ->
                    val daysLeft = TimeUnit.MILLISECONDS.toDays(b.targetMillis - now).coerceAtLeast(0)
                    // Overdue plans are clamped to 0 above, so they read as reaching the target
                    // today instead of showing a negative count.
                    val body = if (daysLeft == 0L) {
                        "今天到达目标花期节点，记得观察记录"
                    } else {
                        "距目标花期还有 $daysLeft 天"
                    }
                    items.add(
                        FeedItem(
                            badge = getString(R.string.messages_type_bloom),
                            title = b.title,
                            body = body,
                            time = df.format(Date(b.targetMillis)),
                            onClick = {
                                startActivity(Intent(this@MessagesActivity, BloomPlanActivity::class.java))
                            },
                        ),
                    )
                }

            // Only the first five records, in the order allEnvRecords returns them.
            localRepo.allEnvRecords().take(5).forEach { e ->
                val name = e.targetPlantName.takeIf { it.isNotBlank() } ?: "通用温室"
                // Any state other than exactly "SYNCED" is shown as saved locally and pending
                // sync.
                val sync = if (e.syncState == GreenhouseEnvEntity.SYNC_SYNCED) {
                    "已同步云端回执 ${e.syncReceiptId}"
                } else {
                    "本地已保存 · 待同步"
                }
                // A syncedAt of 0 or less means not yet synced, so the creation time is shown
                // instead.
                val timeText = df.format(Date(e.syncedAt.takeIf { it > 0 } ?: e.createdAt))
                items.add(
                    FeedItem(
                        badge = getString(R.string.messages_type_sync),
                        title = "$name · 环境适应度 ${e.adaptationScore} 分",
                        body = "${e.soilMixSummary} · $sync",
                        time = timeText,
                        onClick = {
                            startActivity(GreenhouseEnvLabActivity.intent(this@MessagesActivity, e.targetPlantId))
                        },
                    ),
                )
            }

            // The tip is added only when other entries exist, so it never hides the empty state
            // and always sits last.
            if (items.isNotEmpty()) {
                val st = SolarTermTips.currentTerm()
                items.add(
                    FeedItem(
                        badge = getString(R.string.messages_type_solar),
                        title = "${st.name} · ${st.flowerSubtitle}",
                        body = st.flowerQuote,
                        time = "当季物候",
                        onClick = { },
                    ),
                )
            }

            // Visibility is decided before the adapter swap, and both views are set on every load
            // so a previous state never lingers.
            emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            rv.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
            rv.adapter = FeedAdapter(items)
        }
    }

    /**
     * onClick captures the activity, so items must not outlive the adapter that this activity
     * owns.
     */
    private data class FeedItem(
        val badge: String,
        val title: String,
        val body: String,
        val time: String,
        val onClick: () -> Unit,
    )

    private class FeedAdapter(private val items: List<FeedItem>) :
        RecyclerView.Adapter<FeedAdapter.VH>() {

        /**
         * Looks up the row's four text views once per holder so binding avoids repeated
         * findViewById calls.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val badge: TextView = v.findViewById(R.id.tv_badge)
            val time: TextView = v.findViewById(R.id.tv_time)
            val title: TextView = v.findViewById(R.id.tv_title)
            val body: TextView = v.findViewById(R.id.tv_body)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_feed, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.badge.text = item.badge
            holder.time.text = item.time
            holder.title.text = item.title
            holder.body.text = item.body
            // The listener is reassigned on every bind because recycled rows would otherwise keep
            // the previous item's action.
            holder.itemView.setOnClickListener { item.onClick() }
        }

        override fun getItemCount(): Int = items.size
    }
}

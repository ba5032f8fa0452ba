/*
 * Builds a plain text listing of body metrics in a vertical container. After injection and toolbar
 * setup, onCreate takes the metric type from the intent, falling back to "weight", and appends two
 * sections in an order that a boolean extra decides. Each section appends a header row and then
 * one row per value read from the body metric repository. The composition section shows the latest
 * value of four fixed types as percentages. The history section shows up to ten latest values of
 * the chosen type, each with its date and unit. Every row goes through addRow, which appends to
 * the end, so the order of calls is the order on screen.
 */
package velrato.android.virtuagym.presentation.screen.progress.overview.view

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.db.bodymetric.BodyMetricRepository
import velrato.android.common.extensions.getFormatted
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.progress.detail.model.BodyMetricDefinitionRepository
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_progress_overview.*

/**
 * The user's progress: the body composition (latest values) and the logged values of the selected
 * body metric; the body composition comes first when asked for with [EXTRA_SHOW_BODY_COMPOSITION_ON_START].
 */
class ProgressOverviewActivity : BaseActivity() {

    @Inject
    lateinit var bodyMetricRepository: BodyMetricRepository

    @Inject
    lateinit var definitionRepository: BodyMetricDefinitionRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Injector.obtain(this).inject(this)
        // The layout must be set before toolbar and progress_sections are read, because both are
        // synthetic views looked up in the inflated layout.
        setContentView(R.layout.activity_progress_overview)
        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)

        val type = intent.getStringExtra(EXTRA_BODY_METRIC_TYPE) ?: "weight"
        // Both branches add the same two sections; only their order differs, which decides which
        // section appears at the top.
        if (intent.getBooleanExtra(EXTRA_SHOW_BODY_COMPOSITION_ON_START, false)) {
            addBodyComposition()
            addMetricHistory(type)
        } else {
            addMetricHistory(type)
            addBodyComposition()
        }
    }

    private fun addBodyComposition() {
        addRow(getString(R.string.body_composition_tab), R.style.ProgressOverviewHeader)
        // A type with no stored value is skipped by firstOrNull, so this section can end up as a
        // header row alone.
        BODY_COMPOSITION.forEach { (type, name) ->
            bodyMetricRepository.getLatest(type).firstOrNull()?.let { addRow("${getString(name)}: ${it.value.getFormatted()}%") }
        }
    }

    private fun addMetricHistory(type: String) {
        // Definitions are keyed by type; when the chosen type has no definition, the header falls
        // back to the weight string and the unit falls back to kg.
        val definitions = definitionRepository.fetchDefinitions().associateBy { it.type }
        addRow(definitions[type]?.name ?: getString(R.string.weight), R.style.ProgressOverviewHeader)
        val unit = definitions[type]?.metricUnit ?: getString(R.string.unit_kg)
        // Rows follow the order getLatest returns, with at most HISTORY_SIZE of them.
        bodyMetricRepository.getLatest(type, HISTORY_SIZE).forEach {
            val date = DateFormatter().getDate(DateFormatter.DateFormat._1_JAN_70, it.timestamp)
            addRow("$date: ${it.value.getFormatted()} $unit")
        }
    }

    private fun addRow(text: String, style: Int = R.style.ProgressOverviewRow) {
        // Each row is a new TextView that takes the given style resource as its default style, at
        // full width and wrapped height, appended after all earlier rows.
        progress_sections.addView(TextView(this, null, 0, style).apply { this.text = text },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    companion object {
        const val EXTRA_SHOW_BODY_COMPOSITION_ON_START = "extra_show_body_composition_on_start"
        const val EXTRA_BODY_METRIC_TYPE = "extra_body_metric_type"
        private const val HISTORY_SIZE = 10
        /**
         * Pairs of metric type and label resource; the list order is the row order in the
         * composition section.
         */
        private val BODY_COMPOSITION = listOf(
            "fat" to R.string.body_composition_card_fat,
            "muscle_perc" to R.string.body_composition_card_muscle,
            "bonemass_percent" to R.string.body_composition_card_bone,
            "bodywater" to R.string.water
        )
    }
}

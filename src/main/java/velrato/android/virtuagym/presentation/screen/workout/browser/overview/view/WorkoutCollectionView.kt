/*
 * A LinearLayout for one collection row: a title, a horizontal RecyclerView backed by a
 * WorkoutPreviewAdapter, and a link. The init block calls inject, initView and initPresenter in
 * that order. Because that happens inside the superclass constructor, a subclass's overrides run
 * before the subclass's own property initializers.
 */
package velrato.android.virtuagym.presentation.screen.workout.browser.overview.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.presentation.adapter.workoutcompact.WorkoutPreviewAdapter
import velrato.android.virtuagym.pro.base54.R

/**
 * A titled horizontal row of workouts with a link ("show all"). Subclasses hook in: [inject], then [initView],
 * then [initPresenter].
 */
open class WorkoutCollectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Assigned in initView. An override of initView that skips super leaves it uninitialised.
     */
    lateinit var adapterCompact: WorkoutPreviewAdapter

    /** What a title tap does. */
    var clickListener: (() -> Unit)? = null
        /**
         * Only setTitleClickListener changes it, and that call also wires the title's click.
         */
        private set

    /**
     * Reads and writes the inflated TextView, so it only works after initView has inflated the
     * layout.
     */
    var title: String
        get() = findViewById<TextView>(R.id.collection_title).text.toString()
        set(value) {
            findViewById<TextView>(R.id.collection_title).text = value
        }

    init {
        inject()
        initView()
        initPresenter()
    }

    open fun inject() {}

    open fun initPresenter() {}

    open fun initView() {
        orientation = VERTICAL
        // Inflating with this view as root attaches the layout's children directly to this row.
        inflate(context, R.layout.view_workout_collection, this)
        adapterCompact = WorkoutPreviewAdapter()
        val list = findViewById<RecyclerView>(R.id.collection_list)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapterCompact
    }

    fun setTitleClickListener(listener: () -> Unit) {
        clickListener = listener
        findViewById<TextView>(R.id.collection_title).onClick(listener)
    }

    fun setLink(text: String, listener: () -> Unit) {
        val link = findViewById<TextView>(R.id.collection_link)
        link.text = text
        // Setting a link always makes it visible. hideShowAllButton hides it again.
        link.onClick(listener)
        link.visible()
    }

    fun hideShowAllButton() {
        findViewById<TextView>(R.id.collection_link).gone()
    }
}

/*
 * Draws an activity's strength sets as two aligned rows: one block per set showing amount and
 * weight, and under each set a rest block showing its rest seconds. bindData stores the data and
 * flow flags and then rebuilds all child views, so both rows always reflect the latest call. In
 * edit mode blocks are sized for five slots, with an extra add-set rectangle while fewer than
 * MAX_SETS exist. In read-only mode the existing sets share the full width. Each block is tagged
 * with its set index, and the Listener receives that index on click.
 */
package velrato.android.ui.activity.presentation.screen.activity.detail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.invisible
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.pro.base54.R

class StrengthSetCollectionView: LinearLayout {

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)

    interface Listener {
        fun onAddSetClicked()
        fun onSetClicked(index: Int)
        fun onRestClicked(index: Int)
    }

    companion object {
        /**
         * The number of slots used for sizing in edit mode, and the point at which the add-set
         * rectangle is no longer shown.
         */
        private const val MAX_SETS = 5
        private const val DEFAULT_VALUE = 0
    }

    init {
        orientation = VERTICAL
    }

    private var strengthSets: List<StrengthSet> = emptyList()
    private val dividerSpacing: Int by lazy { context.calculateDividerSpacing() }
    var listener: Listener? = null
    private var showWeight: Boolean = true
    private var readOnly: Boolean = false
    private var clickEnabled: Boolean = true

    /**
     * Read-only mode divides the width among the actual sets, and edit mode among MAX_SETS slots.
     * With a width of 1000 and a spacing of 10, two read-only sets get (1000 - 10) / 2 = 495 each;
     * in edit mode each gets (1000 - 40) / 5 = 240.
     */
    private fun setWidth(strengthSetCount: Int, marginSpacing: Int): Int {
        if (readOnly) {
            return (measuredWidth - (marginSpacing * (strengthSetCount - 1))) / strengthSetCount
        }
        return (measuredWidth - marginSpacing * (MAX_SETS - 1)) / MAX_SETS
    }

    fun bindData(activityEditableData: ActivityEditableData, listener: Listener) {
        showWeight = activityEditableData.showWeight
        strengthSets = activityEditableData.sets
        // Being in edit flow makes the collection read-only, so no add-set or filler rest
        // rectangle is added.
        readOnly = activityEditableData.flowConfig.isBeingEdited
        // Clicks are allowed when not read-only, or when dataState differs from 0.
        clickEnabled = !readOnly || activityEditableData.flowConfig.dataState != DEFAULT_VALUE
        this.listener = listener
        removeAllViews()

        if (strengthSets.isNotEmpty()) {
            //Create a horizontal layout that will contain all the strength set blocks
            val strengthSetRow = LinearLayout(context)
            strengthSetRow.orientation = HORIZONTAL
            // The row height always uses the five-slot square size, whatever the set count, so
            // read-only blocks can be wider than they are tall.
            strengthSetRow.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, (measuredWidth - dividerSpacing * (MAX_SETS - 1)) / MAX_SETS)
            val blockWidth = setWidth(strengthSets.size, dividerSpacing)

            //Add a block for every strength set
            val onlyBlock = readOnly && strengthSets.size == 1
            strengthSets.forEachIndexed { index, strengthSet ->
                //Inflate the strength set block and set it's properties
                val inflatedStrengthSet = inflate(R.layout.widget_activity_edit_rectangle)
                // A block counts as last either in the fifth slot or, when read-only, at the final
                // set. Either way it gets the rounded end background.
                val isLastBlock = (index == MAX_SETS - 1) || (readOnly && index == strengthSets.size - 1)
                val setParams = inflatedStrengthSet.layoutParams as LayoutParams
                setParams.width = blockWidth
                // This is false only for the single read-only block, because then isLastBlock is
                // also true. Every other block gets the divider margin.
                if (!onlyBlock || !isLastBlock) {
                    setParams.marginEnd = dividerSpacing
                }
                inflatedStrengthSet.layoutParams = setParams
                inflatedStrengthSet.setBackgroundResource(when {
                    onlyBlock -> R.drawable.rectangle_rounded_all
                    index == 0 -> R.drawable.rectangle_rounded_start
                    isLastBlock -> R.drawable.rectangle_rounded_end
                    else -> R.drawable.rectangle
                })
                // The amount and the set type's unit are joined without a space.
                inflatedStrengthSet.findViewById<TextView>(R.id.amount).text = "${strengthSet.amount}${strengthSet.type.unit}"
                // The listener reads the index back from the tag, so the callback gets this set's
                // position in strengthSets.
                inflatedStrengthSet.tag = index
                if (clickEnabled) {
                    inflatedStrengthSet.setOnClickListener { this.listener?.onSetClicked(it.tag as Int) }
                }

                if (showWeight) {
                    // A non-positive weight is shown as "-", followed by the unit name.
                    val weightString = if (strengthSet.weight.value > 0) strengthSet.weight.formatValue() else "-"
                    inflatedStrengthSet.findViewById<TextView>(R.id.label).text = "$weightString ${resources.getString(strengthSet.weight.unit.nameResId)}"
                    // The label is made visible or invisible explicitly, so its state from the
                    // layout does not carry over.
                    inflatedStrengthSet.findViewById<TextView>(R.id.label).visible()
                } else {
                    // Invisible rather than removed, so the block keeps the same layout space
                    // whether or not weight is shown.
                    inflatedStrengthSet.findViewById<TextView>(R.id.label).invisible()
                }

                strengthSetRow.addView(inflatedStrengthSet)
            }

            //When not read only and below the maximum, add a rectangle to add a new set block
            val setCount = strengthSets.size
            if (!readOnly && setCount < MAX_SETS) {
                val addSetRectangle = inflate(R.layout.widget_strength_set_collection_add)
                addSetRectangle.setBackgroundResource(if (setCount == 0) R.drawable.rectangle_rounded_all else R.drawable.rectangle_rounded_end)
                if (clickEnabled) {
                    addSetRectangle.setOnClickListener { this.listener?.onAddSetClicked() }
                }
                strengthSetRow.addView(addSetRectangle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            addView(strengthSetRow)

            //Set up the second row for this set collection
            val restRowLayout = LinearLayout(context)
            restRowLayout.orientation = HORIZONTAL
            // Half the five-slot square height, for example 240 / 2 = 120 with a width of 1000 and
            // a spacing of 10.
            restRowLayout.minimumHeight = (measuredWidth - dividerSpacing * (MAX_SETS - 1)) / MAX_SETS / 2
            // Uses the same rule as the set blocks, so each rest block sits directly under its
            // set.
            val restBlockWidth = setWidth(strengthSets.size, dividerSpacing)

            //Add the rest blocks to the second row
            strengthSets.forEachIndexed { index, strengthSet ->
                val inflatedRestBlock = inflate(R.layout.widget_activity_edit_rest) as ConstraintLayout
                // Same last-block and margin rules as the top row, so the corners and gaps of both
                // rows match.
                val isLastBlock = (index == MAX_SETS - 1) || (readOnly && index == strengthSets.size - 1)
                val restParams = inflatedRestBlock.layoutParams as LayoutParams
                restParams.width = restBlockWidth
                if (!onlyBlock || !isLastBlock) {
                    restParams.marginEnd = dividerSpacing
                }
                inflatedRestBlock.layoutParams = restParams
                inflatedRestBlock.setBackgroundResource(when {
                    onlyBlock -> R.drawable.rectangle_rounded_all
                    index == 0 -> R.drawable.rectangle_rounded_start
                    isLastBlock -> R.drawable.rectangle_rounded_end
                    else -> R.drawable.rectangle
                })
                // Rest seconds followed by the short seconds suffix, with no space.
                val durationString = "${strengthSet.restSeconds}${resources.getString(R.string.duration_seconds_veryshort)}"
                inflatedRestBlock.findViewById<TextView>(R.id.amount).text = durationString
                inflatedRestBlock.findViewById<TextView>(R.id.amount).visible()
                if (index == 0) {
                    //When not read only or when the collection is full, place the amount right after the icon
                    if (!readOnly || strengthSets.size == MAX_SETS) {
                        // The layout is cloned into a ConstraintSet, the amount's end constraint
                        // is dropped, and its start is attached to the icon's end. Applying the
                        // set keeps the amount next to the icon instead of its original end
                        // placement.
                        val set = ConstraintSet()
                        set.clone(inflatedRestBlock)
                        set.clear(R.id.amount, ConstraintSet.END)
                        set.connect(R.id.amount, ConstraintSet.START, R.id.icon, ConstraintSet.END)
                        set.applyTo(inflatedRestBlock)
                    }
                    // Only the first rest block shows the icon. The others keep its space as
                    // invisible, so the amounts stay aligned.
                    inflatedRestBlock.findViewById<ImageView>(R.id.icon).visible()
                } else {
                    inflatedRestBlock.findViewById<ImageView>(R.id.icon).invisible()
                }

                // As in the set row, the tag carries the index that onRestClicked receives.
                inflatedRestBlock.tag = index
                if (clickEnabled) {
                    inflatedRestBlock.setOnClickListener { this.listener?.onRestClicked(it.tag as Int) }
                }
                restRowLayout.addView(inflatedRestBlock)
            }

            //When not read only and below the maximum, fill the row with an empty rest rectangle that consumes clicks
            val restCount = strengthSets.size
            if (!readOnly && restCount < MAX_SETS) {
                val addRestRectangle = inflate(R.layout.widget_activity_edit_rest)
                // With at least one set, this filler closes the row with a rounded end to match
                // the add-set rectangle above it.
                addRestRectangle.setBackgroundResource(if (restCount == 0) R.drawable.rectangle_rounded_all else R.drawable.rectangle_rounded_end)
                addRestRectangle.setOnClickListener { }
                restRowLayout.addView(addRestRectangle)
            }
            addView(restRowLayout)
        }
    }
}

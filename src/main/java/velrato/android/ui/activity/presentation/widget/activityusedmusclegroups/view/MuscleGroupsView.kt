/*
 * Inflates a front and a back body figure side by side, then paints coloured circles over them
 * once the children are drawn. showMuscleGroups only stores the list and asks for a redraw. Each
 * dot's position comes from a table keyed by the lower-cased group name and is turned into pixels
 * from the figure's current bounds at draw time. Names with no table entry draw nothing.
 */
package velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.model.MuscleGroupItem
import velrato.android.virtuagym.pro.base54.R

/**
 * A body seen from the front and from the back, with a dot on each muscle group worked: full
 * colour for the primary ones, lighter for the secondary ones.
 */
class MuscleGroupsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Replaced as a whole by showMuscleGroups and read on every draw.
     */
    private var items: List<MuscleGroupItem> = emptyList()
    /**
     * One paint is reused across draws; its colour is reset for each item.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val frontImage: ImageView
    private val backImage: ImageView

    init {
        orientation = HORIZONTAL
        // Clears the skip-draw flag a LinearLayout starts with, so the view goes through its full
        // draw pass.
        setWillNotDraw(false)
        // Attaches the inflated layout to this view, so the two figures are found below among its
        // descendants.
        LayoutInflater.from(context).inflate(R.layout.widget_muscle_groups, this, true)
        frontImage = findViewById(R.id.man_front_image)
        backImage = findViewById(R.id.man_back_image)
    }

    /** The colour of the body outlines. */
    fun setColor(@ColorInt color: Int) {
        // Tints every opaque pixel of both figures with the single colour given.
        frontImage.setColorFilter(color)
        backImage.setColorFilter(color)
    }

    fun showMuscleGroups(items: List<MuscleGroupItem>) {
        this.items = items
        // Only schedules a redraw; the dots are painted by dispatchDraw.
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn first so the dots land on top of the figures.
        super.dispatchDraw(canvas)
        // The radius is a tenth of the front figure's width and is used on both figures. For
        // example, a 200 px wide figure gives 20 px dots. Before layout the width is 0, so nothing
        // visible is drawn.
        val radius = frontImage.width / 10f
        for (item in items) {
            paint.color = if (item.isPrimary) PRIMARY_COLOR else SECONDARY_COLOR
            // Lower-casing lets "Chest" match "chest". An unknown name yields an empty list, so it
            // is skipped rather than failing.
            for ((onFront, x, y) in SPOTS[item.name.lowercase()].orEmpty()) {
                val image = if (onFront) frontImage else backImage
                // Fractions are scaled by the chosen figure's size and offset by its left and top.
                // For example, shoulders at (0.2, 0.2) on a 200×400 front figure at left 0, top 0
                // gives a centre at (40, 80).
                canvas.drawCircle(image.left + x * image.width, image.top + y * image.height, radius, paint)
            }
        }
    }

    private companion object {
        val PRIMARY_COLOR = Color.rgb(229, 57, 53)
        val SECONDARY_COLOR = Color.rgb(255, 183, 77)

        /** Where a muscle group sits: on the front figure or not, x and y as parts of the figure's size. */
        val SPOTS: Map<String, List<Triple<Boolean, Float, Float>>> = mapOf(
            "chest" to listOf(Triple(true, 0.5f, 0.27f)),
            "shoulders" to listOf(Triple(true, 0.2f, 0.2f), Triple(true, 0.8f, 0.2f)),
            "biceps" to listOf(Triple(true, 0.15f, 0.33f), Triple(true, 0.85f, 0.33f)),
            "forearms" to listOf(Triple(true, 0.1f, 0.45f), Triple(true, 0.9f, 0.45f)),
            "abs" to listOf(Triple(true, 0.5f, 0.4f)),
            "quadriceps" to listOf(Triple(true, 0.38f, 0.65f), Triple(true, 0.62f, 0.65f)),
            "back" to listOf(Triple(false, 0.5f, 0.3f)),
            "triceps" to listOf(Triple(false, 0.15f, 0.33f), Triple(false, 0.85f, 0.33f)),
            "lower back" to listOf(Triple(false, 0.5f, 0.44f)),
            "glutes" to listOf(Triple(false, 0.5f, 0.54f)),
            "hamstrings" to listOf(Triple(false, 0.38f, 0.68f), Triple(false, 0.62f, 0.68f)),
            "calves" to listOf(Triple(false, 0.38f, 0.86f), Triple(false, 0.62f, 0.86f))
        )
    }
}

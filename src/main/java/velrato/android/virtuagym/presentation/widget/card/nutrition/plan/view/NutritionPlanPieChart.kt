package velrato.android.virtuagym.presentation.widget.card.nutrition.plan.view

import android.content.Context
import android.util.AttributeSet
import com.github.mikephil.charting.charts.PieChart

/** The nutrition plan's split of protein, fat and carbohydrates. */
class NutritionPlanPieChart(context: Context, attrs: AttributeSet) : PieChart(context, attrs)

/*
 * Builds a list dialog of the stored definitions' names and, on a tap, reports the matching type
 * through onTypeSelected. That callback does nothing until an owner replaces it.
 */
package velrato.android.common.presentation.widget.card.progress.presenter

import android.app.AlertDialog
import velrato.android.common.VelratoAppBase
import velrato.android.common.presentation.progress.detail.model.BodyMetricDefinitionRepository
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The choice of the body metric the progress card shows, among the club's definitions. */
class BodyMetricDialogPresenter @Inject constructor(private val definitionRepository: BodyMetricDefinitionRepository) {

    interface View {
        fun showDialog()
    }

    var onTypeSelected: (String) -> Unit = {}

    val view: View = object : View {
        override fun showDialog() {
            // Read on the calling thread each time the dialog opens, sorted by name; the tapped
            // index picks the definition at the same position.
            val definitions = definitionRepository.fetchDefinitions()
            // The !! throws when no Activity is current, so this must be called while one is.
            AlertDialog.Builder(VelratoAppBase.get().currentActivity!!)
                .setTitle(R.string.body_metric_choice_title)
                .setItems(definitions.map { it.name }.toTypedArray()) { dialog, which ->
                    onTypeSelected(definitions[which].type)
                    dialog.dismiss()
                }
                .show()
        }
    }
}

package velrato.android.virtuagym.presentation.screen.progress.bodycomposition.model

/** One body composition metric as listed: its type, colour and shown percentage (e.g. "20%"). */
class BodyCompositionListItem(val bodyMetricType: String, val color: Int, val percentage: String)

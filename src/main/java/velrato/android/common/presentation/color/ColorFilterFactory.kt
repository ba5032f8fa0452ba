package velrato.android.common.presentation.color

import javax.inject.Inject

/** Makes colour filters for images (no caller uses one yet). */
class ColorFilterFactory @Inject constructor()

package velrato.android.common.domain.conversion

import javax.inject.Inject

/** Converts between dimension units. */
class DimensionConverter @Inject constructor()

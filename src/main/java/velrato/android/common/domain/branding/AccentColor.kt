package velrato.android.common.domain.branding

import javax.inject.Inject

/** The club's accent brand colour. */
class AccentColor @Inject constructor()

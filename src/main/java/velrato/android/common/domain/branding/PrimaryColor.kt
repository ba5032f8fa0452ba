package velrato.android.common.domain.branding

import javax.inject.Inject

/** The club's primary brand colour. */
class PrimaryColor @Inject constructor()

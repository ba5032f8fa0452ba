package velrato.android.features.neohealth.domain.model.onyx.model

import javax.inject.Inject

/** Injected into the scale's settings screen, which uses none of it. */
class NeoHealthOnyxSe @Inject constructor()

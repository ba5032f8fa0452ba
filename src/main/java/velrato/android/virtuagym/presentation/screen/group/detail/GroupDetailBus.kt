package velrato.android.virtuagym.presentation.screen.group.detail

import javax.inject.Inject
import javax.inject.Singleton

/** Events between the parts of a group's page. */
@Singleton
class GroupDetailBus @Inject constructor()

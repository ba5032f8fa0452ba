package velrato.android.virtuagym.presentation.screen.cma.customaccess.registration.model

import velrato.android.common.domain.model.club.member.ClubMemberIdentifier
import java.io.Serializable

/** What a club member gave to register: the club's identifiers. */
class CmaCustomRegistrationInfo(val identifiers: List<ClubMemberIdentifier>) : Serializable

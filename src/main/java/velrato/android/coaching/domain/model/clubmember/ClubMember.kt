package velrato.android.coaching.domain.model.clubmember

import velrato.android.common.data.unit.Timestamp

/** A club member as their coach sees them: picture and PRO account (active from [proStartDate], till [proEndDate] if set). */
data class ClubMember(
    val id: Long,
    val pictureId: String?,
    val isPro: Boolean,
    val proStartDate: Timestamp?,
    val proEndDate: Timestamp?
)

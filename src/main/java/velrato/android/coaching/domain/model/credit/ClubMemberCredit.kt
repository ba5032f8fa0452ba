package velrato.android.coaching.domain.model.credit

import velrato.android.common.data.unit.Timestamp
import java.io.Serializable

/**
 * A club member's credit product (e.g. ten classes): [amount] credits left, or no count at all when
 * [isUnlimited]; it may expire on [validUntil].
 */
data class ClubMemberCredit(
    val id: Long,
    val clubMemberId: Long,
    val name: String,
    val amount: Int,
    val isUnlimited: Boolean,
    val validUntil: Timestamp? = null
) : Serializable

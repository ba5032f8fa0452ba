package velrato.android.coaching.domain.model.credit

import velrato.android.common.data.unit.Timestamp

/** One change of a credit's amount: by [amountChange] credits at [timestamp], with the coach's [notes]. */
data class ClubMemberCreditHistoryItem(
    val creditId: Long,
    val timestamp: Timestamp,
    val amountChange: Int,
    val notes: String?
)

package io.intercom.android.sdk.m5.conversation.search

/**
 * The resolved search model that the UI reads.
 *
 * @property activePartId the part carrying the current match.
 * @property navigationCount the number of navigation steps taken in the search state.
 * @property highlights an entry for every part with matches, not just the active one.
 */
data class ConversationSearchUiState(
    val query: String,
    val position: Int,
    val total: Int,
    val activePartId: String?,
    val navigationCount: Int,
    val highlights: Map<String, PartSearchHighlight>,
)

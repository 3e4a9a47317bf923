package io.intercom.android.sdk.m5.conversation.search

/**
 * The search query, the index of the stepped-to match and the number of navigation steps taken.
 */
data class ConversationSearchState(
    val query: String = "",
    val activeIndex: Int = LAST_MATCH,
    val navigationCount: Int = 0,
) {
    fun withQuery(query: String): ConversationSearchState = copy(query = query, activeIndex = LAST_MATCH, navigationCount = 0)

    /**
     * Next moves to a lower index, which resolve shows as a higher position.
     */
    fun next(total: Int): ConversationSearchState = step(-1, total)

    fun previous(total: Int): ConversationSearchState = step(1, total)

    // Each step wraps around and counts as a navigation; with no matches the state is unchanged.
    private fun step(direction: Int, total: Int): ConversationSearchState {
        if (total == 0) return this
        // Clamping first keeps LAST_MATCH from overflowing; adding total keeps the remainder
        // non-negative. With total 3 from LAST_MATCH, next gives (2 - 1 + 3) % 3 = 1 and previous
        // wraps to 0.
        val moved = (activeIndex.coerceAtMost(total - 1) + direction + total) % total
        return copy(activeIndex = moved, navigationCount = navigationCount + 1)
    }

    /** Resolves this state against the part matches into the render model. */
    fun resolve(parts: List<PartSearchMatches>): ConversationSearchUiState {
        val total = parts.sumOf { it.total }
        if (total == 0) {
            return ConversationSearchUiState(
                query = query,
                position = 0,
                total = 0,
                activePartId = null,
                navigationCount = navigationCount,
                highlights = emptyMap(),
            )
        }
        // An index past the end resolves to the last match.
        val position = activeIndex.coerceAtMost(total - 1)
        var seen = 0
        var activePartId: String? = null
        val highlights = buildMap<String, PartSearchHighlight> {
            for (part in parts) {
                if (part.total == 0) continue
                // With part totals 2 and 3 and position 3, the first part gets occurrence 3
                // (inactive) and the second gets occurrence 1 (active).
                val occurrence = position - seen
                seen += part.total
                if (occurrence !in 0 until part.total) {
                    // Parts without the active match get an inactive highlight.
                    put(part.partId, PartSearchHighlight(query, activeBlock = null, activeOccurrence = -1, scrollToken = 0))
                    continue
                }
                activePartId = part.partId
                // The token changes on every step, even when wrapping lands on the same match.
                put(part.partId, part.highlightFor(query, occurrence, scrollToken = navigationCount))
            }
        }
        // Position counts from the last index: with total 5, index 4 shows as 1 and index 0 as 5.
        return ConversationSearchUiState(
            query = query,
            position = total - position,
            total = total,
            activePartId = activePartId,
            navigationCount = navigationCount,
            highlights = highlights,
        )
    }

    companion object {
        // Index that resolves to the last match.
        const val LAST_MATCH = Int.MAX_VALUE
    }
}

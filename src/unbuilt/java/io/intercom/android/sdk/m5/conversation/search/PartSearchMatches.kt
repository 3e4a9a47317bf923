package io.intercom.android.sdk.m5.conversation.search

import io.intercom.android.sdk.blocks.lib.models.Block

/**
 * Search match counts for the blocks of one part, in order.
 */
data class PartSearchMatches(
    val partId: String,
    val blockCounts: List<Pair<Block, Int>>,
) {
    val total: Int = blockCounts.sumOf { it.second }

    /** Resolves an in-part occurrence index to the block it lives in. */
    fun highlightFor(query: String, occurrence: Int, scrollToken: Int): PartSearchHighlight {
        var remaining = occurrence
        for ((block, count) in blockCounts) {
            // Zero-count blocks are passed over. With counts 2 and 3, occurrence 3 lands in the
            // second block as occurrence 1.
            if (remaining < count) {
                return PartSearchHighlight(query, activeBlock = block, activeOccurrence = remaining, scrollToken = scrollToken)
            }
            remaining -= count
        }
        // An occurrence beyond this part's matches has no active block.
        return PartSearchHighlight(query, activeBlock = null, activeOccurrence = -1, scrollToken = scrollToken)
    }
}

package io.intercom.android.sdk.m5.conversation.search

import io.intercom.android.sdk.blocks.lib.models.Block

/**
 * Everything a searchable part needs to paint its highlights. `activeBlock == null` means no
 * occurrence in this part is current.
 *
 * @property scrollToken the search state's navigation count for the active part, 0 otherwise.
 */
data class PartSearchHighlight(
    val query: String,
    val activeBlock: Block?,
    val activeOccurrence: Int,
    val scrollToken: Int,
)

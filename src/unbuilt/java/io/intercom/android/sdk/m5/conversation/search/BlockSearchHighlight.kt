package io.intercom.android.sdk.m5.conversation.search

import io.intercom.android.sdk.ui.theme.IntercomSearchColors

/**
 * What a block renderer needs to highlight this block's text matches for the current [query]:
 * the highlight [colors], the index of the [activeOccurrence], and the session's [scrollToken].
 */
internal data class BlockSearchHighlight(
    val query: String,
    val colors: IntercomSearchColors,
    val activeOccurrence: Int,
    val scrollToken: Int,
)

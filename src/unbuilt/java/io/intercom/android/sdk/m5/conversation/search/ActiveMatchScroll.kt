package io.intercom.android.sdk.m5.conversation.search

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextLayoutResult

/**
 * Holds the [requester] that brings a text block into view and the block's latest
 * [TextLayoutResult], so the active search match can be scrolled to. Attach [modifier] to the
 * block that should be brought into view.
 */
internal class ActiveMatchScroll {
    val requester = BringIntoViewRequester()
    /**
     * Snapshot state, so composables reading the layout recompose when a new one is stored.
     */
    var layout: TextLayoutResult? by mutableStateOf(null)

    /**
     * Each read builds a new Modifier, but all of them share the one requester.
     */
    val modifier: Modifier
        get() = Modifier.bringIntoViewRequester(requester)
}

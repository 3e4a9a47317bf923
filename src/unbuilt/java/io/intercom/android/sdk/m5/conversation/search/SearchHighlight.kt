package io.intercom.android.sdk.m5.conversation.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp

import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.ui.theme.IntercomSearchColors
import io.intercom.android.sdk.ui.theme.IntercomTheme

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Provides the conversation-search highlight of a part to the blocks rendered under
 * it. Only the active match's block carries the active occurrence.
 */
internal val LocalPartSearchHighlight = compositionLocalOf<PartSearchHighlight?> { null }

private val ActiveMatchScrollMargin = 96.dp

@Composable
internal fun Block.searchHighlight(): BlockSearchHighlight? =
    LocalPartSearchHighlight.current?.highlightFor(
        block = this,
        colors = IntercomTheme.colors.search,
    )

internal fun PartSearchHighlight.highlightFor(
    block: Block,
    colors: IntercomSearchColors,
): BlockSearchHighlight? {
    // Non-searchable blocks get no highlight at all, not even an inactive one.
    if (block.type !in searchableBlockTypes) return null
    val isActive = activeBlock == block
    return BlockSearchHighlight(
        query = query,
        colors = colors,
        // -1 marks a block with no active occurrence
        activeOccurrence = if (isActive) activeOccurrence else -1,
        scrollToken = scrollToken,
    )
}

/**
 * Background spans for query matches in [text]. The active occurrence (numbered by
 * [firstOccurrence] + position) gets a stronger tint, matching search UI where the
 * current hit stands out from the other hits.
 */
internal fun searchHighlightRanges(
    text: String,
    highlight: BlockSearchHighlight?,
    firstOccurrence: Int = 0,
): List<AnnotatedString.Range<SpanStyle>> {
    if (highlight == null) return emptyList()
    // Span ends are exclusive, so end is range.last + 1; a match at 4..6 becomes start 4, end 7.
    return ConversationSearchMatcher.findOccurrences(text, highlight.query).mapIndexed { index, range ->
        AnnotatedString.Range(
            SpanStyle(
                color = highlight.colors.highlightText,
                background = when (firstOccurrence + index) {
                    // An activeOccurrence of -1 never matches while firstOccurrence is not
                    // negative, so every span gets the plain tint.
                    highlight.activeOccurrence -> highlight.colors.highlightActive
                    else -> highlight.colors.highlight
                },
            ),
            start = range.first,
            end = range.last + 1,
        )
    }
}

/**
 * Paints [searchHighlightRanges] onto this text.
 */
internal fun AnnotatedString.withSearchHighlights(highlight: BlockSearchHighlight?): AnnotatedString {
    val ranges = searchHighlightRanges(text, highlight)
    // With no matches, the original text is returned as it is, without being rebuilt.
    if (ranges.isEmpty()) return this
    return buildAnnotatedString {
        append(this@withSearchHighlights)
        ranges.forEach { addStyle(it.item, it.start, it.end) }
    }
}

/**
 * The active match's range in this [AnnotatedString], if any.
 *
 * Matches are painted as span backgrounds, so the active one is the span whose
 * background is the active-occurrence tint.
 */
internal fun AnnotatedString.activeSearchRange(highlight: BlockSearchHighlight?): TextRange? {
    highlight ?: return null
    val activeBackground = highlight.colors.highlightActive
    // The active span is found by colour alone, so if the active and normal tints are equal, the
    // first match span is returned.
    val span = spanStyles.firstOrNull { it.item.background == activeBackground } ?: return null
    return TextRange(span.start, span.end)
}

/**
 * Brings the active search match into view once per query, scroll token and
 * match start. The effect also restarts when [text] changes, and waits for a
 * layout of that text before scrolling.
 */
@Composable
internal fun rememberActiveMatchScroll(
    text: AnnotatedString,
    highlight: BlockSearchHighlight?,
): ActiveMatchScroll {
    val scroll = remember { ActiveMatchScroll() }
    val activeRange = text.activeSearchRange(highlight)
    // The match start is part of the key, so stepping to another match in the same text scrolls
    // again.
    val scrollKey = highlight?.let { Triple(it.query, it.scrollToken, activeRange?.start) }
    // Saveable so the last scrolled target survives recreation.
    val lastScrolledKey = rememberSaveable { mutableStateOf<Triple<String, Int?, Int?>?>(null) }
    val marginPx = with(LocalDensity.current) { ActiveMatchScrollMargin.toPx() }
    LaunchedEffect(activeRange, scrollKey, text.text) {
        val range = activeRange
        if (range == null) {
            // Clearing the key lets the same query and match scroll again once a match reappears.
            lastScrolledKey.value = null
            return@LaunchedEffect
        }
        // Skips a repeat scroll to the same target, e.g. after recreation, when the saved key
        // still matches.
        if (scrollKey == lastScrolledKey.value) return@LaunchedEffect
        // Wait for a layout of the current text.
        val layout = snapshotFlow { scroll.layout }.filterNotNull().first { it.layoutInput.text.text == text.text }
        lastScrolledKey.value = scrollKey
        val match = layout
            .getPathForRange(range.start, range.end)
            .getBounds()
        // Pad the target above and below so the match lands clear of the viewport edges.
        scroll.requester.bringIntoView(match.copy(top = match.top - marginPx, bottom = match.bottom + marginPx))
    }
    return scroll
}

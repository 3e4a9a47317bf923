package io.intercom.android.sdk.m5.conversation.search

import androidx.core.text.HtmlCompat
import io.intercom.android.sdk.blocks.lib.BlockType
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.m5.finTableBlocksEnabled
import io.intercom.android.sdk.m5.conversation.states.ContentRow
import io.intercom.android.sdk.models.Part
import io.intercom.android.sdk.survey.block.extractInlineSources
import io.intercom.android.sdk.survey.block.preserveCodeIndentation
import io.intercom.android.sdk.survey.block.renderableListItems
import io.intercom.android.sdk.survey.block.rewriteInlineCodeToMonospace
import io.intercom.android.sdk.survey.block.toTableModel

/**
 * Types that searchableTexts can return text for. TABLE still yields nothing while
 * finTableBlocksEnabled is off.
 */
internal val SearchableBlockTypes: Set<BlockType> = setOf(
    BlockType.PARAGRAPH,
    BlockType.HEADING,
    BlockType.SUBHEADING,
    BlockType.ORDEREDLIST,
    BlockType.UNORDEREDLIST,
    BlockType.CODE,
    BlockType.TABLE,
    BlockType.MESSENGERCARD,
)

/**
 * The plain texts a block renders, in the form the matcher searches. Block types that render no
 * searchable text yield an empty list.
 */
internal fun Block.searchableTexts(): List<String> = when (type) {
    BlockType.PARAGRAPH, BlockType.HEADING, BlockType.SUBHEADING -> listOf(text.toRenderedText())
    // Cards with a fallback URL don't render their text.
    BlockType.MESSENGERCARD -> if (fallbackUrl.isEmpty()) listOf(text.toRenderedText()) else emptyList()
    BlockType.ORDEREDLIST, BlockType.UNORDEREDLIST -> renderableListItems(items).map { it.toRenderedText() }
    // Searches highlightedHtml when it is not blank, else the raw text, with indentation preserved
    // so positions follow the rendered code.
    BlockType.CODE -> listOf(
        HtmlCompat.fromHtml(
            highlightedHtml.ifBlank { text }.preserveCodeIndentation(),
            HtmlCompat.FROM_HTML_MODE_LEGACY,
        ).toString(),
    )
    // Header cells first, then each row's cells, one string per cell. A match never spans two
    // cells.
    BlockType.TABLE -> if (finTableBlocksEnabled) {
        val model = toTableModel()
        (listOf(model.header) + model.rows).flatten().map { it.text }
    } else {
        emptyList()
    }
    else -> emptyList()
}

/**
 * Sums over every text separately, so a match cannot span two list items or cells.
 */
internal fun Block.countOccurrences(query: String): Int =
    searchableTexts().sumOf { ConversationSearchMatcher.findOccurrences(it, query).size }

private fun String.toRenderedText(): String =
    HtmlCompat.fromHtml(
        extractInlineSources(this).second.rewriteInlineCodeToMonospace(),
        HtmlCompat.FROM_HTML_MODE_LEGACY,
    ).toString()

/**
 * Per-part occurrence counts, one entry per block, in row order. Rows without a searchable part
 * are skipped.
 */
internal fun List<ContentRow>.searchMatches(
    query: String,
): List<PartSearchMatches> = mapNotNull { row ->
    val part = row.searchablePart() ?: return@mapNotNull null
    // Keeps zero-count blocks too, so each entry's index equals the block's index in part.blocks.
    PartSearchMatches(
        part.id,
        part.blocks.map { block -> block to block.countOccurrences(query) },
    )
}

/**
 * The part whose text a row renders: bubbles, Fin answers, post cards and note cards. Other rows
 * have none.
 */
internal fun ContentRow.searchablePart(): Part? = when (this) {
    is ContentRow.BubbleMessageRow -> partWrapper.part
    is ContentRow.FinAnswerRow -> part
    is ContentRow.PostCardRow -> part
    is ContentRow.NoteCardRow -> part
    else -> null
}

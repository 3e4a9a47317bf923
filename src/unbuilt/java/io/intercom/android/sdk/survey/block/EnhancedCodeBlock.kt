/*
 * Renders a Block as a bordered code panel: a header row with a label and copy and expand or close
 * buttons, above a body with line numbers and the code text. EnhancedCodeBlock uses the block's
 * highlightedHtml, recoloured by toSyntaxHighlightedHtml, when it is not blank, and otherwise uses
 * block.text. It parses that string with HtmlCompat into one Spanned value. From that value come
 * the displayed AnnotatedString with search highlights, the copied text and the line count for the
 * gutter. CodeBlockMode sets the height cap, the corner radius and which header button appears.
 * ExpandedCodeBlockDialog puts the Expanded mode inside a full-width Dialog whose close button and
 * dismissal both call onDismiss.
 */
package io.intercom.android.sdk.survey.block

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.text.HtmlCompat
import com.intercom.twig.Twig
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.logger.LumberMill
import io.intercom.android.sdk.m5.conversation.search.BlockSearchHighlight
import io.intercom.android.sdk.m5.conversation.search.rememberActiveMatchScroll
import io.intercom.android.sdk.m5.conversation.search.searchHighlight
import io.intercom.android.sdk.m5.conversation.search.withSearchHighlights
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.ui.theme.IntercomTheme
import io.intercom.android.sdk.ui.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Logger obtained from LumberMill; internal visibility keeps it inside this module.
 */
internal val TWIG: Twig = LumberMill.getLogger()

/**
 * Height cap for inline blocks only; taller content scrolls vertically inside the body, while
 * expanded mode fills whatever space it is given.
 */
private val CODE_BLOCK_MAX_HEIGHT = 416.dp
private val CODE_BLOCK_CORNER_RADIUS = 8.dp
private val CODE_BLOCK_EXPANDED_CORNER_RADIUS = 12.dp
/**
 * How long the check icon replaces the copy icon after a copy, before the header's LaunchedEffect
 * clears the flag.
 */
private const val COPY_CONFIRMATION_DURATION_MS = 1500L
private val HEADER_ICON_SIZE = 20.dp
private val HEADER_ICON_BUTTON_SIZE = 40.dp
private val GUTTER_TO_CODE_SPACING = 20.dp
private val EXPANDED_DIALOG_MARGIN = 16.dp

/**
 * Mode defaults to Inline() with no expand callback; a non-null shape replaces the rounded shape
 * derived from the mode's corner radius.
 */
@Composable
fun EnhancedCodeBlock(
    block: Block,
    modifier: Modifier = Modifier,
    mode: CodeBlockMode = CodeBlockMode.Inline(),
    shape: Shape? = null,
) {
    val containerColor = IntercomTheme.colors.container.codeBlock
    val borderColor = IntercomTheme.colors.border.neutral
    val textColor = IntercomTheme.colors.text.default
    val gutterTextColor = IntercomTheme.colors.text.muted
    val iconTint = IntercomTheme.colors.icon.muted
    val syntaxColors = IntercomTheme.colors.syntax
    val textStyle = IntercomTheme.typography.type04.copy(fontFamily = FontFamily.Monospace)
    val isExpanded = mode is CodeBlockMode.Expanded
    val cornerRadius = when {
        isExpanded -> CODE_BLOCK_EXPANDED_CORNER_RADIUS
        else -> CODE_BLOCK_CORNER_RADIUS
    }
    val codeBlockShape = shape ?: RoundedCornerShape(cornerRadius)
    // A blank highlightedHtml counts as absent, so the block falls back to its plain text rather
    // than rendering an empty body.
    val highlightedHtml = block.highlightedHtml.takeUnless { it.isBlank() }
    val html = highlightedHtml?.toSyntaxHighlightedHtml(syntaxColors, textColor) ?: block.text
    // The string passes through preserveCodeIndentation before HtmlCompat parses it in legacy
    // mode; the Spanned result is the single source for the shown, copied and counted text.
    val blockContent = HtmlCompat.fromHtml(html.preserveCodeIndentation(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    val searchHighlight = block.searchHighlight()
    val annotatedContent = blockContent.toAnnotatedString(LocalContext.current)
    // Keyed on the content and the highlight state, so highlight spans are reapplied only when
    // either of them changes.
    val blockContentWithHighlights = remember(annotatedContent, searchHighlight) {
        annotatedContent.withSearchHighlights(searchHighlight)
    }
    // Non-breaking spaces become ordinary spaces so pasted code uses normal spaces, and trimEnd
    // drops trailing newlines so the gutter gets no empty last line; for example, "a\nb\n" becomes
    // "a\nb", which gives 2 lines rather than 3.
    val copyText = blockContent.toString().replace('\u00A0', ' ').trimEnd()
    // lines() never returns an empty list, so even empty text gives a count of 1 and the gutter
    // shows at least "1".
    val lineCount = remember(copyText) { copyText.lines().size }

    // clip comes before background so the fill follows the rounded shape, and the border is drawn
    // on the same shape; only inline mode adds the height cap.
    Column(
        modifier = modifier
            .then(if (isExpanded) Modifier else Modifier.heightIn(max = CODE_BLOCK_MAX_HEIGHT))
            .fillMaxWidth()
            .clip(codeBlockShape)
            .background(containerColor)
            .border(1.dp, borderColor, codeBlockShape),
    ) {
        CodeBlockHeader(
            copyText = copyText,
            iconTint = iconTint,
            textColor = gutterTextColor,
            mode = mode,
        )

        CodeBlockBody(
            isExpanded = isExpanded,
            lineCount = lineCount,
            blockContent = blockContentWithHighlights,
            textColor = textColor,
            gutterTextColor = gutterTextColor,
            textStyle = textStyle,
            searchHighlight = searchHighlight,
        )
    }
}

/**
 * Draws the scrollable area under the header; as a ColumnScope extension it can size itself with
 * weight inside the parent Column.
 */
@Composable
private fun ColumnScope.CodeBlockBody(
    isExpanded: Boolean,
    lineCount: Int,
    blockContent: AnnotatedString,
    textColor: androidx.compose.ui.graphics.Color,
    gutterTextColor: androidx.compose.ui.graphics.Color,
    textStyle: TextStyle,
    searchHighlight: BlockSearchHighlight?,
) {
    // The returned object supplies a modifier for the code Text and receives that Text's layout
    // through setLayout, both wired up below.
    val activeMatchScroll = rememberActiveMatchScroll(blockContent, searchHighlight)
    // When expanded, weight(1f) takes all height left under the header. When inline, fill = false
    // lets the body shrink to its content but stop at the space left under the 416dp cap, and
    // verticalScroll takes over beyond that.
    val scrollableBodyModifier = Modifier
        .fillMaxWidth()
        .then(
            if (isExpanded) {
                Modifier.weight(1f)
            } else {
                Modifier.weight(1f, fill = false)
            },
        )
        .verticalScroll(rememberScrollState())

    Box(modifier = scrollableBodyModifier) {
        // Code is always laid out left-to-right, even in RTL layouts.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The gutter and the code share one textStyle, so each number lines up with its code
            // line. Vertical scrolling on the Box moves both together, while only the code scrolls
            // horizontally.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                LineNumberGutter(
                    lineCount = lineCount,
                    textStyle = textStyle,
                    color = gutterTextColor,
                    modifier = Modifier.padding(start = 12.dp, end = GUTTER_TO_CODE_SPACING),
                )
                // softWrap = false keeps each source line on one visual line, which the gutter
                // numbering depends on; wide lines are reached by horizontal scrolling instead of
                // wrapping.
                Text(
                    modifier = Modifier
                        .horizontalScroll(rememberScrollState())
                        .padding(end = 16.dp)
                        .then(activeMatchScroll.modifier),
                    text = blockContent,
                    color = textColor,
                    overflow = TextOverflow.Visible,
                    softWrap = false,
                    style = textStyle,
                    onTextLayout = remember(activeMatchScroll) {
                        { layoutResult: TextLayoutResult -> activeMatchScroll.setLayout(layoutResult) }
                    },
                )
            }
        }
    }
}

/**
 * Renders the numbers 1..lineCount, one per line, in the code's monospace style.
 */
@Composable
private fun LineNumberGutter(
    lineCount: Int,
    textStyle: TextStyle,
    color: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
) {
    val lineNumberDigits = lineCount.toString().length
    val lineNumbers = remember(lineCount) {
        (1..lineCount).joinToString(separator = "\n") { lineNumber ->
            lineNumber.toString().padStart(lineNumberDigits)
        }
    }
    // A single summary description is announced instead of every number being read out one by one.
    Text(
        modifier = modifier.semantics(mergeDescendants = false) {
            contentDescription = "Line numbers 1 to $lineCount"
        },
        text = lineNumbers,
        color = color,
        style = textStyle,
    )
}

/**
 * The header row holds the lowercase label, a copy button whose icon briefly turns into a check,
 * and an expand or close button chosen by mode.
 */
@Composable
private fun CodeBlockHeader(
    copyText: String,
    iconTint: androidx.compose.ui.graphics.Color,
    textColor: androidx.compose.ui.graphics.Color,
    mode: CodeBlockMode,
) {
    val clipboard = LocalClipboard.current
    val haptics = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // This flag is shared between the copy action, which receives it, and the timer effect below,
    // and it selects the copy or check icon.
    val isCopied = remember { mutableStateOf(false) }

    // The effect restarts whenever the flag changes. Once the flag is true it waits
    // COPY_CONFIRMATION_DURATION_MS and then resets it, and the icon returns to the copy image.
    LaunchedEffect(isCopied.value) {
        if (isCopied.value) {
            delay(COPY_CONFIRMATION_DURATION_MS)
            isCopied.value = false
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Lowercasing with Locale.ROOT gives the same result on every device, independent of
        // locale-specific case rules.
        Text(
            modifier = Modifier.weight(1f),
            text = stringResource(io.intercom.android.sdk.R.string.intercom_code_block_label).lowercase(Locale.ROOT),
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = IntercomTheme.typography.type05,
        )
        // The copy runs in a coroutine from rememberCoroutineScope, which is cancelled if the
        // header leaves composition.
        IconButton(
            onClick = {
                scope.launch {
                    copyCodeToClipboard(
                        clipboard = clipboard,
                        copyText = copyText,
                        haptics = haptics,
                        isCopied = isCopied,
                    )
                }
            },
            modifier = Modifier
                .size(HEADER_ICON_BUTTON_SIZE)
                .semantics(mergeDescendants = false) {
                    contentDescription = "Copy code"
                    role = Role.Button
                },
        ) {
            // The icon has no contentDescription of its own because the enclosing button's
            // semantics already carry the label.
            Icon(
                painter = painterResource(if (isCopied.value) R.drawable.intercom_ic_check else R.drawable.intercom_ic_copy),
                contentDescription = null,
                modifier = Modifier.size(HEADER_ICON_SIZE),
                tint = iconTint,
            )
        }
        // Inline mode shows the expand button only when onExpand is non-null; Expanded mode always
        // shows a close button wired to onClose.
        when (mode) {
            is CodeBlockMode.Inline -> mode.onExpand?.let { onExpand ->
                IconButton(
                    onClick = onExpand,
                    modifier = Modifier
                        .size(HEADER_ICON_BUTTON_SIZE)
                        .semantics(mergeDescendants = false) {
                            contentDescription = "Expand code"
                            role = Role.Button
                        },
                ) {
                    Icon(
                        painter = painterResource(R.drawable.intercom_ic_expand),
                        contentDescription = null,
                        modifier = Modifier.size(HEADER_ICON_SIZE),
                        tint = iconTint,
                    )
                }
            }
            is CodeBlockMode.Expanded -> IconButton(
                onClick = mode.onClose,
                modifier = Modifier
                    .size(HEADER_ICON_BUTTON_SIZE)
                    .semantics(mergeDescendants = false) {
                        contentDescription = "Close expanded code"
                        role = Role.Button
                    },
            ) {
                Icon(
                    painter = painterResource(R.drawable.intercom_ic_close),
                    contentDescription = null,
                    modifier = Modifier.size(HEADER_ICON_SIZE),
                    tint = iconTint,
                )
            }
        }
    }
}

/**
 * usePlatformDefaultWidth = false lets the block span the whole window. Safe-drawing insets and
 * then a 16dp margin keep it clear of system bars and cutouts, and both outside dismissal and the
 * close button call onDismiss.
 */
@Composable
fun ExpandedCodeBlockDialog(
    block: Block,
    onDismiss: () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        EnhancedCodeBlock(
            block = block,
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(EXPANDED_DIALOG_MARGIN)
                .fillMaxSize(),
            mode = CodeBlockMode.Expanded(onClose = onDismiss),
        )
    }
}

@IntercomPreviews
@Composable
fun EnhancedCodeBlockPreview() {
    IntercomTheme {
    }
}

@IntercomPreviews
@Composable
fun EnhancedCodeBlockHighlightedPreview() {
    IntercomTheme {
    }
}

@IntercomPreviews
@Composable
fun EnhancedCodeBlockLongPreview() {
    IntercomTheme {
    }
}

@IntercomPreviews
@Composable
fun EnhancedCodeBlockNewlineDelimitedPreview() {
    IntercomTheme {
    }
}

@IntercomPreviews
@Composable
fun EnhancedCodeBlockWidePreview() {
    IntercomTheme {
    }
}

@IntercomPreviews
@Composable
fun EnhancedCodeBlockRtlPreview() {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
    }
}

@IntercomPreviews
@Composable
fun ExpandedCodeBlockPreview() {
    IntercomTheme {
    }
}

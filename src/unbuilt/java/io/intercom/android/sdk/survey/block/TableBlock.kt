/*
 * Renders a table block as a Compose card: a caption header with an expand or close action, then a
 * grid of cells that scrolls both ways, or a shimmering placeholder while a streamed table has no
 * data rows yet. TableBlock turns the block into a table model once per block and picks inline or
 * expanded sizing. It then hands the body to TableBody, which measures the available width and
 * wraps TableGrid in scrolling. TableGrid emits every cell, the dividers and a background box, and
 * leaves their placement to a custom measure policy. Search matches are numbered across the whole
 * table by giving each cell the index of its first match. ExpandedTableBlockDialog shows the same
 * composable filling a dialog, and the remaining functions build sample blocks for the previews.
 */
package io.intercom.android.sdk.survey.block

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import io.intercom.android.sdk.R
import io.intercom.android.sdk.blocks.lib.BlockType
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.blocks.lib.models.TableCell
import io.intercom.android.sdk.blocks.lib.models.TableRow
import io.intercom.android.sdk.m5.conversation.search.BlockSearchHighlight
import io.intercom.android.sdk.m5.conversation.search.rememberActiveMatchScroll
import io.intercom.android.sdk.m5.conversation.search.searchHighlight
import io.intercom.android.sdk.m5.conversation.search.searchHighlightRanges
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.ui.theme.IntercomTheme

/**
 * Shared by the content fade-in and the expand button's fade, so both finish together.
 */
private const val TABLE_REVEAL_DURATION_MS = 500
/**
 * One shimmer sweep takes this long before the progress jumps back to 0 and repeats.
 */
private const val TABLE_SHIMMER_DURATION_MS = 1_200
/**
 * Caps only inline tables; expanded mode has no height limit and fills its dialog instead.
 */
private val TABLE_MAX_HEIGHT = 370.dp
private val TABLE_CORNER_RADIUS = 8.dp
private val TABLE_EXPANDED_CORNER_RADIUS = 12.dp
private val TABLE_MAX_COLUMN_WIDTH = 220.dp
private val TABLE_COLUMN_SPACING = 16.dp
private val TABLE_CELL_VERTICAL_PADDING = 8.dp
private val TABLE_HORIZONTAL_PADDING = 16.dp
private val TABLE_BOTTOM_PADDING = 8.dp
private val TABLE_DIVIDER_HEIGHT = 1.dp
private val HEADER_ICON_SIZE = 20.dp
private val HEADER_ICON_BUTTON_SIZE = 40.dp
private val TABLE_HEADER_TOP_PADDING = 16.dp
private val EXPANDED_DIALOG_MARGIN = 16.dp
private val TABLE_GENERATING_PLACEHOLDER_BOTTOM_PADDING = 16.dp

@Composable
fun TableBlock(
    block: Block,
    modifier: Modifier = Modifier,
    mode: TableBlockMode = TableBlockMode.Inline(),
    shape: Shape? = null,
    isStreaming: Boolean = false,
) {
    // Keyed on block, so the model is rebuilt only when a block that is not equal to the previous
    // one arrives.
    val table = remember(block) { block.toTableModel() }

    // With no columns nothing is drawn at all, not even the caption header.
    if (table.columnCount == 0) return

    // A streaming table with a header but no data rows shows the placeholder and hides the expand
    // button until the first row lands.
    val isWaitingForFirstRow = isStreaming && table.rows.isEmpty()
    val isExpanded = mode is TableBlockMode.Expanded
    val cornerRadius = if (isExpanded) TABLE_EXPANDED_CORNER_RADIUS else TABLE_CORNER_RADIUS
    // A caller-supplied shape wins over the mode's default corner radius and is used for both the
    // clip and the border.
    val effectiveShape = shape ?: RoundedCornerShape(cornerRadius)
    Column(
        modifier = modifier
            .let { if (isExpanded) it else it.heightIn(max = TABLE_MAX_HEIGHT) }
            .fillMaxWidth()
            .clip(effectiveShape)
            .background(IntercomTheme.colors.container.codeBlock)
            .border(1.dp, IntercomTheme.colors.border.neutral, effectiveShape),
    ) {
        // A blank caption falls back to the localized default title, so the header always shows
        // text.
        val caption = block.caption.ifBlank {
            stringResource(R.string.intercom_data_table)
        }

        TableHeader(
            caption = caption,
            mode = mode,
            showExpandButton = !isWaitingForFirstRow,
            isStreaming = isStreaming,
        )

        // In expanded mode the body takes all height left under the header. Inline, fill = false
        // lets a short table shrink to its content, while a long one is still limited to what
        // remains under the 370dp cap.
        val bodyModifier = if (isExpanded) {
            Modifier.weight(1f)
        } else {
            Modifier.weight(1f, fill = false)
        }

        if (isWaitingForFirstRow) {
            GeneratingTablePlaceholder(modifier = bodyModifier)
        } else {
            // Remembered without keys, so the start alpha is fixed when this branch first
            // composes. A table already complete on arrival starts at 1, while one whose first row
            // appears mid-stream enters this branch fresh and starts at 0.
            val contentAlpha = remember {
                Animatable(if (isStreaming) 0f else 1f)
            }
            // Runs once per entry into this branch; the fade to full opacity over 500 ms happens
            // only when the table was streaming at that moment.
            LaunchedEffect(Unit) {
                if (isStreaming) {
                    contentAlpha.animateTo(
                        targetValue = 1f,
                        animationSpec = tween(TABLE_REVEAL_DURATION_MS, easing = LinearEasing),
                    )
                }
            }
            val highlight = searchHighlight(block)
            TableBody(
                table = table,
                isExpanded = isExpanded,
                highlight = highlight,
                modifier = bodyModifier.graphicsLayer { alpha = contentAlpha.value },
            )
        }
    }
}

@Composable
private fun TableHeader(
    caption: String,
    mode: TableBlockMode,
    showExpandButton: Boolean,
    isStreaming: Boolean,
) {
    val isExpanded = mode is TableBlockMode.Expanded
    val titleStyle = IntercomTheme.typography.type04Point5.copy(fontWeight = FontWeight.SemiBold)
    // When expanded, the action box is one caption line tall so the close icon sits centred on the
    // first line even if the caption wraps. Inline, it is simply the 40dp button size.
    val actionLayoutHeight = if (isExpanded) {
        val density = LocalDensity.current
        with(density) { titleStyle.lineHeight.toDp() }
    } else {
        HEADER_ICON_BUTTON_SIZE
    }

    // For example, a 24dp line height gives 16 + 12 + 20 = 48dp. The 40dp button centred in the
    // 24dp box reaches 8dp below it, and the 8dp bottom padding leaves room for that.
    val headerHeight = TABLE_HEADER_TOP_PADDING + (actionLayoutHeight / 2f) + (HEADER_ICON_BUTTON_SIZE / 2f)

    val headerModifier = Modifier
        .fillMaxWidth()
        .then(if (isExpanded) Modifier.heightIn(min = headerHeight) else Modifier)
        .padding(
            start = 16.dp,
            top = TABLE_HEADER_TOP_PADDING,
            end = 12.dp,
            bottom = 8.dp,
        )

    Row(
        modifier = headerModifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = if (isExpanded) Alignment.Top else Alignment.CenterVertically,
    ) {
        val tint = IntercomTheme.colors.icon.muted

        // Weight 1f gives the caption all width the action does not need. Inline captions are cut
        // to one ellipsized line; expanded ones wrap in full.
        Text(
            text = caption,
            modifier = Modifier.weight(1f),
            color = IntercomTheme.colors.text.default,
            overflow = if (isExpanded) TextOverflow.Clip else TextOverflow.Ellipsis,
            maxLines = if (isExpanded) Int.MAX_VALUE else 1,
            style = titleStyle,
        )

        when (mode) {
            is TableBlockMode.Inline -> {
                // Without an expand callback the inline header shows no action at all.
                if (mode.onExpand != null) {
                    // Starts hidden while streaming so the button fades in once rows exist.
                    // Otherwise it starts at the final value, so a finished table shows the button
                    // without animating.
                    val transitionState = remember {
                        MutableTransitionState(
                            if (isStreaming) false else showExpandButton,
                        )
                    }
                    // Reassigned on every composition, so a later change of showExpandButton
                    // animates from the remembered state.
                    transitionState.targetState = showExpandButton

                    AnimatedVisibility(
                        visibleState = transitionState,
                        enter = fadeIn(tween(TABLE_REVEAL_DURATION_MS, easing = LinearEasing)),
                        exit = fadeOut(tween(TABLE_REVEAL_DURATION_MS, easing = LinearEasing)),
                    ) {
                        TableHeaderAction(
                            iconRes = io.intercom.android.sdk.ui.R.drawable.intercom_ic_expand,
                            description = "Expand table",
                            tint = tint,
                            onClick = mode.onExpand,
                            height = actionLayoutHeight,
                        )
                    }
                }
            }

            is TableBlockMode.Expanded -> {
                // The expanded header always shows a close button, wired to the mode's onClose.
                TableHeaderAction(
                    iconRes = io.intercom.android.sdk.ui.R.drawable.intercom_ic_close,
                    description = "Close expanded table",
                    tint = tint,
                    onClick = mode.onClose,
                    height = actionLayoutHeight,
                )
            }
        }
    }
}

@Composable
private fun TableHeaderAction(
    iconRes: Int,
    description: String,
    tint: Color,
    onClick: () -> Unit,
    height: Dp,
) {
    // The box takes the action height passed in, while requiredSize keeps the button at 40dp even
    // when the box is shorter. The button stays centred and overflows evenly above and below.
    Box(
        modifier = Modifier.height(height),
        contentAlignment = Alignment.Center,
    ) {
        // Description and button role are set on the button itself; the icon's null description
        // keeps screen readers from announcing it twice.
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .requiredSize(HEADER_ICON_BUTTON_SIZE)
                .semantics {
                    contentDescription = description
                    role = Role.Button
                },
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(HEADER_ICON_SIZE),
                tint = tint,
            )
        }
    }
}

@Composable
private fun TableBody(
    table: TableModel,
    isExpanded: Boolean,
    highlight: BlockSearchHighlight?,
    modifier: Modifier = Modifier,
) {
    // The same vertical scroll state is also handed to the grid's measure policy, not only to the
    // scroll modifier.
    val verticalScrollState = rememberScrollState()

    // BoxWithConstraints exposes the width the body may use. Vertical scrolling removes only the
    // height bound, so maxWidth stays the visible width.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(verticalScrollState),
    ) {
        val density = LocalDensity.current
        // Converted to whole pixels because the measure policy works in pixels; the grid may still
        // grow wider than this, since it scrolls horizontally.
        val availableWidthPx = with(density) { maxWidth.roundToPx() }

        TableGrid(
            table = table,
            maxWidthPx = availableWidthPx,
            scrollState = verticalScrollState,
            highlight = highlight,
            modifier = Modifier.horizontalScroll(rememberScrollState()),
        )
    }
}

@Composable
private fun GeneratingTablePlaceholder(modifier: Modifier = Modifier) {
    // Progress runs linearly from 0 to 1 every 1200 ms and restarts, driving the gradient position
    // below.
    val transition = rememberInfiniteTransition("TableGeneratingShimmer")
    val shimmerProgress = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = TABLE_SHIMMER_DURATION_MS,
                easing = LinearEasing,
            ),
        ),
        label = "TableGeneratingShimmerProgress",
    )
    // Text is drawn muted and the moving gradient brightens it to the default text colour as it
    // passes.
    val baseColor = IntercomTheme.colors.text.muted
    val shimmerColor = IntercomTheme.colors.text.default

    Text(
        text = stringResource(R.string.intercom_generating_table),
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = TABLE_HORIZONTAL_PADDING,
                top = TABLE_CELL_VERTICAL_PADDING,
                end = TABLE_HORIZONTAL_PADDING,
                bottom = TABLE_GENERATING_PLACEHOLDER_BOTTOM_PADDING,
            )
            // Forces an offscreen layer so the SrcAtop gradient only tints the drawn text.
            .graphicsLayer(alpha = 0.99f)
            .drawWithContent {
                // The text is drawn first so the SrcAtop rectangle has text pixels to tint.
                drawContent()

                val width = size.width
                // The gradient start moves from -width to +width. With width 300px, progress 0
                // gives travel -300, 0.5 gives 0 and 1 gives 300. The bright centre at travel +
                // 150 therefore sweeps from off the left edge to off the right edge.
                val travel = (width - 0f) * (shimmerProgress.value * 2f - 1f)

                // The gradient spans exactly one text width from travel, so only one bright band
                // is visible at a time.
                drawRect(
                    brush = Brush.linearGradient(
                        colors = listOf(baseColor, shimmerColor, baseColor),
                        start = Offset(travel, 0f),
                        end = Offset(travel + width, 0f),
                    ),
                    blendMode = BlendMode.SrcAtop,
                )
            },
        style = IntercomTheme.typography.type04Point5,
        color = baseColor,
    )
}

@Composable
private fun TableGrid(
    table: TableModel,
    maxWidthPx: Int,
    scrollState: ScrollState,
    highlight: BlockSearchHighlight?,
    modifier: Modifier = Modifier,
) {
    // The header is prepended as row 0, which is the row the grid colours as a header.
    val rows = remember(table) { listOf(table.header) + table.rows }

    // Index of the first search match of each cell, counting matches
    // across cells row by row, left to right.
    val cellOffsets = remember(rows, highlight?.query) {
        // Running total of matches before each cell. For example, header cells with 0, 2 and 1
        // matches get offsets 0, 0 and 2.
        var running = 0
        rows.flatten().map { cell ->
            val offset = running
            // With no highlight every cell counts zero matches, so all offsets stay 0.
            running += highlight?.let { searchHighlightRanges(cell.text, it).size } ?: 0
            offset
        }
    }

    val columnCount = table.columnCount
    // One divider between each pair of adjacent rows: a header plus three data rows gives 3
    // dividers.
    val dividerCount = (rows.size - 1).coerceAtLeast(0)
    val contentTextStyle = IntercomTheme.typography.type04Point5
    val headerTextColor = IntercomTheme.colors.text.muted
    val bodyTextColor = IntercomTheme.colors.text.default
    val dividerColor = IntercomTheme.colors.border.neutral
    val rowBackgroundColor = IntercomTheme.colors.container.codeBlock

    val density = LocalDensity.current
    // All spacing is converted from dp to pixels once here, so the measure policy does only
    // integer pixel arithmetic.
    val maxColumnWidthPx = density.run { TABLE_MAX_COLUMN_WIDTH.roundToPx() }
    val columnSpacingPx = density.run { TABLE_COLUMN_SPACING.roundToPx() }
    val horizontalPaddingPx = density.run { TABLE_HORIZONTAL_PADDING.roundToPx() }
    val cellVerticalPaddingPx = density.run { TABLE_CELL_VERTICAL_PADDING.roundToPx() }
    val bottomPaddingPx = density.run { TABLE_BOTTOM_PADDING.roundToPx() }
    val dividerHeightPx = density.run { TABLE_DIVIDER_HEIGHT.roundToPx() }
    // The policy is rebuilt only when one of its inputs changes; the keys list every constructor
    // argument, so any new argument must be added here too.
    val measurePolicy = remember(
        maxWidthPx,
        rows,
        columnCount,
        dividerCount,
        maxColumnWidthPx,
        cellVerticalPaddingPx,
        columnSpacingPx,
        horizontalPaddingPx,
        bottomPaddingPx,
        dividerHeightPx,
        scrollState,
    ) {
        TableGridMeasurePolicy(
            rows = rows,
            columnCount = columnCount,
            dividerCount = dividerCount,
            maxColumnWidthPx = maxColumnWidthPx,
            columnSpacingPx = columnSpacingPx,
            horizontalPaddingPx = horizontalPaddingPx,
            availableWidthPx = maxWidthPx,
            bottomPaddingPx = bottomPaddingPx,
            cellVerticalPaddingPx = cellVerticalPaddingPx,
            dividerHeightPx = dividerHeightPx,
            scrollState = scrollState,
        )
    }

    // Children are emitted in a fixed order: rows.size × columnCount cells row by row, then
    // dividerCount divider boxes, then one background box. The measure policy receives its
    // measurables in this order, so any change here must be mirrored there.
    Layout(
        modifier = modifier,
        content = {
            rows.forEachIndexed { rowIndex, row ->
                val contentColor = if (rowIndex == 0) headerTextColor else bodyTextColor
                // The offset index assumes every row holds exactly columnCount cells. For example,
                // with 4 columns, row 2 column 1 reads cellOffsets[9].
                row.forEachIndexed { columnIndex, cell ->
                    TableCellContent(
                        cell = cell,
                        contentTextStyle = contentTextStyle,
                        contentColor = contentColor,
                        highlight = highlight,
                        // Cells are numbered row by row.
                        numbering = cellOffsets[(rowIndex * columnCount) + columnIndex],
                    )
                }
            }

            repeat(dividerCount) {
                // Dividers and the background box have no size of their own; their bounds come
                // from the measure policy.
                Box(
                    modifier = Modifier
                        .background(dividerColor),
                )
            }

            Box(
                modifier = Modifier
                    .background(rowBackgroundColor),
            )
        },
        measurePolicy = measurePolicy,
    )
}

@Composable
private fun TableCellContent(
    cell: Cell,
    contentTextStyle: TextStyle,
    contentColor: Color,
    highlight: BlockSearchHighlight?,
    numbering: Int,
) {
    // Cell text styled with its search matches, numbered from the cell's first match index.
    val display = remember(cell, highlight, numbering) {
        // Matches are numbered starting at this cell's offset, so a match keeps the same
        // table-wide index however the cells are split.
        AnnotatedString(cell.text, searchHighlightRanges(cell.text, highlight, numbering))
    }

    // The returned holder supplies the Text modifier and receives each text layout through
    // onTextLayout below, which is how the active match is located within the cell.
    val highlighted = rememberActiveMatchScroll(display, highlight)

    Text(
        text = display,
        modifier = highlighted.modifier,
        color = contentColor,
        style = contentTextStyle,
        onTextLayout = { highlighted.layout = it },
    )
}

@Composable
fun ExpandedTableBlockDialog(
    block: Block,
    onDismiss: () -> Unit,
) {
    // Turning off the platform default width lets the dialog span the window. Insets padding keeps
    // the table clear of system bars and cutouts, and fillMaxSize gives the expanded body weight
    // real height to fill.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        TableBlock(
            block = block,
            mode = TableBlockMode.Expanded(onClose = onDismiss),
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(EXPANDED_DIALOG_MARGIN)
                .fillMaxSize(),
        )
    }
}

/**
 * Inline table with a caption and three data rows.
 */
@IntercomPreviews
@Composable
fun TableBlockPreview() {
    IntercomTheme {
        TableBlock(
            block = sampleTableBlock(),
        )
    }
}

/**
 * Ten data rows exceed the inline height cap and exercise vertical scrolling.
 */
@IntercomPreviews
@Composable
fun TallTableBlockPreview() {
    IntercomTheme {
        TableBlock(
            block = tallSampleTableBlock(),
        )
    }
}

/**
 * Expanded mode with the close button and no height cap.
 */
@IntercomPreviews
@Composable
fun ExpandedTableBlockPreview() {
    IntercomTheme {
        TableBlock(
            block = sampleTableBlock(),
            mode = TableBlockMode.Expanded(onClose = {}),
        )
    }
}

/**
 * Header-only block while streaming, which shows the generating placeholder instead of the grid.
 */
@IntercomPreviews
@Composable
fun GeneratingTableBlockPreview() {
    IntercomTheme {
        TableBlock(
            block = headerOnlyTableBlock(),
            isStreaming = true,
        )
    }
}

/**
 * Block built without withCaption, for a table shown with no caption of its own.
 */
@IntercomPreviews
@Composable
fun CaptionlessTableBlockPreview() {
    IntercomTheme {
        TableBlock(
            block = captionlessSampleTableBlock(),
        )
    }
}

/**
 * Each sample cell holds one paragraph block with the given text.
 */
@Suppress("SpreadOperator")
private fun sampleCell(text: String) = TableCell.Builder().withContent(
    listOf(
        Block.Builder()
            .withText(text)
            .withType(BlockType.PARAGRAPH.serializedName),
    ),
)

/**
 * Turns the vararg cell builders into a row builder.
 */
@Suppress("SpreadOperator")
private fun sampleRow(vararg cells: TableCell.Builder) = TableRow.Builder().withCells(
    cells.toList(),
)

/**
 * Four columns: a header row followed by three data rows.
 */
internal fun sampleTableBlock(): Block {
    return Block.Builder()
        .withType(BlockType.TABLE.serializedName)
        .withCaption("Miyazaki feature films ranked by worldwide IMDb rating and critical acclaim")
        .withRows(
            listOf(
                sampleRow(
                    sampleCell("Title"),
                    sampleCell("Year"),
                    sampleCell("IMDb rating"),
                    sampleCell("Notes"),
                ),
                sampleRow(
                    sampleCell("Spirited Away"),
                    sampleCell("2001"),
                    sampleCell("8.6"),
                    sampleCell("Often his most acclaimed film worldwide; Oscar winner."),
                ),
                sampleRow(
                    sampleCell("Princess Mononoke"),
                    sampleCell("1997"),
                    sampleCell("8.3"),
                    sampleCell("Darker, more violent fantasy epic; consistently near the top."),
                ),
                sampleRow(
                    sampleCell("My Neighbor Totoro"),
                    sampleCell("1988"),
                    sampleCell("8.1"),
                    sampleCell("Gentle childhood fantasy that became Ghibli's mascot."),
                ),
            ),
        )
        .build()
}

/**
 * Three columns, one header and one data row, with no caption set.
 */
internal fun captionlessSampleTableBlock(): Block {
    return Block.Builder()
        .withType(BlockType.TABLE.serializedName)
        .withRows(
            listOf(
                sampleRow(
                    sampleCell("Title"),
                    sampleCell("Year"),
                    sampleCell("IMDb rating"),
                ),
                sampleRow(
                    sampleCell("Spirited Away"),
                    sampleCell("2001"),
                    sampleCell("8.6"),
                ),
            ),
        )
        .build()
}

/**
 * Each entry destructures into the four columns of a data row.
 */
internal fun tallSampleTableBlock(): Block {
    val data = listOf(
        listOf("Spirited Away", "2001", "8.6", "Often his most acclaimed film worldwide; Oscar winner."),
        listOf("Princess Mononoke", "1997", "8.3", "Darker, more violent fantasy epic."),
        listOf("My Neighbor Totoro", "1988", "8.1", "Gentle childhood fantasy; Ghibli's mascot."),
        listOf("Howl's Moving Castle", "2004", "8.2", "Wartime fantasy adapted from Diana Wynne Jones."),
        listOf("Castle in the Sky", "1986", "8.0", "The first official Studio Ghibli feature."),
        listOf("Kiki's Delivery Service", "1989", "7.8", "Coming-of-age tale of a young witch."),
        listOf("Porco Rosso", "1992", "7.7", "A seaplane-flying pilot cursed with a pig's face."),
        listOf("The Wind Rises", "2013", "7.7", "Biographical drama about an aircraft designer."),
        listOf("Ponyo", "2008", "7.6", "A goldfish princess who longs to become human."),
        listOf("The Boy and the Heron", "2023", "7.5", "Late-career fantasy; won the Oscar for Best Animated Feature."),
    )

    // The header is built separately and prepended below, so it stays the first row.
    val header = sampleRow(
        sampleCell("Title"),
        sampleCell("Year"),
        sampleCell("IMDb rating"),
        sampleCell("Notes"),
    )

    return Block.Builder()
        .withType(BlockType.TABLE.serializedName)
        .withCaption("Miyazaki feature films ranked by worldwide IMDb rating and critical acclaim")
        .withRows(
            listOf(header) + data.map { (title, year, rating, notes) ->
                sampleRow(
                    sampleCell(title),
                    sampleCell(year),
                    sampleCell(rating),
                    sampleCell(notes),
                )
            },
        )
        .build()
}

/**
 * Only a header row, with no data rows, for the streaming placeholder preview.
 */
internal fun headerOnlyTableBlock(): Block {
    return Block.Builder()
        .withType(BlockType.TABLE.serializedName)
        .withCaption("Miyazaki feature films ranked by worldwide IMDb rating and critical acclaim")
        .withRows(
            listOf(
                sampleRow(
                    sampleCell("Title"),
                    sampleCell("Year"),
                    sampleCell("IMDb rating"),
                    sampleCell("Notes"),
                ),
            ),
        )
        .build()
}

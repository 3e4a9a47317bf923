package io.intercom.android.sdk.m5.conversation.search

import java.text.Normalizer
import java.util.Locale

/**
 * Finds occurrences of a search query in text, comparing both after compatibility normalization,
 * case folding and whitespace collapsing.
 *
 * [isValidQuery] decides whether a query is searchable; [findOccurrences] re-checks it and returns
 * empty for invalid queries.
 *
 * [findOccurrences] returns char ranges into the *original* `String`, so a fold that changes a
 * string's length cannot shift later positions. The text is folded unit by unit, where a unit is a
 * code point plus any following combining marks or characters that compose with it under folding.
 * Occurrences that would match across a unit boundary are not found.
 */
internal object ConversationSearchMatcher {

    /**
     * A query is valid when it is non-blank and either has at least two code points or contains a
     * character from a script where one character is a meaningful search.
     */
    fun isValidQuery(query: String): Boolean {
        // NFC first, so "e" plus a combining acute counts as one code point and is invalid on its
        // own.
        val normalized = Normalizer.normalize(query.trimSearchSpace(), Normalizer.Form.NFC)
        if (normalized.isEmpty()) return false
        var index = 0
        while (index < normalized.length) {
            val codePoint = normalized.codePointAt(index)
            // One code point from such a script makes the whole query valid, whatever else it
            // holds.
            if (isSingleCharacterScript(codePoint)) return true
            index += Character.charCount(codePoint)
        }
        // For example, "a" is invalid, "ab" is valid and "中" is valid.
        return normalized.codePointCount(0, normalized.length) >= 2
    }

    /** Ranges into the original [text]; an invalid [query] gives an empty list. */
    fun findOccurrences(text: String, query: String): List<IntRange> {
        if (text.isEmpty() || !isValidQuery(query)) return emptyList()
        // The needle is folded whole, while the text is folded unit by unit in FoldedText.
        val needle = fold(query).collapseWhitespace().trimSearchSpace()
        val folded = FoldedText(text)
        val occurrences = mutableListOf<IntRange>()
        var from = 0
        while (true) {
            val hit = folded.text.indexOf(needle, from)
            if (hit < 0) break
            val last = hit + needle.length - 1
            // Maps the first and last folded chars back to the source. For "Straße", folded to
            // "strasse", the query "ss" hits folded 4..5. Both chars come from ß, so the range is
            // 4..<5.
            occurrences += folded.sourceStart[hit]..<folded.sourceEnd[last]
            // Matches never overlap. In "aaa", "aa" is found once.
            from = hit + needle.length
        }
        return occurrences
    }

    /**
     * Returns the exclusive end of the unit starting at start. The unit always holds at least one
     * whole code point.
     */
    private fun unitEnd(source: String, start: Int): Int {
        var end = start + Character.charCount(source.codePointAt(start))
        // A unit is capped at MAX_UNIT_LENGTH chars.
        while (end < source.length && end - start < MAX_UNIT_LENGTH) {
            val next = end + Character.charCount(source.codePointAt(end))
            if (isCombiningMark(source.codePointAt(end)) || composesWithUnit(source, start, end, next)) {
                end = next
            } else {
                break
            }
        }
        return end
    }

    /**
     * True when folding the unit together with the next code point differs from folding each on its
     * own, e.g. Hangul Jamo composing under NFKC. Two adjacent ASCII chars never compose.
     */
    private fun composesWithUnit(source: String, start: Int, end: Int, nextEnd: Int): Boolean {
        // Shortcut that skips three normalizations on plain ASCII text.
        if (source[end - 1].code < ASCII_LIMIT && source[end].code < ASCII_LIMIT) return false
        val base = source.substring(start, end)
        val marks = source.substring(end, nextEnd)
        return fold(base + marks) != fold(base) + fold(marks)
    }

    /**
     * The upper-then-lower pass folds ß to ss. The final NFC gives needle and text the same
     * composed form.
     */
    private fun fold(value: String): String = Normalizer.normalize(value, Normalizer.Form.NFKC)
        .lowercase(Locale.ROOT)
        .uppercase(Locale.ROOT) // folds ß→SS→ss
        .lowercase(Locale.ROOT)
        .replace('ς', 'σ') // final sigma folds to its non-final form
        .let { Normalizer.normalize(it, Normalizer.Form.NFC) }

    private fun String.collapseWhitespace(): String = buildString {
        for (char in this@collapseWhitespace) {
            // Any run of search spaces becomes one ' ', matching how FoldedText collapses the
            // text.
            if (char.isSearchSpace() && lastOrNull() == ' ') continue
            append(if (char.isSearchSpace()) ' ' else char)
        }
    }

    /** Whitespace for matching purposes, plus the zero-width no-break space (BOM, U+FEFF). */
    private fun Char.isSearchSpace(): Boolean = isWhitespace() || this == '\uFEFF'

    /**
     * Trims from both ends at once. An all-space string gives "".
     */
    private fun String.trimSearchSpace(): String {
        var start = 0
        var end = length - 1
        var trimmingStart = true
        while (start <= end) {
            val char = if (trimmingStart) this[start] else this[end]
            if (!char.isSearchSpace()) {
                if (trimmingStart) trimmingStart = false
                else return substring(start, end + 1)
            } else if (trimmingStart) {
                start++
            } else {
                end--
            }
        }
        return substring(start, end + 1)
    }

    private fun isSingleCharacterScript(codePoint: Int): Boolean =
        Character.isIdeographic(codePoint) ||
            SINGLE_CHARACTER_BLOCKS.contains(Character.UnicodeBlock.of(codePoint)) ||
            Character.getType(codePoint) == Character.OTHER_SYMBOL.toInt()

    private fun isCombiningMark(codePoint: Int): Boolean {
        val type = Character.getType(codePoint)
        return type == Character.NON_SPACING_MARK.toInt() ||
            type == Character.ENCLOSING_MARK.toInt() ||
            type == Character.COMBINING_SPACING_MARK.toInt()
    }

    /** Folded units of [source], plus a source range per folded character for exact reverse mapping. */
    private class FoldedText(source: String) {
        val text: String
        val sourceStart: IntArray
        val sourceEnd: IntArray

        init {
            val folded = StringBuilder()
            val starts = ArrayList<Int>()
            val ends = ArrayList<Int>()
            var index = 0
            while (index < source.length) {
                val end = unitEnd(source, index)
                val folds = fold(source.substring(index, end))
                folds.forEach { char ->
                    // Whitespace following a space extends that space's source range instead of
                    // adding another space.
                    if (char.isSearchSpace() && folded.lastOrNull() == ' ') {
                        // A match that ends on the space then covers the whole whitespace run in
                        // the source.
                        ends[ends.lastIndex] = end
                    } else {
                        folded.append(if (char.isSearchSpace()) ' ' else char)
                        // Every folded char of a unit maps to the whole unit. A match that begins
                        // or ends inside a unit's fold still covers the full unit in the source.
                        starts += index
                        ends += end
                    }
                }
                index = end
            }
            text = folded.toString()
            sourceStart = starts.toIntArray()
            sourceEnd = ends.toIntArray()
        }
    }

    // Scripts in which a single character is a valid query.
    private val SINGLE_CHARACTER_BLOCKS = setOf(
        Character.UnicodeBlock.HIRAGANA,
        Character.UnicodeBlock.KATAKANA,
        Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS,
        Character.UnicodeBlock.HANGUL_SYLLABLES,
        Character.UnicodeBlock.HANGUL_JAMO,
        Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO,
    )

    // Maximum length, in chars, of a single unit.
    private const val MAX_UNIT_LENGTH = 32

    private const val ASCII_LIMIT = 128
}

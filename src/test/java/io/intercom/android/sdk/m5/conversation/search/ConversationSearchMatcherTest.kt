/*
 * Checks ConversationSearchMatcher against text that case folding changes in length. Ranges index
 * the original text: "STRASSE" folds to match "Straße", and the range 4..<10 covers its six
 * characters. "straße nach" spans "Straße  nach" (6 + 2 + 4 = 12 characters), giving 4..<16. A
 * single Latin letter or whitespace alone is not a valid query, while one CJK character is.
 * Invalid queries yield no ranges.
 */
package io.intercom.android.sdk.m5.conversation.search

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConversationSearchMatcherTest {

  @Test
  fun findsRangesInTheOriginalTextThroughFolding() {
    val text = "Die Straße  nach   Berlin"
    assertEquals(listOf(4..<10), ConversationSearchMatcher.findOccurrences(text, "STRASSE"))
    // A run of spaces in the text is matched by one space in the query.
    assertEquals(listOf(4..<16), ConversationSearchMatcher.findOccurrences(text, "straße nach"))
    // Non-overlapping, in order.
    assertEquals(listOf(0..<2, 2..<4), ConversationSearchMatcher.findOccurrences("aaaaa", "aa"))
  }

  @Test
  fun invalidQueriesFindNothing() {
    assertFalse(ConversationSearchMatcher.isValidQuery("a"))
    assertFalse(ConversationSearchMatcher.isValidQuery(" \t "))
    assertTrue(ConversationSearchMatcher.isValidQuery("中"))
    assertEquals(emptyList<IntRange>(), ConversationSearchMatcher.findOccurrences("a banana", "a"))
    assertEquals(emptyList<IntRange>(), ConversationSearchMatcher.findOccurrences("a  b", "   "))
  }
}

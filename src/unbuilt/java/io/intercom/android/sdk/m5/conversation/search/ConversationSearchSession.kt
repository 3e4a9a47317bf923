package io.intercom.android.sdk.m5.conversation.search

import io.intercom.android.sdk.m5.conversation.states.ContentRow
import io.intercom.android.sdk.metrics.MetricTracker
import io.intercom.android.sdk.metrics.openedConversationSearch
import io.intercom.android.sdk.metrics.searchedConversation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update

/**
 * The conversation's search lifecycle: open, type queries, step through matches, close. Match
 * totals are computed from the thread's current [ContentRow]s. Opening tracks the
 * `openedConversationSearch` metric; the last valid search is reported through
 * `searchedConversation` when the query is cleared or search is closed.
 */
class ConversationSearchSession(
    private val metricTracker: MetricTracker,
    private val conversationId: () -> String?,
    private val contentRows: () -> List<ContentRow>,
) {
    private val _state = MutableStateFlow<ConversationSearchState?>(null)
    val state: StateFlow<ConversationSearchState?> = _state

    // Last state with a valid query, reported when the query is cleared or search is closed.
    private var pendingSearched: ConversationSearchState? = null

    fun open() {
        // Only the first open from closed creates a state and tracks the metric; opening again
        // keeps the current query and position.
        if (_state.compareAndSet(null, ConversationSearchState())) {
            metricTracker.openedConversationSearch(conversationId().orEmpty(), "more_menu")
        }
    }

    fun onQueryChanged(query: String) {
        // Reported before the update, so the pending search still holds the query being cleared.
        if (query.isEmpty()) {
            trackSearched() // clearing the query ends the current search
        }
        _state.update { it?.withQuery(query) }
        rememberSearched()
    }

    fun next() {
        // The total is recomputed from the current rows on each step.
        _state.update { it?.next(totalFor(it)) }
        rememberSearched()
    }

    fun previous() {
        _state.update { it?.previous(totalFor(it)) }
        rememberSearched()
    }

    fun close() {
        // Atomic swap, so only the call that actually closes search reports it.
        val wasOpen = _state.getAndUpdate { null }
        if (wasOpen != null) {
            trackSearched()
        }
    }

    // Total matches for the state's query across the current content rows.
    private fun totalFor(state: ConversationSearchState): Int = searchMatches(contentRows(), state.query).sumOf { it.total }

    private fun rememberSearched() {
        // Invalid queries never replace the pending search, so the last valid one is reported.
        _state.value?.takeIf { ConversationSearchMatcher.isValidQuery(it.query) }?.let {
            pendingSearched = it
        }
    }

    private fun trackSearched() {
        val run = pendingSearched ?: return
        // Cleared before reporting, so each search is reported at most once.
        pendingSearched = null
        metricTracker.searchedConversation(
            conversationId().orEmpty(),
            run.query.length,
            totalFor(run),
            run.navigationCount,
        )
    }
}

/*
 * Draws a fixed 100 dp white square as the content of the BoxScope it is handed, wraps that
 * drawing in trace events while a trace is running, and lets the composer skip the whole step when
 * its inputs are unchanged.
 */
package io.intercom.android.sdk.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A single object with no fields, so every caller shares one instance; the BoxScope receiver is
 * accepted but never read.
 */
internal object PulsatingBoxLambda1 : Function3<BoxScope,Composer,Int,Unit> {
    override operator fun invoke(
        `$this$PulsatingBox`: BoxScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        sourceInformation(`$composer`, "C75@2395L134:PulsatingBox.kt#yr602f")
        // Nothing changed and the composer allows skipping
        if ((`$changed` and 0x11) == 16 && `$composer`.skipping) {
            // This reuses what was emitted last time instead of drawing the square again.
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-188171614, `$changed`, -1, "io.intercom.android.sdk.ui.component.ComposableSingletons\$PulsatingBoxKt.lambda-1.<anonymous> (PulsatingBox.kt:75)")
        }
        Box(Modifier
                .size(100.dp)
                .background(Color.White), `$composer`, 6)
        // This closes the trace section only under the same check that opened it.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

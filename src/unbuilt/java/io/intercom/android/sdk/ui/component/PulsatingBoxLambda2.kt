/*
 * Calls PulsatingBox with fixed arguments and the shared lambda-1 content as its body, unless the
 * composer can skip because nothing changed; trace events bracket the call only while tracing is
 * active.
 */
package io.intercom.android.sdk.ui.component

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Kept as one stateless object, so repeated compositions reuse the same function instance.
 */
internal object PulsatingBoxLambda2 : Function2<Composer,Int,Unit> {
    override operator fun invoke(`$composer`: Composer, `$changed`: Int) {
        sourceInformation(`$composer`, "C71@2299L240:PulsatingBox.kt#yr602f")
        // Skipped only when nothing changed and the composer allows skipping
        if ((`$changed` and 3) != 2 || `$composer`.skipping.not()) {
            if (isTraceInProgress()) {
                traceEventStart(-579145229, `$changed`, -1, "io.intercom.android.sdk.ui.component.ComposableSingletons\$PulsatingBoxKt.lambda-2.<anonymous> (PulsatingBox.kt:71)")
            }
            // Trailing arguments: changed flags and the default-parameter mask
            PulsatingBox(null, 1.5f, 0L, null, true, `ComposableSingletons$PulsatingBoxKt`.`lambda-1`, `$composer`, 221232, 13)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // This branch runs only when the masked changed bits equal 2 and the composer is
            // skipping, and it keeps the earlier PulsatingBox output.
            `$composer`.skipToGroupEnd()
        }
    }
}

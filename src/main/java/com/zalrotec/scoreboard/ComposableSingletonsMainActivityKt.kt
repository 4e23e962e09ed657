package com.zalrotec.scoreboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zalrotec.scoreboard.ui.ScoreboardTheme

/**
 * Holds the composable lambdas of MainActivity.kt as singletons, so each one is created only once.
 */
internal object `ComposableSingletons$MainActivityKt` {
    /**
     * Each key must stay unique and unchanged across builds, because the runtime uses it to match
     * this lambda's group between compositions. Passing false means the lambda is not tracked for
     * changes, so it is treated as a constant that never needs recomposing.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -372274926,
        false,
        { _: RowScope, _: Composer, _: Int ->
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1289738837,
        false,
        { _: Composer, _: Int ->
        }
    ) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -547397228,
        false,
        { _: RowScope, _: Composer, _: Int ->
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1114616535,
        false,
        { _: Composer, _: Int ->
        }
    ) as Function2<Composer, Int, Unit>

    internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(
        939494233,
        false,
        { _: Composer, _: Int ->
        }
    ) as Function2<Composer, Int, Unit>

    internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1295550566,
        false,
        { _: Composer, _: Int ->
        }
    ) as Function2<Composer, Int, Unit>

    internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(
        119319176,
        false,
        { _: Composer, _: Int ->
        }
    ) as Function2<Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1075944083,
        false,
        { _: Composer, _: Int ->
        }
    ) as Function2<Composer, Int, Unit>

    // Wraps lambda_8 in the app theme.
    internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2141646231,
        false,
        { composer: Composer, changed: Int ->
            if ((changed and 0xb) == 2 && composer.skipping) {
                // When the caller reports no changed inputs and the composer can skip, the
                // previous output is kept instead of running the body again.
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    // The trace key matches the instance key, so profiler events line up with this
                    // lambda.
                    traceEventStart(
                        2141646231,
                        changed,
                        -1,
                        "com.zalrotec.scoreboard.ComposableSingletons\$MainActivityKt.lambda-9.<anonymous> (MainActivity.kt:43)"
                    )
                }
                // lambda_8 is the same instance on every call, so the theme always sees unchanged
                // content.
                ScoreboardTheme(lambda_8, composer, 6)
                // The end event is guarded by the same check as the start, so every start event
                // gets its end.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    ) as Function2<Composer, Int, Unit>
}

package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each lambda is created once and kept here, so callers pass the same object on every
 * recomposition instead of allocating a new one.
 */
@Suppress("ktlint:standard:filename", "UNCHECKED_CAST")
internal object `ComposableSingletons$ScoreScreenKt` {
    /**
     * The first argument is the group key. It must be unique among these entries and stay
     * unchanged, or the runtime can pair the content with the wrong remembered state. false marks
     * the lambda as untracked, so it carries no captured values to update. The cast is unchecked,
     * so a type whose arity differs from the INSTANCE class only fails when it is called.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(380438358, false,
        `ComposableSingletons$ScoreScreenKt$1`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-658146216, false,
        `ComposableSingletons$ScoreScreenKt$8`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Two-argument entries take no RowScope receiver. The Composer and Int change flags are
     * supplied by the runtime on each call.
     */
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(-73052835, false,
        `ComposableSingletons$ScoreScreenKt$9`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-592345122, false,
        `ComposableSingletons$ScoreScreenKt$10`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1714896663, false,
        `ComposableSingletons$ScoreScreenKt$11`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(713361959, false,
        `ComposableSingletons$ScoreScreenKt$12`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(-538303294, false,
        `ComposableSingletons$ScoreScreenKt$13`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(1706485401, false,
        `ComposableSingletons$ScoreScreenKt$14`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1109571898, false,
        `ComposableSingletons$ScoreScreenKt$15`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(-1645769195, false,
        `ComposableSingletons$ScoreScreenKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_11: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1429903459, false,
        `ComposableSingletons$ScoreScreenKt$3`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_12: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2013562844, false,
        `ComposableSingletons$ScoreScreenKt$4`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(-649991113, false,
        `ComposableSingletons$ScoreScreenKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_14: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1351640339, false,
        `ComposableSingletons$ScoreScreenKt$6`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-240367798, false,
        `ComposableSingletons$ScoreScreenKt$7`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
}

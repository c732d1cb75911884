/*
 * Holds three fixed composable lambdas, each drawing one text label, for slots that take RowScope
 * content.
 */
package com.lorririo.retro.amazon_iap

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

object ComposableSingletons {
    /**
     * Created once as object fields, so every caller shares the same lambda instance.
     */
    internal val manageSubscriptionLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Manage Subscription",
        )
    }
    internal val purchasesLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Purchases",
        )
    }
    internal val exitLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Exit",
        )
    }
}

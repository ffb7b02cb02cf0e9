package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyListScope

object ReadmeListContent : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // Items appear in call order, so lambda_23 is shown first and lambda_33 last, each as
            // one lazy item.
            item(content = lambda_23)
            item(content = lambda_24)
            item(content = lambda_25)
            item(content = lambda_26)
            item(content = lambda_27)
            item(content = lambda_28)
            item(content = lambda_29)
            item(content = lambda_30)
            item(content = lambda_31)
            item(content = lambda_32)
            item(content = lambda_33)
        }
    }
}

package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyListScope

object ReadmeListContent : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // Items appear in call order, so `lambda-23` is shown first and `lambda-33` last, each as
            // one lazy item.
            item(content = `lambda-23`)
            item(content = `lambda-24`)
            item(content = `lambda-25`)
            item(content = `lambda-26`)
            item(content = `lambda-27`)
            item(content = `lambda-28`)
            item(content = `lambda-29`)
            item(content = `lambda-30`)
            item(content = `lambda-31`)
            item(content = `lambda-32`)
            item(content = `lambda-33`)
        }
    }
}

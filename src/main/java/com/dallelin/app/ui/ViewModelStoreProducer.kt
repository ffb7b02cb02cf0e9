/*
 * Supplies the activity's ViewModelStore through a no-argument function object, reading it on each
 * invocation rather than at construction.
 */
package com.dallelin.app.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return this.activity.viewModelStore
    }
}

/*
 * Supplies the activity's default ViewModelProvider.Factory through a no-argument function object.
 */
package com.dallelin.app.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The factory is read on each invocation, not captured when this object is constructed.
        return this.activity.defaultViewModelProviderFactory
    }
}

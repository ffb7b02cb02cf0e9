/*
 * Backs the ledger screen. It turns the transaction and log DAO queries into StateFlows that the
 * UI collects, runs the unignore write in the view model's scope, and opens manual entry from the
 * application context.
 */
package com.dallelin.app.ui

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.LogEntity
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.util.InstallIdentity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LedgerViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getInstance(application)
    private val dao  = db.transactionDao()
    private val logDao  = db.logDao()

    /**
     * Each list starts empty. Its query keeps running for 5000 ms after the last collector stops,
     * so a short gap such as a rotation doesn't restart it.
     */
    val transactions: StateFlow<List<TransactionEntity>> = dao.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val pending: StateFlow<List<TransactionEntity>> = dao.getPending()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val ignored: StateFlow<List<TransactionEntity>> = dao.getIgnored()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val logs: StateFlow<List<LogEntity>> = logDao.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Read once when the view model is built.
     */
    val installId: String = InstallIdentity.getOrCreateInstallId(application)

    fun unignore(id: Long) {
        // Launched in viewModelScope, so the work is cancelled if the view model is cleared first.
        viewModelScope.launch { dao.unignore(id) }
    }

    /** Opens a manual entry of [direction] ("IN" money received, "OUT" money repaid). */
    fun startInsert(direction: String) {
        val app = getApplication<Application>()
        // Started from the application context rather than an Activity, so FLAG_ACTIVITY_NEW_TASK
        // is required.
        app.startActivity(
            Intent(app, ManualEntryActivity::class.java)
                .putExtra(ManualEntryActivity.EXTRA_DIRECTION, direction)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

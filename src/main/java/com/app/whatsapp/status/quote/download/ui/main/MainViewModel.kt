/*
 * Exposes repository operations to the UI as LiveData. Status loads emit a loading result, then
 * either a success with the list or a failure wrapping the exception. Multi-status save and delete
 * forward the repository's progress states, while single deletion works directly on the file path.
 */
package com.app.whatsapp.status.quote.download.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.app.whatsapp.status.quote.download.data.ProgressState
import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.data.StatusesRepository
import com.app.whatsapp.status.quote.download.data.errors.ErrorDetails
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.data.results.OpResult
import com.app.whatsapp.status.quote.download.data.results.failure
import com.app.whatsapp.status.quote.download.data.results.loading
import com.app.whatsapp.status.quote.download.data.results.success
import com.app.whatsapp.status.quote.download.ui.adapters.pagers.SavedStatusType
import com.app.whatsapp.status.quote.download.utils.deleteQuietly
import com.app.whatsapp.status.quote.download.utils.toFile

class MainViewModel(private val repository: StatusesRepository) : ViewModel() {

    /**
     * Each call builds a new LiveData, so the load reruns per call; its block starts once
     * observed, in the view model's scope context.
     */
    fun getStatusesForProvider(provider: StatusProvider): LiveData<OpResult<List<Status>>> =
        liveData(viewModelScope.coroutineContext) {
            // Emitting loading first lets observers show progress before the repository returns.
            emit(loading())
            try {
                emit(success(repository.loadStatusesForProvider(provider)))
            } catch (e: Exception) {
                emit(failure(ErrorDetails(e)))
            }
        }

    fun getSavedStatusesForFilter(type: SavedStatusType): LiveData<OpResult<List<Status>>> =
        liveData(viewModelScope.coroutineContext) {
            emit(loading())
            try {
                emit(success(repository.loadSavedStatusesForFilter(type)))
            } catch (e: Exception) {
                emit(failure(ErrorDetails(e)))
            }
        }

    fun saveStatuses(statuses: List<Status>): LiveData<ProgressState> =
        liveData(viewModelScope.coroutineContext) {
            // Each progress state handed to the callback is emitted as it arrives.
            repository.saveStatuses(statuses) {
                emit(it)
            }
        }

    fun deleteStatuses(statuses: List<Status>): LiveData<ProgressState> =
        liveData(viewModelScope.coroutineContext) {
            repository.deleteStatuses(statuses) {
                emit(it)
            }
        }

    /**
     * Runs on the calling thread, not in a coroutine, returning deleteQuietly's Boolean directly.
     */
    fun deleteStatus(status: Status): Boolean = status.path.toFile().deleteQuietly()

}

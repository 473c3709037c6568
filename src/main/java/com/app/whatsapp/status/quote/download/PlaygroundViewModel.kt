/*
 * Tests how cancellation and failure spread through jobs under viewModelScope. Two busy loops feed
 * stringsCustom under customJob, and a liveData builder feeds stringsBuilder under builderJob,
 * both beneath the supervisor allJob. Setting crash makes one loop throw, and debug or the handler
 * logs each job's state.
 */
package com.app.whatsapp.status.quote.download

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class PlaygroundViewModel : ViewModel() {

    // A child of the scope's job, so clearing the view model cancels it and both jobs below.
    val allJob: Job = SupervisorJob(viewModelScope.coroutineContext[Job])
    /**
     * Plain jobs, so a failing child cancels its siblings, while the supervisor allJob keeps that
     * from reaching the other job.
     */
    val customJob = Job(parent = allJob)
    val builderJob = Job(parent = allJob)

    var crash = false
    /**
     * The added handler only logs the three jobs' states and does not rethrow.
     */
    val context = viewModelScope.coroutineContext +
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(
                    context: CoroutineContext,
                    exception: Throwable,
                ) {
                    Timber.d("Crash occurred, all=$allJob, custom=$customJob, builder=$builderJob")
                }
            }

    val stringsCustom: LiveData<String> = run {
        val data: MutableLiveData<String> = MutableLiveData()
        viewModelScope.launch(context + customJob + Dispatchers.IO) {
            // Nothing here suspends, so this isActive check is the only way cancellation stops the
            // loop.
            while (isActive) {
                // postValue keeps only the latest value until the main thread runs, so many of
                // these posts are overwritten unseen.
                data.postValue("stringsCustom 2" + getThreadName() + ", " + System.currentTimeMillis())
            }
        }
        viewModelScope.launch(context + customJob + Dispatchers.IO) {
            while (isActive) {
                if (crash)
                    throw Exception()
                data.postValue("stringsCustom " + getThreadName() + ", " + System.currentTimeMillis())
            }
        }
        data
    }

    val stringsBuilder: LiveData<String> = liveData(context + builderJob + Dispatchers.IO) {
        // emit suspends each turn, which lets cancelling builderJob end this otherwise endless
        // loop.
        while (true)
            emit("stringsBuilder " + getThreadName() + ", " + System.currentTimeMillis())
    }

    fun debug() {
        Timber.d("all=$allJob, custom=$customJob, builder=$builderJob")
    }

    /**
     * Any CoroutineName comes from the caller, since the added context sets none.
     */
    suspend fun ioString() = withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
        "Expensive IO String, ${getThreadName()}, ${coroutineContext[CoroutineName]}"
    }

}

/**
 * Tags each string with the thread that made it, showing which dispatcher ran it.
 */
fun getThreadName(): String = Thread.currentThread().name

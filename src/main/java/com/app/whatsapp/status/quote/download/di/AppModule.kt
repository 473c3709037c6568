/*
 * Declares the Koin dependency graph: three helpers shared as single instances, and the main view
 * model created per owner, scoped to that owner's lifecycle.
 */
package com.app.whatsapp.status.quote.download.di

import com.app.whatsapp.status.quote.download.data.StatusesRepository
import com.app.whatsapp.status.quote.download.notification.NotificationHelper
import com.app.whatsapp.status.quote.download.ui.main.MainViewModel
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each get() resolves a constructor argument from this container; a missing definition fails only
 * when that instance is first requested.
 */
val appModule = module {
    single { NotificationHelper(get()) }
    single { SettingsHelper(get()) }
    single { StatusesRepository(get()) }
    viewModel { MainViewModel(get()) }
}

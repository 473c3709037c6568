package com.app.whatsapp.status.quote.download.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's main screen.
 */
abstract class BaseActivity : AppCompatActivity()

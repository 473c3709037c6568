/*
 * Runtime exception reporting that an app, identified by name and package, is not installed.
 */
package com.app.whatsapp.status.quote.download.exceptions

class AppNotFoundException(val appName: String, val packageName: String) :
    RuntimeException("$appName($packageName) is not installed")

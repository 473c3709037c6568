/*
 * Lists the supported messaging apps, each with a display label, an Android package name and a
 * relative folder holding its statuses. The companion lookups map an installed package back to its
 * entry.
 */
package com.app.whatsapp.status.quote.download.data

import android.content.pm.PackageInfo

enum class StatusProvider {
    WHATS_APP {
        override val displayName: String
            get() = "WhatsApp"

        override val packageName: String
            get() = "com.whatsapp"

        override val path: String
            get() = "WhatsApp/Media/.Statuses"
    },
    WHATS_APP_BUSINESS {
        override val displayName: String
            get() = "WA Business"

        override val packageName: String
            get() = "com.whatsapp.w4b"

        override val path: String
            get() = "WhatsApp Business/Media/.Statuses"
    },
    GB_WHATS_APP {
        override val displayName: String
            get() = "GB WhatsApp"

        override val packageName: String
            get() = "com.gbwhatsapp"

        override val path: String
            get() = "GBWhatsApp/Media/.Statuses"
    };

    abstract val displayName: String

    abstract val packageName: String

    abstract val path: String

    /**
     * Derived from declaration order: 0, 37 and 74 for the three entries, so reordering entries
     * changes these ids.
     */
    val notificationId: Int = ordinal * 37

    companion object {
        /**
         * Scans all entries for an exact package name match and returns null when none matches.
         */
        @JvmStatic
        fun forPackageName(packageName: String): StatusProvider? {
            return values().find { it.packageName == packageName }
        }

        @JvmStatic
        fun forPackageInfo(packageInfo: PackageInfo): StatusProvider? {
            return forPackageName(packageInfo.packageName)
        }
    }
}

/*
 * Sealed set of message types serialized with kotlinx.serialization, where each subclass's serial
 * name selects it during polymorphic decoding.
 */
package org.sybelix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class MashBrowserMessage {
    abstract val type: String

    @Serializable
    @SerialName("PRINT_PDF")
    data class MashBrowserPrintPdfMessage(
        override val type: String,
        val url: String,
    ) : MashBrowserMessage()

    /**
     * Both the filename and its data are carried as plain strings.
     */
    @Serializable
    @SerialName("DOWNLOAD_FILE")
    data class MashBrowserDownloadFileMessage(
        override val type: String,
        val filename: String,
        val data: String
    ) : MashBrowserMessage()

    /**
     * Fields are nullable but have no defaults, so under default Json settings each key must still
     * be present, though its value may be null.
     */
    @Serializable
    @SerialName("USER_INFO")
    data class MashBrowserUserInfoMessage(
        override val type: String,
        val userRole: Int?,
        val customerId: String?,
        val guestLoginUrl: String?,
        val minimashGuestLoginUrl: String?,
        val portalLoginUrl: String?,
    ) : MashBrowserMessage()
}

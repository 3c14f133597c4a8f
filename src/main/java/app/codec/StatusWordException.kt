package app.codec

import com.assaabloy.seos.access.apdu.StatusWord

/** A failure of an APDU exchange, with the status word that answers it. */
class StatusWordException(
    message: String,
    cause: Throwable?,
    val statusWord: StatusWord
) : Exception(message, cause) {
    constructor(message: String, statusWord: StatusWord) : this(message, null, statusWord)
}

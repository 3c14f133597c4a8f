package app.codec

/** The state of an APDU channel to the credential. */
interface ChannelState {
    fun isReady(): Boolean

    fun isSessionOpen(): Boolean

    fun getMaxPayloadSize(): Int

    fun getStatusMessage(): String?

    /** A fresh channel of the same kind. */
    fun duplicate(): ChannelState
}

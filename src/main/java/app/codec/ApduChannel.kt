package app.codec

/** An APDU channel to the credential: activated once, then command bytes in, answer bytes out. */
interface ApduChannel {
    /** Opens the channel; returns the activation answer, or null if there is none. */
    fun activate(): ByteArray?

    fun transmit(command: ByteArray): ByteArray
}

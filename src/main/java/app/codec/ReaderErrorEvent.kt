package app.codec

/** A reader channel failed on a command; carries the channel's listener and the error. */
class ReaderErrorEvent(
    val listener: ChannelListener,
    val error: RuntimeException
) : StoreEvent()

package app.codec

/** An APDU channel failure handed to callers that take no checked exceptions. */
class ChannelRuntimeException(message: String?) : RuntimeException(message)

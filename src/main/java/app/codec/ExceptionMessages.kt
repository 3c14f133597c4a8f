package app.codec

/**
 * Short texts for logs: an exception as its class name and message, any other object as its string form.
 */
object ExceptionMessages {
    @JvmStatic
    fun describe(value: Any): String = when (value) {
        is Throwable -> value.javaClass.simpleName + (value.message?.let { ": $it" } ?: "")
        else -> value.toString()
    }
}

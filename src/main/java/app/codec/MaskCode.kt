package app.codec

/** PrefsStore.kt reads the code of a mask as if it were a char; the mask sources give it as an int already. */
internal val Int.code: Int
    get() = this

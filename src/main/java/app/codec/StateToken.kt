package app.codec

/** A token of the state that a set-up step leaves, by kind. */
class StateToken {
    enum class Kind {
        DEFAULT
    }
}

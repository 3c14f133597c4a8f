package app.codec

/** A command that an [ApduMapper] hands on, changed or not. */
interface Command

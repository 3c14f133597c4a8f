package app.codec

/** The policy a GATT link is opened under; handed on to its callback. */
class ConnectionPolicy

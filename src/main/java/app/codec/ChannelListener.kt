package app.codec

/** The party a reader APDU channel works for; named in the errors that the channel reports. */
interface ChannelListener

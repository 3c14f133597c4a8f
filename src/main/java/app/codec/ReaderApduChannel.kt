/*
 * Wraps a MobileKeys reader session as an APDU channel that takes raw command bytes and returns
 * raw response bytes. activate() opens the session through openSession(), transmit() hands each
 * command to sendApdu(), and close() ends the session through closeSession(). While a session is
 * held, sendApdu parses each command and answers a SELECT AID itself unless it names the Seos
 * applet; every other command goes to the session. Failures become status-word responses or a
 * StatusWordException, which the channel methods rewrap as ChannelRuntimeException. sendApdu
 * relies on the readerSession and sessionOpened state, so openSession has to succeed before it is
 * called.
 */
package app.codec

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants
import java.io.Closeable
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ReaderApduChannel(
    private val mobileKeys: MobileKeys,
    private val listener: ChannelListener,
) : ChannelState, ApduChannel, Closeable {
    /**
     * Pairs the response bytes with the status word read from the same result.
     */
    class Response(val data: ByteArray, val status: StatusWord)

    private val log: Logger = LoggerFactory.getLogger(ReaderApduChannel::class.java)

    private var readerSession: ReaderSession? = null
    /**
     * Set only after openReaderSession returns; closeSession leaves it set, so openSession on this
     * instance returns early after a close.
     */
    private var sessionOpened: Boolean = false

    /**
     * True only after a session was opened and no longer reports open, for example after
     * closeSession; it is false before any open and while the session is live.
     */
    override fun isReady(): Boolean = !isSessionOpen() && sessionOpened

    /**
     * Without a session this reports false, not an error.
     */
    override fun isSessionOpen() = readerSession?.isSessionOpen ?: false

    override fun getMaxPayloadSize() = 0

    override fun getStatusMessage(): String? = null

    @Throws(StatusWordException::class)
    fun sendApdu(apdu: ByteArray): Response {
        // Message text is built but not used
        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc7).toChar(),
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d228).toChar(),
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d288).toChar()) + HexUtils.toHex(apdu)

        // A null session skips this block and reaches the FILE_NOT_FOUND exception below.
        readerSession?.let { session ->
            try {
                val command = ApduCommand.parse(apdu)

                // Only a SELECT AID for the Seos applet reaches the card, and it goes as the
                // factory's own select command rather than the caller's bytes.
                val result = if (command.isSelectAid) {
                    val data = command.data
                    if (ApduPayloads.isSeosAppletAid(data)) {
                        session.process(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()))
                            .let { resp ->
                                if (resp.status() == StatusWord.NO_ERROR) {
                                    // On success the reply is built from the requested AID data,
                                    // not from the card's response; any other status passes the
                                    // card's response through.
                                    ApduPayloads.toResult(data)
                                } else resp
                            }
                    } else {
                        HexUtils.toHex(data)
                        // Other AIDs are refused locally with FILE_NOT_FOUND and never reach the
                        // session.
                        return Response(StatusWord.FILE_NOT_FOUND.toBytes(), StatusWord.FILE_NOT_FOUND)
                    }
                } else session.process(command)

                // Message text is built but not used
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450("",
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2713).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28c).toChar()) + result.toHexString()

                return Response(result.toBytes(), result.status())
            } catch (e: RuntimeException) {
                HexUtils.toHex(apdu)

                (mobileKeys as MobileKeysImpl).eventReporter().report(ReaderErrorEvent(listener, e))

                // We will return WRONG_LENGTH here instead of propagating the exception
                return Response(StatusWord.WRONG_LENGTH.toBytes(), StatusWord.WRONG_LENGTH)
            }
        }
        throw StatusWordException(
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450("",
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2758).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcd).toChar()),
            StatusWord.FILE_NOT_FOUND
        )
    }

    @Throws(StatusWordException::class)
    fun openSession() {
        if (sessionOpened) {
            return
        }

        try {
            // If this throws, the flag stays false, so a later call tries again.
            readerSession = mobileKeys.openReaderSession()

            sessionOpened = true
        } catch (e: MobileKeysException) {
            // Both failure kinds keep the original exception as the cause and carry status
            // UNKNOWN.
            throw StatusWordException(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450("",
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2a2).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe3).toChar()),
                e,
                StatusWord.UNKNOWN
            )
        } catch (e: RuntimeException) {
            throw StatusWordException(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450("",
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fb3).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf275d).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fce).toChar()),
                e,
                StatusWord.UNKNOWN
            )
        }
    }

    fun closeSession() {
        readerSession?.close()
        // Runs even when no session was ever opened.
        mobileKeys.scheduleReadback()
    }

    override fun activate(): ByteArray? {
        // Activation only opens the reader session
        try {
            openSession()
        } catch (e: StatusWordException) {
            // Only the message is carried over; the cause is dropped.
            throw ChannelRuntimeException(e.message)
        }

        return null
    }

    override fun close() {
        closeSession()
    }

    override fun transmit(command: ByteArray): ByteArray {
        try {
            // Callers get only the data bytes, and the separate status field is dropped.
            return sendApdu(command).data
        } catch (e: StatusWordException) {
            throw ChannelRuntimeException(e.message)
        }
    }

    fun requestReadback() {
        mobileKeys.scheduleReadback()
    }

    /**
     * The copy shares mobileKeys and listener but starts with no session and sessionOpened false.
     */
    override fun duplicate(): ChannelState {
        // Return a new instance
        return ReaderApduChannel(mobileKeys, listener)
    }
}

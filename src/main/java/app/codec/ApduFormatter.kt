/*
 * Turns smart-card APDU commands and responses into short readable text, for log output. Raw bytes
 * are first parsed into ApduCommand or ApduResult. For commands, commandText compares the header
 * with templates built by SeosApduFactory in a fixed order, and the first match picks a label plus
 * a summary of the payload (hex, OIDs, TLV tags or the P2 byte). Every public entry point wraps
 * its work in a try/catch, so a failure gives fallback text holding the exception description and
 * the raw hex instead of an exception. The object holds no mutable state; its constants only feed
 * template construction and byte comparisons.
 */
package app.codec

import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import com.assaabloy.seos.access.domain.SeosTag
import com.assaabloy.seos.access.internal.util.BitOperation
import com.assaabloy.seos.access.util.SeosConstants

import java.io.IOException

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.slf4j.LoggerFactory

object ApduFormatter {
    private val LOGGER = LoggerFactory.getLogger(ApduFormatter::class.java)

    /**
     * Argument used only when building comparison templates. Matching looks at template headers,
     * not payloads, so this value matters only in so far as the factory puts it into a header
     * byte.
     */
    private const val ADF_INDEX: Byte = 1
    /**
     * Empty inputs let the factory build templates without real payloads. The comparison helpers
     * call copyWithoutData on each template, so any payload the factory would add is dropped
     * before comparing.
     */
    private val NO_AIDS = emptyArray<ByteArray>()
    private val EMPTY_OID: Oid = Oid(ByteArray(0))

    /**
     * Compared with the first data byte of a command that matches the get-data template, to decide
     * how many leading bytes to skip before the rest is dumped as hex.
     */
    private const val FIRST_TAG_BYTE: Byte = 0x5c
    private const val SECOND_TAG_BYTE: Byte = 0x4D
    private val EMPTY_BYTES = ByteArray(0)

    @JvmStatic
    fun describeCommandBytes(commandBytes: ByteArray): String = try {
        describeCommand(ApduCommand.parse(commandBytes))
    } catch (exception: Exception) {
        HexUtils.toHex(commandBytes)
        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
            "",
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2ef).toChar(),
            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27a0).toChar(),
            (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe5).toChar()
        ) + ExceptionMessages.describe(exception) +
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f5e).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10faf).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2760).toChar()
            ) + HexUtils.toHex(commandBytes) +
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f91).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d25d).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2764).toChar()
            )
    }

    @JvmStatic
    fun describeCommand(command: ApduCommand): String = try {
        commandText(command)
    } catch (exception: Exception) {
        command.toHexString()
        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
            "",
            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f87).toChar(),
            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2766).toChar()
        ) + ExceptionMessages.describe(exception) +
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f50).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf274f).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d288).toChar()
            ) + command.toHexString() +
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2f8).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fca).toChar()
            )
    }

    @JvmStatic
    fun describeResponseBytes(responseBytes: ByteArray): String = try {
        describeResponse(ApduResult(responseBytes))
    } catch (exception: Exception) {
        HexUtils.toHex(responseBytes)
        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
            "",
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2f9).toChar(),
            (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fee).toChar()
        ) + ExceptionMessages.describe(exception) +
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f9b).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2b9).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28c).toChar()
            ) + HexUtils.toHex(responseBytes) +
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f67).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28b).toChar()
            )
    }

    @JvmStatic
    fun describeResponse(result: ApduResult): String {
        return try {
            describeResultText(result)
        } catch (exception: Exception) {
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2ae).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f5c).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2761).toChar()
            ) + ExceptionMessages.describe(exception) +
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27b1).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2763).toChar()
                )
        }
    }

    /**
     * Builds the response summary: a cleaned-up status text, the status word as hex, and, when the
     * response carries data, a formatted data length.
     */
    private fun describeResultText(result: ApduResult): String {
        // Only the size of the data goes into the text, never its content. For example, a response
        // with 12 data bytes passes 12 as the single format argument, and a response without data
        // adds an empty string.
        val data = if (result.hasData()) {
            String.format(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                    "",
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f4a).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf276f).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcf).toChar()
                ),
                result.data().size
            )
        } else {
            ""
        }
        val status = result.status().toString()
        // Cuts status.toString() from the first fixed marker up to the second. If either marker is
        // missing, indexOf returns -1; if the end comes before the start, substring throws.
        // describeResponse catches that and returns its fallback. The three replace calls that
        // follow remove two fixed substrings and swap a third for another fixed piece.
        val statusText = status.substring(
            status.indexOf(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fb9).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe1).toChar()
                )
            ),
            status.indexOf(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fff).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2761).toChar()
                )
            )
        )
            .replace(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d29a).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2765).toChar()
                ),
                ""
            )
            .replace(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fba).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d288).toChar()
                ),
                ""
            )
            .replace(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d256).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28b).toChar()
                ),
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                    "",
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f0d).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc6).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcc).toChar()
                )
            )
        // The final layout is the cleaned status text, a fixed separator, the status word in hex,
        // another separator, and the optional data-length text, which is empty when the response
        // has no data.
        return statusText +
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fb8).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf272f).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fca).toChar()
            ) + result.status().toHexString() +
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f02).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d289).toChar()
            ) + data
    }

    @Suppress("ComplexMethod", "LongMethod", "ReturnCount", "CyclomaticComplexMethod")
    private fun commandText(command: ApduCommand): String {
        // Prefix that records secure messaging and chaining. It is prepended to, or passed as a
        // format argument into, every text this method returns.
        var result = ""
        // The combined case must be tested first. Each flag on its own would also satisfy one of
        // the later branches and would then pick the single-flag label. A command with neither
        // flag leaves the prefix empty.
        if (command.usesSecureMessaging() && command.isChained()) {
            result += u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2fe).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2f1).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28f).toChar()
            )
        } else if (command.isChained()) {
            result += u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fc0).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2760).toChar()
            )
        } else if (command.usesSecureMessaging()) {
            result += u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f46).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f67).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe2).toChar()
            )
        }
        // Each template is rebuilt on every call. If two templates share their first three header
        // bytes, the earlier check wins, so reordering these blocks can change which label a
        // command gets.
        val selectAidCommand = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
        if (sameCommandHeader(selectAidCommand, command)) {
            // Appends the raw command data as hex, with no further parsing.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f14).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe3).toChar()
            ) + HexUtils.toHex(command.data)
        }
        val selectAdfCommand = SeosApduFactory.selectAdfCommand(ADF_INDEX, NO_AIDS)
        if (sameCommandHeader(selectAdfCommand, command)) {
            // The payload is read as a sequence of objects by describeObjects, which renders the
            // OIDs in dotted form and skips other objects.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f0a).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf276d).toChar()
            ) + describeObjects(command.data)
        }
        // Templates are built with both flags false. Because the match may ignore P2, list
        // commands with any P2 value reach this branch, and their P2 bits are then decoded below.
        val listAdfCommand = SeosApduFactory.listAdfCommand(false, false)
        if (sameCommandHeader(listAdfCommand, command)) {
            var types = ""
            // Index 3 of an ISO 7816-4 command header (CLA, INS, P1, P2) is P2.
            val p2 = command.header[3]
            // The both-bits test must come first, or a P2 with both bits set would stop at the
            // single-bit branch. As BitOperation.isBitSet reports them: both bits set gives the
            // first label, only bit 0 the second, only bit 1 the third, and neither leaves types
            // empty.
            if (BitOperation.isBitSet(p2, 0) && BitOperation.isBitSet(p2, 1)) {
                types = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2716).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28b).toChar()
                );
            } else if (BitOperation.isBitSet(p2, 0)) {
                types = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f5c).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d289).toChar()
                );
            } else if (BitOperation.isBitSet(p2, 1)) {
                types = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                    "",
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27b0).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f1f).toChar(),
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2760).toChar()
                );
            }
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2779).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc4).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe6).toChar()
            ) + types
        }
        val selectGlobalAdfWithResponseCommand =
            SeosApduFactory.selectGlobalAdfWithResponseCommand(ADF_INDEX)
        if (sameCommandHeader(selectGlobalAdfWithResponseCommand, command)) {
            // Unlike most branches, this one passes the prefix into String.format together with
            // P2, so the fixed pattern decides where the prefix and the P2 byte appear.
            return String.format(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                    "",
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27be).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f64).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcb).toChar()
                ),
                result,
                command.header[3]
            )
        }
        val selectGlobalAdfCommand = SeosApduFactory.selectGlobalAdfCommand()
        if (sameCommandHeader(selectGlobalAdfCommand, command)) {
            // Returns the prefix and a fixed label only. The payload is not described.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2af).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2cf).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2765).toChar()
            )
        }
        val challengeCommand = SeosApduFactory.getChallengeCommand(ADF_INDEX, EMPTY_BYTES)
        if (sameCommandHeader(challengeCommand, command)) {
            // Stays empty unless the payload parses as TLV and contains one of the two known tags.
            var lastParameters = "";
            val tlvObjects = tryParseTlv(command)
            if (tlvObjects != null) {
                // TAG_A is tested before TAG_B, so a payload holding both gets the TAG_A label.
                if (tlvObjects.contains(TlvParser.TAG_A)) {
                    lastParameters = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                        "",
                        (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d25b).toChar(),
                        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f10).toChar(),
                        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fce).toChar()
                    )
                } else if (tlvObjects.contains(TlvParser.TAG_B)) {
                    lastParameters = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                        "",
                        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f51).toChar(),
                        (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d286).toChar()
                    )
                }
            }
            // Four format arguments, in this order: prefix, tag label, P2, and the full data as
            // hex.
            return String.format(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                    "",
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d293).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d299).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc8).toChar()
                ),
                result,
                lastParameters,
                command.header[3],
                HexUtils.toHex(command.data)
            )
        }
        val getDataCommand = SeosApduFactory.getDataCommand(EMPTY_BYTES)
        if (sameCommandHeader(getDataCommand, command)) {
            var tagFilter = ""
            // Without data, tagFilter stays empty and only the prefix and label are returned.
            if (hasNonEmptyData(command)) {
                val data = command.data;
                // A first byte equal to FIRST_TAG_BYTE drops two leading bytes, for example 5C 02
                // DF 01 dumps the hex of DF 01. A first byte equal to SECOND_TAG_BYTE drops only
                // one. With FIRST_TAG_BYTE and a single-byte payload, copyOfRange(2, 1) throws,
                // and describeCommand returns its fallback.
                if (data[0] == FIRST_TAG_BYTE) {
                    tagFilter = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                        "",
                        (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d243).toChar(),
                        (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe2).toChar()
                    ) + HexUtils.toHex(data.copyOfRange(2, data.size))
                } else if (data[0] == SECOND_TAG_BYTE) {
                    tagFilter = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                        "",
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27c7).toChar(),
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2761).toChar()
                    ) + HexUtils.toHex(data.copyOfRange(1, data.size))
                }
            }
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fb1).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28e).toChar()
            ) + tagFilter
        }
        val putDataCommand = SeosApduFactory.putDataCommand()
        if (sameCommandHeader(putDataCommand, command)) {
            // tlvText reads at most one object from the payload. It is empty when there is no data
            // or the read fails, and in that case no tag text is appended.
            val tlvText = tlvText(command)
            var tagMatch = ""
            if (tlvText.isNotEmpty()) {
                tagMatch = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d20b).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe7).toChar()
                ) + tlvText
            }
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d29d).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcc).toChar()
            ) + tagMatch
        }
        val amrCommand = SeosApduFactory.amrCommand()
        if (sameCommandHeader(amrCommand, command)) {
            // Appends the full payload as hex.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f5f).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2767).toChar()
            ) + HexUtils.toHex(command.data)
        }
        val removeApplicationCommand = SeosApduFactory.removeApplicationCommand(EMPTY_OID)
        if (sameCommandHeader(removeApplicationCommand, command)) {
            // Like the select-ADF branch, it lists the OIDs found in the payload through
            // describeObjects.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f7e).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f51).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28f).toChar()
            ) + describeObjects(command.data)
        }

        val getResponseCommand = SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING)
        if (sameCommandHeader(getResponseCommand, command)) {
            var expectedLength = ""
            // An expected length is shown only when the command carries an Le value. Otherwise the
            // output ends after the label.
            if (command.le != null) {
                expectedLength = String.format(
                    u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                        "",
                        (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fd7).toChar(),
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf276b).toChar(),
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2765).toChar()
                    ),
                    command.le
                )
            }
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fb3).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fef).toChar()
            ) + expectedLength
        }

        val activateAdfCommand = SeosApduFactory.activateAdfCommand(EMPTY_OID.seosData(), false)
        // sameHeaderOnly needs all four header bytes to match, including P2. A command whose P2
        // differs from the one the factory builds for these arguments falls through to the later
        // checks instead of matching here.
        if (sameHeaderOnly(activateAdfCommand, command)) {
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f18).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d288).toChar()
            ) + describeObjects(command.data)
        }

        val activateGlobal = SeosApduFactory.activateGlobal()
        if (sameHeaderOnly(activateGlobal, command)) {
            // Returns only the prefix and a fixed label, after an exact four-byte header match.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f74).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcb).toChar()
            )
        }

        val activateGlobalOneTime = SeosApduFactory.activateGlobalOneTime()
        if (sameHeaderOnly(activateGlobalOneTime, command)) {
            // Same exact-header rule as the previous check. The two global activation forms are
            // told apart only by their full headers.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f9e).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc6).toChar()
            )
        }

        val deactivateAdfCommand = SeosApduFactory.deactivateAdfCommand(EMPTY_OID.seosData(), false)
        if (sameHeaderOnly(deactivateAdfCommand, command)) {
            // Mirrors the activate-ADF branch: exact header match, then the OIDs from the payload.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f18).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28c).toChar()
            ) + describeObjects(command.data)
        }

        val deactivateGlobalCommand = SeosApduFactory.deactivateGlobalCommand()
        if (sameHeaderOnly(deactivateGlobalCommand, command)) {
            // Returns a fixed label after an exact header match, with no payload description.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f2c).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f5f).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28a).toChar()
            )
        }

        val akeCommand = SeosApduFactory.akeCommand(ADF_INDEX)
        if (sameCommandHeader(akeCommand, command)) {
            var tagMatch = ""
            val tlvObjects = tryParseTlv(command)
            if (tlvObjects != null) {
                // Both tags must be present. If either is missing, tagMatch stays empty and only
                // the prefix and P2 are formatted.
                if (tlvObjects.contains(SeosTag(0xa0)) && tlvObjects.contains(TlvParser.TAG_A)) {
                    val a0 = tlvObjects.getValue(SeosTag(0xa0))
                    val tagA = tlvObjects.getValue(TlvParser.TAG_A)
                    // substring(0, 16) keeps the first 16 hex characters, that is, the first 8
                    // bytes of each value. A 32-byte value gives 64 characters, of which 16 are
                    // kept. A value shorter than 8 bytes makes substring throw, and
                    // describeCommand falls back to the hex dump.
                    tagMatch = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                        "",
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27eb).toChar(),
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27aa).toChar(),
                        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcd).toChar()
                    ) + HexUtils.toHex(a0).substring(0, 16) +
                        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                            "",
                            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2791).toChar(),
                            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf276d).toChar()
                        ) +
                        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                            "",
                            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d263).toChar(),
                            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2766).toChar()
                        ) + HexUtils.toHex(tagA).substring(0, 16) +
                        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                            "",
                            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d208).toChar(),
                            (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe6).toChar()
                        )
                }
            }
            // Format arguments are the prefix, the tag text and P2, in that order.
            return String.format(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d289).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe1).toChar()
                ),
                result,
                tagMatch,
                command.header[3]
            )
        }
        val generalAuthenticateEcc = SeosApduFactory.generalAuthenticateEcc(ADF_INDEX)
        if (sameCommandHeader(generalAuthenticateEcc, command)) {
            var tagMatch = ""
            val tlvObjects = tryParseTlv(command)
            if (tlvObjects != null) {
                // TAG_A is checked before TAG_C, so only one value is shown. Each value is cut to
                // its first 8 bytes by the same substring rule as in the previous branch.
                if (tlvObjects.contains(TlvParser.TAG_A)) {
                    tagMatch =
                        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                            "",
                            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2b3).toChar(),
                            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fce).toChar()
                        ) + HexUtils.toHex(tlvObjects.getValue(TlvParser.TAG_A)).substring(0, 16) +
                            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                                "",
                                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d21c).toChar(),
                                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2762).toChar()
                            )
                } else if (tlvObjects.contains(TlvParser.TAG_C)) {
                    tagMatch =
                        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                            "",
                            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d21f).toChar(),
                            (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f4f).toChar(),
                            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2767).toChar()
                        ) + HexUtils.toHex(tlvObjects.getValue(TlvParser.TAG_C)).substring(0, 16) +
                            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                                "",
                                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f9d).toChar(),
                                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe3).toChar()
                            )
                }
            }

            return String.format(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27db).toChar(),
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28a).toChar()
                ),
                result,
                tagMatch,
                command.header[3]
            )
        }
        val generalAuthTerminalCommand = SeosApduFactory.generalAuthenticateEccTerminalMode(ADF_INDEX)
        if (sameCommandHeader(generalAuthTerminalCommand, command)) {
            var info = ""
            val tlvObjects = tryParseTlv(command)
            if (tlvObjects != null) {
                // The exact comparison of the whole payload hex with a fixed text comes first, and
                // it only runs when the payload also parses as TLV. Only when that comparison
                // fails are TAG_A and then TAG_C checked, each cut to 8 bytes as above.
                if (HexUtils.toHex(command.data) == u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                        "",
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2782).toChar(),
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27f1).toChar(),
                        (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28e).toChar()
                    )
                ) {
                    info = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                        "",
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2763).toChar(),
                        (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe6).toChar()
                    )
                } else if (tlvObjects.contains(TlvParser.TAG_A)) {
                    info =
                        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                            "",
                            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d23c).toChar(),
                            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcc).toChar()
                        ) + HexUtils.toHex(tlvObjects.getValue(TlvParser.TAG_A)).substring(0, 16) +
                            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                                "",
                                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fa2).toChar(),
                                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28d).toChar(),
                                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe2).toChar()
                            )
                } else if (tlvObjects.contains(TlvParser.TAG_C)) {
                    info =
                        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                            "",
                            (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27d1).toChar(),
                            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcd).toChar()
                        ) + HexUtils.toHex(tlvObjects.getValue(TlvParser.TAG_C)).substring(0, 16) +
                            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                                "",
                                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fb5).toChar(),
                                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28a).toChar()
                            )
                }
            }
            // Format arguments are the prefix, the info text and P2.
            return String.format(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fea).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fca).toChar()
                ),
                result,
                info,
                command.header[3]
            )
        }

        val adminSelectAdfCommand = SeosApduFactory.adminSelectAdfCommand(NO_AIDS)
        if (sameCommandHeader(adminSelectAdfCommand, command)) {
            // The payload is treated as an object list, as in the other select branches.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f87).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcf).toChar()
            ) + describeObjects(command.data)
        }

        val clearFS = SeosApduFactory.clearFileSystemCommand()
        if (sameCommandHeader(clearFS, command)) {
            // Returns only the prefix and a label; any payload is ignored.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f75).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28d).toChar()
            )
        }
        val initFS = SeosApduFactory.initializeFileSystemCommand(EMPTY_BYTES)
        if (sameCommandHeader(initFS, command)) {
            // Appends the payload as hex, unparsed.
            return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2ac).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe1).toChar()
            ) + HexUtils.toHex(command.data)
        }

        // Reached only when no template matched. It keeps the whole command as hex so nothing is
        // lost from the log.
        return result + u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
            "",
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d26b).toChar(),
            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcf).toChar()
        ) + command.toHexString()
    }

    private fun tryParseTlv(command: ApduCommand): TlvObjects? {
        // Returns null when there is no data or when TlvParser throws anything, so callers only
        // need a null check before looking up tags.
        if (hasNonEmptyData(command)) {
            try {
                return TlvParser.parse(command.data)
            } catch (exception: Exception) {
                // Ignoring this exception
            }
        }
        return null
    }

    private fun tlvText(command: ApduCommand): String {
        // Formats the tag number and the hex data of the first object in the payload. It returns
        // an empty string when no object can be read, which the put-data branch uses to leave out
        // its tag text.
        val seosObject = tryReadObject(command)
        return if (seosObject != null) {
            String.format(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                    "",
                    (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d209).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe4).toChar()
                ),
                seosObject.seosTag().tag(),
                HexUtils.toHex(seosObject.seosData())
            )
        } else {
            ""
        }
    }

    private fun tryReadObject(command: ApduCommand): SeosObject? {
        // Only IOException is swallowed here. Any other exception from SeosInputStream reaches
        // describeCommand and produces its fallback.
        if (hasNonEmptyData(command)) {
            try {
                val inputStream = SeosInputStream(command.data)
                return inputStream.readObject()
            } catch (exception: IOException) {
                // Ignoring this exception
            }
        }
        return null
    }

    private fun hasNonEmptyData(command: ApduCommand): Boolean {
        // Treats a null payload and an empty payload alike, so the parsing helpers never try to
        // read an absent payload.
        return command.data != null && !command.data.isEmpty()
    }

    // Matches on the full header, or on its first three bytes only
    private fun sameCommandHeader(command1: ApduCommand, command2: ApduCommand): Boolean {
        // The template is copied with the incoming command's secure-messaging and chaining flags,
        // so both headers carry the same flag state before any bytes are compared.
        val withoutData = command1.copyWithoutData(
            command2.usesSecureMessaging(),
            command2.isChained()
        )
        // The second test compares CLA, INS and P1 only, so a command that differs from the
        // template only in P2 still matches.
        return withoutData.header.contentEquals(command2.header) ||
            byteArrayOf(
                withoutData.header[0],
                withoutData.header[1],
                withoutData.header[2]
            ).contentEquals(byteArrayOf(command2.header[0], command2.header[1], command2.header[2]))
    }

    private fun sameHeaderOnly(command1: ApduCommand, command2: ApduCommand): Boolean {
        // Unlike sameCommandHeader, there is no three-byte fallback: all header bytes must be
        // equal.
        val withoutData = command1.copyWithoutData(
            command2.usesSecureMessaging(),
            command2.isChained()
        )
        return withoutData.header.contentEquals(command2.header)
    }

    private fun oidToString(oid: Oid): String =
        ASN1ObjectIdentifier.getInstance(oid.tlvEncode()).id

    /**
     * Lists the OIDs found in a payload, joined by a fixed separator.
     */
    private fun describeObjects(objects: ByteArray?): String {

        return try {
            // The whole sequence is consumed by joinToString inside the try, so an IOException
            // raised midway during lazy reading is still caught here.
            val inputStream = SeosInputStream(objects)

            // generateSequence stops at the first null returned by readObject. mapNotNull then
            // keeps only Oid objects as text, and any other object becomes null and is dropped.
            generateSequence { inputStream.readObject() }
                .mapNotNull { seosObject ->
                    when (seosObject) {
                        is Oid -> oidToString(seosObject)
                        else -> {
                            val message = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                                "",
                                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f1d).toChar(),
                                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe4).toChar()
                            ) + ExceptionMessages.describe(seosObject)
                            null
                        }
                    }
                }
                .joinToString(
                    separator = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                        "",
                        (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2ed).toChar(),
                        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fc8).toChar()
                    )
                )
        } catch (exception: IOException) {
            // On an IOException while reading, the whole list is replaced by a fixed text, so OIDs
            // read before the failure are not shown.
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d238).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2760).toChar()
            )
        }
    }
}

package app.codec

import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants

/** The SELECT answers that a reader channel gives itself. */
object ApduPayloads {
    private const val FCI_TEMPLATE = 0x6F
    private const val DF_NAME = 0x84

    /** Whether the AID is one that the channel answers: the credential applet's. */
    @JvmStatic
    fun isSeosAppletAid(aid: ByteArray?): Boolean = SeosConstants.getSeosAppletAid().contentEquals(aid)

    /** The success answer to a SELECT of that AID: its FCI (the DF name) and 9000. */
    @JvmStatic
    fun toResult(aid: ByteArray): ApduResult {
        val dfName = byteArrayOf(DF_NAME.toByte(), aid.size.toByte()) + aid
        val fci = byteArrayOf(FCI_TEMPLATE.toByte(), dfName.size.toByte()) + dfName
        return ApduResult(fci + StatusWord.NO_ERROR.toBytes())
    }
}

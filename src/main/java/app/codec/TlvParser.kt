package app.codec

import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosTag
import java.io.IOException

/**
 * Reads a BER-TLV block into its objects by tag. The objects inside a constructed object are read too.
 */
object TlvParser {
    @JvmField
    val TAG_A = SeosTag(0x81)

    @JvmField
    val TAG_B = SeosTag(0x82)

    @JvmField
    val TAG_C = SeosTag(0x83)

    private const val CONSTRUCTED = 0x20

    /** @throws IOException when an object is cut off */
    @JvmStatic
    @Throws(IOException::class)
    fun parse(bytes: ByteArray): TlvObjects {
        val objects = LinkedHashMap<SeosTag, ByteArray>()
        collect(bytes, objects)
        return objects
    }

    private fun collect(bytes: ByteArray, objects: MutableMap<SeosTag, ByteArray>) {
        val input = SeosInputStream(bytes)
        generateSequence { input.readObject() }.forEach { seosObject ->
            val tag = seosObject.seosTag()
            objects[tag] = seosObject.seosData()
            if (firstByte(tag.tag()) and CONSTRUCTED != 0) {
                collect(seosObject.seosData(), objects)
            }
        }
    }

    private fun firstByte(tag: Int): Int {
        var first = tag
        while (first > 0xFF) {
            first = first ushr 8
        }
        return first
    }
}

package app.codec

import com.assaabloy.seos.access.domain.SeosTag

/** The objects of a BER-TLV block by tag, as [TlvParser.parse] reads them. */
typealias TlvObjects = Map<SeosTag, ByteArray>

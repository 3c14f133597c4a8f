/*
 * Bound, mutable, zero-argument property reference over a PropertyHolder. Its get and set call the
 * same PropertyHolder.readProperty and writeProperty pair as FallbackProperty, so both references
 * reach one accessor and differ only in decoded name and signature. Name takes three XOR-derived
 * characters through decodeKey, and signature takes two through decode.
 */
package app.codec

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class NetworkSupportProperty(domain: PropertyHolder) : MutablePropertyReference0(domain) {
    override val name: String
        get() {
            return StringDecoder.decodeKey(
                "",
                (CharKeyFour.keyMaskC() xor 0x13F10FAA.toInt()).toChar(),
                (CharKeyLookup.keyMaskD() xor 0x26BF27AB.toInt()).toChar(),
                (CharKeyLookup.keyMaskD() xor 0x26BF2761.toInt()).toChar()
            )
        }

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(PropertyHolder::class.java)

    override fun getSignature(): String = StringDecoder.decode(
        "",
        (CharKeyTwo.keyMaskA() xor 0x6E682F12.toInt()).toChar(),
        (CharKeyFour.keyMaskC() xor 0x13F10FC9.toInt()).toChar()
    )

    override fun get(): Any? {
        return PropertyHolder.readProperty(receiver as PropertyHolder)
    }

    override fun set(value: Any?) {
        PropertyHolder.writeProperty(receiver as PropertyHolder, value as PropertyValue?)
    }
}

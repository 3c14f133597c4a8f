/*
 * Wraps a PropertyHolder as a bound, mutable, zero-argument Kotlin property reference. Name and
 * signature are rebuilt on every call by StringDecoder.decodeKey from characters made by XORing
 * key-mask results with constants. Get and set pass the receiver to PropertyHolder.readProperty
 * and writeProperty.
 */
package app.codec

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class FallbackProperty(domain: PropertyHolder) : MutablePropertyReference0(domain) {
    override val name: String
        get() {
            return StringDecoder.decodeKey(
                "",
                (CharKeyLookup.keyMaskD() xor 0x26BF277B.toInt()).toChar(),
                (CharKeyFour.keyMaskC() xor 0x13F10F69.toInt()).toChar(),
                (CharKeyFour.keyMaskC() xor 0x13F10FC9.toInt()).toChar()
            )
        }

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(PropertyHolder::class.java)

    override fun getSignature(): String = StringDecoder.decodeKey(
        "",
        (CharKeyTwo.keyMaskA() xor 0x6E682F29.toInt()).toChar(),
        (CharKeyFour.keyMaskC() xor 0x13F10FC0.toInt()).toChar(),
        (CharKeyLookup.keyMaskD() xor 0x26BF2762.toInt()).toChar()
    )

    override fun get(): Any? {
        return PropertyHolder.readProperty(receiver as PropertyHolder)
    }

    override fun set(value: Any?) {
        // A null value passes the cast, but a value that is not a PropertyValue throws
        // ClassCastException before writeProperty runs.
        PropertyHolder.writeProperty(receiver as PropertyHolder, value as PropertyValue?)
    }
}

/*
 * Presents the networkCondition field of an EntryList as a bound, mutable, zero-argument Kotlin
 * property reference. Get and set use that field directly on the constructor's receiver. Name
 * comes from two XOR-derived characters through StringDecoder.decode, and signature from three
 * through decodeKey, rebuilt on each call.
 */
package app.codec

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class NetworkConditionProperty(list: EntryList) : MutablePropertyReference0(list) {
    override val name: String
        get() {
            return StringDecoder.decode(
                "",
                (CharKeyTwo.keyMaskA() xor 0x6E682F28.toInt()).toChar(),
                (CharKeyStore.keyMaskB() xor 0x4199D28B.toInt()).toChar()
            )
        }

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(EntryList::class.java)

    override fun getSignature(): String = StringDecoder.decodeKey(
        "",
        (CharKeyStore.keyMaskB() xor 0x4199D2F7.toInt()).toChar(),
        (CharKeyLookup.keyMaskD() xor 0x26BF27BE.toInt()).toChar(),
        (CharKeyTwo.keyMaskA() xor 0x6E682FE3.toInt()).toChar()
    )

    override fun get(): Any? {
        return (receiver as EntryList).networkCondition
    }

    /**
     * Null clears the field, and a value of any type other than NetworkCondition throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as EntryList).networkCondition = value as EntryList.NetworkCondition?
    }
}

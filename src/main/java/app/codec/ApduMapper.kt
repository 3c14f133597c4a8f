/*
 * Declares a contract that maps a sequence of Command objects to another sequence.
 */
package app.codec

interface ApduMapper {
    fun transformAll(stream: Iterable<Command>): Iterable<Command>
}

/*
 * Runs migration commands in order as a Task, collecting descriptions of ADD commands for an
 * optional KeyDataStore. A FAIL command or any ApiException goes to reportFailure, which reports
 * the commands added so far and throws, so later commands are skipped and no snapshot is sent.
 * When every command gets through, a snapshot is reported only if something was added, and the
 * result wraps the callback when one is given.
 */
package app.codec

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.LoggerFactory

class MigrationRunner(
    private val commands: List<MigrationCommand>,
    private val reporter: KeyDataStore? = null,
    private val callback: MobileKeysCallback? = null
) : Task {

    private val logger = LoggerFactory.getLogger(MigrationRunner::class.java)

    override fun run(): TaskResult {
        val summary = commands.size.toString() + StringDecoder.decodeKey(
            "",
            (CharKeyTwo.keyMaskA() xor 0x6e682f92).toChar(),
            (CharKeyStore.keyMaskB() xor 0x4199d2bf).toChar(),
            (CharKeyFour.keyMaskC() xor 0x13f10fc9).toChar()
        )
        // Holds descriptions in command order, so a failure report lists only the ADD commands
        // handled before the failing one.
        val added = mutableListOf<String>()
        commands.forEach { command ->
            StringDecoder.decode("", (CharKeyTwo.keyMaskA() xor 0x6e682ff1).toChar(), (CharKeyTwo.keyMaskA() xor 0x6e682fe2).toChar()) + StringTable.describe(command)
            // Any ApiException raised while handling a command aborts the whole migration
            try {
                when (command.kind()) {
                    MigrationCommand.Kind.PASS -> StringDecoder.decode("", (CharKeyTwo.keyMaskA() xor 0x6e682ffc).toChar(), (CharKeyStore.keyMaskB() xor 0x4199d28a).toChar()) + StringTable.describe(command)
                    // Only ADD grows the list, and kinds without a branch do nothing.
                    MigrationCommand.Kind.ADD -> added.add(StringTable.describe(command))
                    MigrationCommand.Kind.FAIL -> reportFailure(
                        added, StringTable.describe(command), null
                    )
                    else -> {}
                }
            } catch (e: ApiException) {
                reportFailure(added, StringTable.describe(command), e)
            }
        }
        // Reached only if no command failed, since reportFailure never returns; with no ADD
        // commands or a null reporter, nothing is reported.
        if (added.isNotEmpty()) {
            reporter?.report(CommandsSnapshot(added))
        }
        // An empty command list with no callback returns EmptyTaskResult(true) and reports
        // nothing.
        return callback?.let { CallbackTaskResult(callback) } ?: EmptyTaskResult(true)
    }

    // Reports the failed command, then always throws a MigrationException
    private fun reportFailure(added: MutableList<String>, message: String, e: ApiException?): Nothing {
        val m = StringBuilder(
            StringDecoder.decode("", (CharKeyFour.keyMaskC() xor 0x13f10feb).toChar(), (CharKeyTwo.keyMaskA() xor 0x6e682fe4).toChar()) + message).apply {
            append(
                StringDecoder.decodeKey("", (CharKeyFour.keyMaskC() xor 0x13f10f95).toChar(), (CharKeyLookup.keyMaskD() xor 0x26bf274b).toChar(), (CharKeyLookup.keyMaskD() xor 0x26bf2764).toChar()))
        }.toString()
        reporter?.report(FailureReport(added, message))
        // A caught ApiException becomes the cause; a FAIL command passes null and takes the branch
        // without a cause.
        e?.let {
            throw MigrationException(StringDecoder.decode("", (CharKeyTwo.keyMaskA() xor 0x6e682f2e).toChar(), (CharKeyStore.keyMaskB() xor 0x4199d286).toChar()) + message, it)
        }?:throw MigrationException(StringDecoder.decodeKey("", (CharKeyLookup.keyMaskD() xor 0x26bf279f).toChar(), (CharKeyStore.keyMaskB() xor 0x4199d27f).toChar(), (CharKeyFour.keyMaskC() xor 0x13f10fcc).toChar()) + message)
    }

}

package app.codec

import android.content.Intent
import org.slf4j.LoggerFactory

/**
 * Sees each intent the library sends to start its services, just before it is sent.
 */
object IntentBroker {
	val sender: Sender = Sender { tag, intent ->
		LoggerFactory.getLogger(IntentBroker::class.java).debug("{} {}", tag, intent)
	}

	fun interface Sender {
		fun send(tag: String, intent: Intent)
	}
}

/*
 * Runs a preparatory call on the given key, then passes it to AkeKeyProcessor.
 */
package app.codec

import com.assaabloy.mobilekeys.api.tsm.SetupAkeKey

fun setupAkeKey(akeKey: SetupAkeKey) {
    akeKey.ЂЂЂЂ04020402Ђ()
    StateToken.Kind.DEFAULT
    AkeKeyProcessor.process(akeKey)
}

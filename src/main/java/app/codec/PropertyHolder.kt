package app.codec

/**
 * Holds one property value, read and written through property references such as FallbackProperty.
 */
class PropertyHolder {
	private var value: PropertyValue? = null

	companion object {
		@JvmStatic
		fun readProperty(holder: PropertyHolder): Any? = holder.value

		@JvmStatic
		fun writeProperty(holder: PropertyHolder, value: PropertyValue?) {
			holder.value = value
		}
	}
}

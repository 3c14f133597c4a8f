package app.codec;

/**
 * The key store aliases that stored data is encrypted under.
 */
public final class KeySlots {

    private KeySlots() {
    }

    public enum Slot {
        DEFAULT,
        SPARE;

        /**
         * @return the slot named by the alias, or the fallback if the alias names none.
         */
        public static Slot resolve(String alias, Slot fallback) {
            for (Slot slot : values()) {
                if (slot.name().equals(alias)) {
                    return slot;
                }
            }
            return fallback;
        }

        /**
         * @return the slot that a key rotation moves to; this slot keeps its key meanwhile.
         */
        public Slot toSlot() {
            return this == DEFAULT ? SPARE : DEFAULT;
        }
    }
}

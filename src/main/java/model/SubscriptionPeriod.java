/*
 * Maps store product identifiers to pro-unlock periods. Companion.fromProductId matches
 * identifiers without regard to case and returns NONE when nothing matches. The static
 * fromProductId forwards to the companion, so Java callers don't need to go through Companion.
 */
package model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum SubscriptionPeriod {

    /**
     * NONE's identifier is the four-letter text "null", not a null reference, so getProductId and
     * toString never return null.
     */
    NONE("null"),

    LIFETIME("unlock_pro"),
    ONE_MONTH("unlock_pro_1month"),
    THREE_MONTHS("unlock_pro_3month"),
    SIX_MONTHS("unlock_pro_6month"),
    TWELVE_MONTHS("unlock_pro_12month");

    private final String productId;

    SubscriptionPeriod(final String label) {
        this.productId = label;
    }

    public String getProductId() {
        return this.productId;
    }

    @Override
    public String toString() {
        return this.productId;
    }

    public static final Companion Companion = new Companion(null);
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(SubscriptionPeriod.values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    public static SubscriptionPeriod fromProductId(final String productId) {
        return Companion.fromProductId(productId);
    }

    public static final class Companion {
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public SubscriptionPeriod fromProductId(final String productId) {
            final var entries = SubscriptionPeriod.getEntries();
            var bestGuess = (SubscriptionPeriod) null;
            for (final Object item : entries) {
                final SubscriptionPeriod entry = (SubscriptionPeriod) item;
                if (kotlin.text.StringsKt.equals(entry.getProductId(), productId, true)) {
                    bestGuess = entry;
                    break;
                }
            }
            // For example, "UNLOCK_PRO_3MONTH" yields THREE_MONTHS, while "unlock_pro_2month" or
            // null yields NONE, so the result is never null.
            bestGuess = bestGuess != null ? bestGuess : NONE;
            return bestGuess;
        }
    }
}

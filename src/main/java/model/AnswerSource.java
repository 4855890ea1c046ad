/*
 * Lists the two answer sources, each carrying a label that is used both as its toString text and
 * for reverse lookup. Companion.fromLabel scans the constants in declaration order, compares
 * labels without regard to case, and falls back to PREDEFINED when nothing matches.
 */
package model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum AnswerSource {

    KEYBOARD("Keyboard"),
    PREDEFINED("predefinedAnswers");

    private final String label;

    AnswerSource(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public static final Companion Companion = new Companion(null);
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(AnswerSource.values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public static final class Companion {
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public AnswerSource fromLabel(final String label) {
            final var entries = AnswerSource.getEntries();
            AnswerSource bestGuess = null;
            for (final Object item : entries) {
                final AnswerSource entry = (AnswerSource) item;
                if (kotlin.text.StringsKt.equals(entry.getLabel(), label, true)) {
                    bestGuess = entry;
                    break;
                }
            }
            // For example, "keyboard" yields KEYBOARD, while null or "touch" yields PREDEFINED, so
            // callers never receive null.
            return bestGuess != null ? bestGuess : PREDEFINED;
        }
    }
}

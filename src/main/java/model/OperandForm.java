/*
 * Lists three operand forms, each identified by a label. Companion.fromLabel maps a label back to
 * its constant without regard to case, and getDefault chooses a form at random.
 */
package model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum OperandForm {

    FIRST_OPERAND("firstForm"),
    RESULT("resultForm"),
    MIXED("mixedForm");

    private final String label;

    OperandForm(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public static final Companion Companion = new Companion(null);
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(OperandForm.values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    public static final class Companion {
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public OperandForm fromLabel(final String label) {
            final var entries = OperandForm.getEntries();
            OperandForm bestGuess = null;
            for (final Object item : entries) {
                final OperandForm entry = (OperandForm) item;
                if (kotlin.text.StringsKt.equals(entry.getLabel(), label, true)) {
                    bestGuess = entry;
                    break;
                }
            }
            // For example, "MIXEDFORM" yields MIXED, while null or an unknown label yields RESULT,
            // so callers never receive null.
            return bestGuess != null ? bestGuess : RESULT;
        }

        // picks FIRST_OPERAND or RESULT at random
        public OperandForm getDefault() {
            // MIXED is never returned here, and each call draws again from Random.Default, so a
            // caller that needs a stable default must keep the first result.
            return kotlin.collections.ArraysKt.random(new OperandForm[]{FIRST_OPERAND, RESULT}, kotlin.random.Random.Default);
        }
    }
}

package model;

import u2.g_2;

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
    private static final o2.a_2 entries = o2.b_2.a(OperandForm.values());

    public static o2.a_2 getEntries() {
        return entries;
    }

    public static final class Companion {
        public Companion(final g_2 marker) {
            this();
        }

        private Companion() {
        }

        public OperandForm fromLabel(final String label) {
            final var entries = OperandForm.getEntries();
            var bestGuess = (OperandForm) null;
            for (final Object item : entries) {
                final OperandForm entry = (OperandForm) item;
                if (B2.e_2.h(entry.getLabel(), label, true)) {
                    bestGuess = entry;
                    break;
                }
            }
            // Unknown labels fall back to RESULT, which differs from getDefault, where
            // FIRST_OPERAND is also possible.
            bestGuess = bestGuess != null ? bestGuess : RESULT;
            return bestGuess;
        }

        // picks FIRST_OPERAND or RESULT at random
        public OperandForm getDefault() {
            // MIXED is never returned here. It can only come from fromLabel.
            return (OperandForm) k2.f_2.q(new OperandForm[]{FIRST_OPERAND, RESULT}, w2.c_2.e);
        }
    }
}

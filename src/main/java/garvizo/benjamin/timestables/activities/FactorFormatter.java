package garvizo.benjamin.timestables.activities;

import java.util.Locale;

import t2.l_2;

import u2.m_2;
import u2.x_2;

// Formats each selected factor for the joined list in the result hint.
final class FactorFormatter extends m_2 implements l_2 {

    /**
     * Formats with the default locale, so the digits follow that locale's zero digit.
     */
    public final CharSequence format(int it) {
        x_2 stringCompanionObject = x_2.a;
        String format = String.format(Locale.getDefault(), "%d", new Object[]{(it)});
        u2.l_2.d(format, "format(...)");
        return format;
    }

    /**
     * Called by the join in ResultActivity. Each list element arrives boxed and is unwrapped as a
     * Number.
     */
    @Override
    public Object m(Object o) {
        return format(((Number) o).intValue());
    }

    FactorFormatter() {
        super(1);
    }
    /**
     * The formatter holds no state, so one shared instance serves every call.
     */
    public static final FactorFormatter INSTANCE = new FactorFormatter();
}

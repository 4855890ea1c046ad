/*
 * Stateless one-argument function object that renders an integer as decimal text in the default
 * locale.
 */
package garvizo.benjamin.timestables.activities;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

// Formats each selected factor for the joined list in the result hint.
final class FactorFormatter extends Lambda implements Function1 {

    public final CharSequence format(int it) {
        String format = String.format(Locale.getDefault(), "%d", new Object[]{(it)});
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    @Override
    public Object invoke(Object o) {
        // Accepts any boxed Number and takes its int value; other argument types throw
        // ClassCastException.
        return format(((Number) o).intValue());
    }

    FactorFormatter() {
        super(1);
    }
    /**
     * Shared instance; it holds no state.
     */
    public static final FactorFormatter INSTANCE = new FactorFormatter();
}

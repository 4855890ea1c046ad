/*
 * Holds two integer factors, exposed only through getters, with equality and hashing both based on
 * the two factors, so equal pairs collapse in hash-based collections. It is Serializable with a
 * fixed version id, so serialized forms stay compatible while the id is unchanged.
 */
package garvizo.benjamin.timestables;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Calculation implements Serializable {

    private static final long serialVersionUID = -140254702465752620L;

    private int factor1;
    private int factor2;

    public Calculation(int factor1, int factor2) {
        this.factor1 = factor1;
        this.factor2 = factor2;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Calculation)) {
            return false;
        } else {
            return (factor1 == ((Calculation) obj).factor1 && factor2 == ((Calculation) obj).factor2);
        }
    }

    public final int getFactor1() {
        return factor1;
    }

    public final int getFactor2() {
        return factor2;
    }

    @Override
    public int hashCode() {
        // Example: factors 3 and 7 give 4711*3+7 = 14140; equal pairs always hash equally because
        // both fields feed the sum.
        return 4711 * factor1 + factor2;
    }

    /**
     * Holds no state and adds no methods.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion{
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion(){
        }
    }
}

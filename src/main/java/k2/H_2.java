package k2;

/**
 * Facade over the set helpers of I_2 and J_2, as the code calls them.
 */
public final class H_2 extends J_2 {
    private H_2() {}
}

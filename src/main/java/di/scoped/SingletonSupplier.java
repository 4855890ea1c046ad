package di.scoped;

/**
 * Adds no members of its own, so it only marks a Provider as single-instance.
 */
public interface SingletonSupplier<T> extends javax.inject.Provider<T> {}

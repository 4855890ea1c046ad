package di.scoped;

/**
 * Adds no members of its own, so it only marks an a_2 as single-instance.
 */
public interface SingletonSupplier<T> extends i2.a_2<T> {}

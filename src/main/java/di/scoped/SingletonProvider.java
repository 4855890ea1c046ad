package di.scoped;

import javax.inject.Provider;

/**
 * Singleton provider for scoped bindings.
 */
public final class SingletonProvider<T> implements Provider<T> {

  /**
   * Sentinel distinct from every provided object, so a provider that returns null still counts as
   * initialized and is not called again.
   */
  private static final Object UNINITIALIZED = new Object();

  // provider starts out non-null and becomes null after value is initialized
  private volatile Provider<T> provider;

  /**
   * Read without the lock on the fast path. Being volatile, a value stored inside the lock is
   * visible to other threads afterwards.
   */
  private volatile Object value = UNINITIALIZED;

  private SingletonProvider(Provider<T> provider) {
    this.provider = provider;
  }

  /**
   * An argument that is already a SingletonProvider comes back unchanged, so wrapping twice never
   * adds a second caching layer.
   */
  public static <P extends Provider<T>, T> Provider<T> wrap(
      P provider) {
    com.google.android.datatransport.runtime.dagger.internal.Preconditions.checkNotNull(provider);
    if (provider instanceof SingletonProvider) {
      // no need to wrap again
      return provider;
    }

    return new SingletonProvider<T>(provider);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    Object result = value;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = value;
        if (result == UNINITIALIZED) {
          // the current value is read only after the provider has run, so recursive calls are detected
          Object instance = provider.get();
          value = resolve(value, instance);
          result = instance;

          /* Get rid of reference to provider when it is initialized so it
           * can be GC'd
           */
          provider = null;
        }
      }
    }
    return (T) result;
  }

  /**
   * Accepts a first assignment, or the same instance again. A recursive get() that already stored
   * a different object ends in IllegalStateException.
   */
  public static Object resolve(Object current, Object newInstance) {
    if (current == UNINITIALIZED) {
      return newInstance;
    } else if (current != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + current
              + " & "
              + newInstance
              + ". This is likely due to a circular dependency.");
    } else {
      return newInstance;
    }
  }
}

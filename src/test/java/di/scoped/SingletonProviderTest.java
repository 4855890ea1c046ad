/*
 * Tests SingletonProvider.wrap. The first test shows that the wrapped supplier runs once, that
 * every get returns that one object, and that wrapping an already wrapped provider returns it as
 * is. The second test shows that get throws IllegalStateException when a supplier re-enters its
 * own provider and then returns a different object.
 */
package di.scoped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javax.inject.Provider;
import org.junit.Test;

public class SingletonProviderTest {

    @Test
    public void runsTheProviderOnceAndWrapsOnce() {
        AtomicInteger calls = new AtomicInteger();
        SingletonSupplier<Object> supplier = () -> {
            calls.incrementAndGet();
            return new Object();
        };
        Provider<Object> provider = SingletonProvider.wrap(supplier);
        assertSame(provider.get(), provider.get());
        assertEquals(1, calls.get());
        // Wrapping the returned provider again gives back the same instance, not a second layer.
        assertSame(provider, SingletonProvider.wrap(provider));
    }

    @Test(expected = IllegalStateException.class)
    public void recursiveCallReturningAnotherObjectThrows() {
        AtomicReference<Provider<Object>> self = new AtomicReference<>();
        AtomicInteger depth = new AtomicInteger();
        self.set(SingletonProvider.wrap(() -> {
            // Only the first invocation re-enters the provider. The nested one sees depth 1 and
            // returns at once, so the two invocations produce two different objects.
            if (depth.getAndIncrement() == 0) {
                self.get().get();
            }
            return new Object();
        }));
        self.get().get();
    }
}

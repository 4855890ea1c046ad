package ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.reflect.KClass;

/**
 * Returns a lazy delegate to access the Fragment's ViewModel. If factoryProducer is specified,
 * the factory it returns is used to create the ViewModel the first time; otherwise the
 * Fragment's default factory is used.
 */
public abstract class ViewModelLazyKt {

    public static final Lazy createViewModelLazy(final Fragment fragment,
                                             final KClass viewModelClass,
                                             final Function0 storeProducer,
                                             Function0 factoryProducer
    ) {
        // Each of these checks throws if the argument is null, before any delegate is built.
        Intrinsics.checkNotNullParameter(fragment, "$this$createViewModelLazy");
        Intrinsics.checkNotNullParameter(viewModelClass, "viewModelClass");
        Intrinsics.checkNotNullParameter(storeProducer, "storeProducer");
        // Without a supplied factory, the fragment's own default factory is used.
        if (factoryProducer == null) {
            final class DefaultFactoryProducer extends Lambda implements Function0 {
                DefaultFactoryProducer() {
                    super(0);
                }

                @Override
                public final ViewModelProvider.Factory invoke() {
                    // Fetched only when the producer is invoked, not when the delegate is created.
                    return fragment.getDefaultViewModelProviderFactory();
                }
            }
            factoryProducer = new DefaultFactoryProducer();
        }
        // The ViewModel itself is created on first access of the returned Lazy, not here.
        return new ViewModelLazy(viewModelClass, storeProducer, factoryProducer);
    }
}

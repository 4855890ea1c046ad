/*
 * Checks two ui.fragment helpers from Java. createViewModelLazy builds a ViewModel only on first
 * read and keeps it in the store it is given. FragmentContainer.instantiateFragment creates a
 * fragment from its class name and sets its arguments.
 */
package ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import kotlin.Lazy;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewModelLazyKtTest {

    /**
     * Public and static with a no-argument constructor, so a reflection-based factory can create
     * it.
     */
    public static class SharedViewModel extends ViewModel {
    }

    public static class RowFragment extends Fragment {
    }

    @Test
    public void createsTheViewModelOnFirstAccessWithTheDefaultFactory() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow adds the fragment right away, so it is attached to the activity before the
        // lazy is built.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        Lazy lazy = ViewModelLazyKt.createViewModelLazy(fragment,
                JvmClassMappingKt.getKotlinClass(SharedViewModel.class),
                activity::getViewModelStore, null);
        assertFalse(lazy.isInitialized());
        Object viewModel = lazy.getValue();
        assertTrue(viewModel instanceof SharedViewModel);
        // A provider on the activity returns the same object, so the lazy stored its value in the
        // activity's store.
        assertSame(viewModel, new ViewModelProvider(activity).get(SharedViewModel.class));
    }

    @Test
    public void containerInstantiatesFragmentWithArguments() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only instantiateFragment is called, so the view lookups get trivial bodies.
        FragmentContainer container = new FragmentContainer() {
            @Override
            public boolean hasChildView() {
                return false;
            }

            @Override
            public View findChildView(int id) {
                return null;
            }
        };
        Bundle arguments = new Bundle();
        arguments.putInt("row", 7);
        Fragment fragment = container.instantiateFragment(activity, RowFragment.class.getName(), arguments);
        assertTrue(fragment instanceof RowFragment);
        // The Bundle reaches the new fragment, so the row value 7 reads back.
        assertEquals(7, fragment.requireArguments().getInt("row"));
    }
}

package app.onboarding;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import n.j_2;

import u2.l_2;
import u2.m_2;

/**
 * Supplies the view model store taken from w1() rather than the fragment's own, so the view model
 * it backs outlives this fragment.
 */
public final class ActivityViewModelStoreSupplier extends m_2 implements t2.a_2 {
    final Fragment $this_activityViewModels;

    public ActivityViewModelStoreSupplier(Fragment fragment) {
        super(0);
        this.$this_activityViewModels = fragment;
    }

    @Override
    public final ViewModelStore a() {
        j_2 activity = this.$this_activityViewModels.w1();
        l_2.d(activity, "requireActivity()");
        ViewModelStore store = activity.o();
        l_2.d(store, "requireActivity().viewModelStore");
        return store;
    }
}

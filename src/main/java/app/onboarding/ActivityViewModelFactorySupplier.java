package app.onboarding;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import n.j_2;

import u2.l_2;
import u2.m_2;

/**
 * Supplies the factory from the same object the store supplier uses, so creation and storage share
 * one owner.
 */
public final class ActivityViewModelFactorySupplier extends m_2 implements t2.a_2 {
    final Fragment $this_activityViewModels;

    public ActivityViewModelFactorySupplier(Fragment fragment) {
        super(0);
        this.$this_activityViewModels = fragment;
    }

    @Override
    public final ViewModelProvider.Factory a() {
        j_2 activity = this.$this_activityViewModels.w1();
        l_2.d(activity, "requireActivity()");
        return activity.U();
    }
}

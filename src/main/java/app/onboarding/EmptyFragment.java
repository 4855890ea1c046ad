/*
 * Shows the static empty_fragment layout with no arguments, state or listeners. onCreateView
 * inflates it unattached and returns it for the fragment manager to add.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        return inflater.inflate(R.layout.empty_fragment, container, false);
    }
}

/*
 * Shows a fixed blank layout with no arguments or state. The static newInstance forwards to the
 * companion, which builds a new fragment.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class BlankFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final BlankFragment newInstance() {
            return new BlankFragment();
        }
    }

    public static BlankFragment newInstance() {
        return Companion.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // Passing false returns the inflated view without a parent. The fragment manager then adds
        // it to the container, so attaching it here would give it a parent too early.
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}

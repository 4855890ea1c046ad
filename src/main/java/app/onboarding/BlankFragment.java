package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import u2.l_2;

/**
 * Page with no state or arguments that only inflates fragment_blank; newInstance is the same as
 * calling the constructor.
 */
public final class BlankFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(u2.g_2 marker) {
            this();
        }

        public final BlankFragment newInstance() {
            return new BlankFragment();
        }
    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        l_2.e(inflater, "inflater");

        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}

/*
 * Shows a Lottie animation and starts it once the view exists. onCreateView looks up the animation
 * view, stores it through the setter and limits its frame range. onViewCreated, which the fragment
 * lifecycle runs next, then starts playback.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import kotlin.jvm.internal.Intrinsics;

public final class LottieFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    /**
     * Holds the animation view of the current layout. Each onCreateView replaces it with the newly
     * inflated one.
     */
    public LottieAnimationView lottieAnimationView;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final LottieFragment newInstance() {
            return new LottieFragment();
        }
    }

    public static LottieFragment newInstance() {
        return Companion.newInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_lottie, container, false);

        View findViewById = view.findViewById(R.id.lottieAnimationView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        // The check above already throws when the view is missing, so the setter receives the
        // inflated LottieAnimationView.
        setLottieAnimationView((LottieAnimationView) findViewById);
        // Play only frames 35 to 141
        getLottieAnimationView().setMinAndMaxFrame(35,141);

        return view;
    }

    /**
     * Until onCreateView assigns the view, the field is null and throwUninitializedPropertyAccessException is called instead of
     * returning it.
     */
    public final LottieAnimationView getLottieAnimationView() {
        LottieAnimationView lottieAnimationView = this.lottieAnimationView;
        if (lottieAnimationView != null) {
            return lottieAnimationView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("lottieAnimationView");
        return null;
    }

    public final void setLottieAnimationView(LottieAnimationView lottieAnimationView) {
        // Rejects null, so once a view is set through here the getter returns it instead of
        // throwing.
        Intrinsics.checkNotNullParameter(lottieAnimationView, "<set-?>");
        this.lottieAnimationView = lottieAnimationView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Called after onCreateView has set the frame range on the same view, so playAnimation acts on the
        // restricted range.
        getLottieAnimationView().playAnimation();
    }
}

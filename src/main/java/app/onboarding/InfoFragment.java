/*
 * Shows a headline, a subtitle and an image passed in as arguments. newInstance packs them into
 * the arguments bundle and onCreate copies them into fields. onCreateView, which the fragment
 * lifecycle runs after onCreate, then writes the fields into the three views. Because the values
 * live in the arguments, they are read again whenever the fragment is recreated.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.imageview.ShapeableImageView;

import kotlin.jvm.internal.Intrinsics;

public final class InfoFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    private String headline;
    private String subtitle;
    private int imageRes;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Headline and subtitle are stored as plain strings and the image as an int resource id;
         * the keys must match those read in onCreate.
         */
        public final InfoFragment newInstance(String headline, String subtitle, int imageResource) {
            InfoFragment fragment = new InfoFragment();
            Bundle bundle = new Bundle();

            bundle.putString("headlineResource", headline);
            bundle.putString("subtitleResource", subtitle);
            bundle.putInt("imageResource", imageResource);
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    public static InfoFragment newInstance(String headline, String subtitle, int imageResource) {
        return Companion.newInstance(headline, subtitle, imageResource);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        // The lookups are used without null checks. fragment_info must therefore contain
        // tvHeadline, tvSubTitle and ivImage, or onCreateView throws a NullPointerException.
        TextView tvHeadline = view.findViewById(R.id.tvHeadline);
        tvHeadline.setText(headline);

        TextView tvSubTitle = view.findViewById(R.id.tvSubTitle);
        tvSubTitle.setText(subtitle);

        ShapeableImageView ivImage = view.findViewById(R.id.ivImage);
        ivImage.setImageResource(imageRes);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getArguments() is null the fields keep their defaults: null texts and image resource 0.
        if (getArguments() != null) {
            // getArguments was just checked, so requireArguments does not throw here. A missing
            // key gives null for either string and 0 for the image.
            headline = requireArguments().getString("headlineResource");
            subtitle = requireArguments().getString("subtitleResource");
            imageRes = requireArguments().getInt("imageResource");
        }
    }
}

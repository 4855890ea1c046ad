package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.imageview.ShapeableImageView;

import u2.l_2;

/**
 * Onboarding page showing a headline, a subtitle and an image taken from its arguments.
 */
public final class InfoFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    private String headline;
    private String subtitle;
    private int imageRes;

    public static final class Companion {
        private Companion() {
        }

        public Companion(u2.g_2 marker) {
            this();
        }

        /**
         * Despite the parameter names, headline and subtitle are stored as plain strings and the
         * image as an int resource id; the keys must match those read in w0.
         */
        public final InfoFragment newInstance(String headlineResource, String subtitleResource, int imageResource) {
            InfoFragment fragment = new InfoFragment();
            Bundle bundle = new Bundle();

            bundle.putString("headlineResource", headlineResource);
            bundle.putString("subtitleResource", subtitleResource);
            bundle.putInt("imageResource", imageResource);
            fragment.E1(bundle);

            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        l_2.e(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        TextView tvHeadline = view.findViewById(R.id.tvHeadline);
        // With no arguments, headline is still null here, and setText(null) shows empty text.
        tvHeadline.setText(headline);

        TextView tvSubTitle = view.findViewById(R.id.tvSubTitle);
        tvSubTitle.setText(subtitle);

        ShapeableImageView ivImage = view.findViewById(R.id.ivImage);
        ivImage.setImageResource(imageRes);

        return view;
    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);

        // When v() is null the fields keep their defaults: null texts and image resource 0.
        if (v() != null) {
            headline = x1().getString("headlineResource");
            subtitle = x1().getString("subtitleResource");
            imageRes = x1().getInt("imageResource");
        }
    }
}

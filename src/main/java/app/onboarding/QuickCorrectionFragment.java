package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.os.BundleCompat;
import androidx.preference.PreferenceManager;

import model.ArithmeticOperation;
import app.model.CalculationEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the corrected answer for one calculation while the quickcorrection_switch preference is
 * on, and hides the text otherwise.
 */
public final class QuickCorrectionFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    private TextView tvQuickCorrection;
    private CalculationEntity calculationEntity;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The entity is stored as a parcelable under the key that onCreate reads back.
         */
        public final QuickCorrectionFragment newInstance(CalculationEntity calculationEntity) {
            Intrinsics.checkNotNullParameter(calculationEntity, "calculationEntity");

            QuickCorrectionFragment fragment = new QuickCorrectionFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("calculationEntity", calculationEntity);
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    public static QuickCorrectionFragment newInstance(CalculationEntity calculationEntity) {
        return Companion.newInstance(calculationEntity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_quickcorrection, container, false);

        View findViewById = view.findViewById(R.id.tvQuickCorrection);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.tvQuickCorrection = (TextView) findViewById;

        CalculationEntity calculationEntity2;
        // Defaults to false, so the correction stays hidden until the preference is turned on.
        boolean z = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean("quickcorrection_switch", false);
        if (z) {
            CalculationEntity calculationEntity3 = this.calculationEntity;
            // With the switch on but no entity, no text is set and visibility stays as the layout
            // defines it.
            if (calculationEntity3 != null) {
                // Every operation other than MULTIPLICATION gets the division wording, with the
                // same two format arguments.
                if (calculationEntity3.getCalculationType() == ArithmeticOperation.MULTIPLICATION) {
                    TextView textView = this.tvQuickCorrection;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                        textView = null;
                    }
                    calculationEntity2 = calculationEntity3;
                    textView.setText(getString(R.string.quote_correct_answer_pulled_from_multiplication, Integer.valueOf(calculationEntity2.getFirstOperand()), Integer.valueOf(calculationEntity2.getSecondOperand())));
                } else {
                    calculationEntity2 = calculationEntity3;
                    TextView textView2 = this.tvQuickCorrection;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                        textView2 = null;
                    }
                    textView2.setText(getString(R.string.quote_correct_answer_pulled_from_division, Integer.valueOf(calculationEntity2.getFirstOperand()), Integer.valueOf(calculationEntity2.getSecondOperand())));
                }
                TextView textView3 = this.tvQuickCorrection;
                if (textView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                    textView3 = null;
                }
                // Must follow the setText above: append adds the current result after the sentence
                // built from the first and the second operand.
                textView3.append(getString(R.string.quote_correct_answer_now, Integer.valueOf(calculationEntity2.getResult())));
                TextView textView4 = this.tvQuickCorrection;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                    textView4 = null;
                }
                // 0 is View.VISIBLE; the text is shown only after both parts have been written.
                textView4.setVisibility(0);
            }
        } else {
            TextView textView5 = this.tvQuickCorrection;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                textView5 = null;
            }
            // 8 is View.GONE, so the text takes no layout space while the preference is off.
            textView5.setVisibility(8);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The key must match the one written in newInstance.
            calculationEntity = (CalculationEntity) BundleCompat.getParcelable(requireArguments(), "calculationEntity", CalculationEntity.class);
        }
    }
}

/*
 * Shows a correction text for a CalculationEntity handed over in the arguments. newInstance stores
 * the entity as a parcelable and onCreate reads it back. onCreateView builds the text only when
 * the quickcorrection_switch preference is on and an entity was read. When the preference is off,
 * the text view is hidden.
 */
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

public final class QuickCorrectionFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    private TextView tvQuickCorrection;
    /**
     * Set in onCreate, which runs before onCreateView, so onCreateView sees the entity from the
     * arguments.
     */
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
            // Rejects a null entity up front. onCreate still handles a fragment created without
            // arguments, and then leaves the entity null.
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

        // Read from the default shared preferences on each onCreateView, so a change to the
        // setting takes effect the next time the view is created. A missing key counts as off.
        boolean quickCorrectionEnabled = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean("quickcorrection_switch", false);
        if (quickCorrectionEnabled) {
            CalculationEntity entity = this.calculationEntity;
            // With the preference on but no entity, nothing is written and the view keeps the
            // visibility set in fragment_quickcorrection.
            if (entity != null) {
                // Any operation other than MULTIPLICATION takes the division sentence.
                if (entity.getCalculationType() == ArithmeticOperation.MULTIPLICATION) {
                    TextView textView = this.tvQuickCorrection;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                        textView = null;
                    }
                    // Example: for a multiplication with operands 6 and 7 and result 42, this
                    // sentence is formatted with 6 and 7. The append below then adds the sentence
                    // formatted with 42.
                    textView.setText(getString(R.string.quote_correct_answer_pulled_from_multiplication, Integer.valueOf(entity.getFirstOperand()), Integer.valueOf(entity.getSecondOperand())));
                } else {
                    TextView textView2 = this.tvQuickCorrection;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                        textView2 = null;
                    }
                    // Uses the same format arguments as the multiplication branch: the first
                    // operand, then the second.
                    textView2.setText(getString(R.string.quote_correct_answer_pulled_from_division, Integer.valueOf(entity.getFirstOperand()), Integer.valueOf(entity.getSecondOperand())));
                }
                TextView textView3 = this.tvQuickCorrection;
                if (textView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                    textView3 = null;
                }
                // Must follow the setText above: append adds the current result after the sentence
                // built from the first and the second operand.
                textView3.append(getString(R.string.quote_correct_answer_now, Integer.valueOf(entity.getResult())));
                TextView textView4 = this.tvQuickCorrection;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                    textView4 = null;
                }
                // The text is shown only after both parts have been written.
                textView4.setVisibility(View.VISIBLE);
            }
        } else {
            TextView textView5 = this.tvQuickCorrection;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvQuickCorrection");
                textView5 = null;
            }
            // GONE, not INVISIBLE: the text takes no layout space while the preference is off.
            textView5.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // BundleCompat.getParcelable is given the class to read the entity with. A missing
            // entry leaves calculationEntity null.
            calculationEntity = BundleCompat.getParcelable(requireArguments(), "calculationEntity", CalculationEntity.class);
        }
    }
}

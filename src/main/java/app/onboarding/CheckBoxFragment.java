/*
 * Binds nine check boxes to the row selection in a CalculationSettingsViewModel held by the host
 * activity. Each change on a box is turned into a row number by ViewTagReader.readInt and passed
 * to toggleRow along with the new checked state. On a fresh creation the selection is reset first.
 * On a recreation with saved state, the view model keeps the rows chosen earlier.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import ui.view.ViewTagReader;
import quiz.CalculationSettingsViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class CheckBoxFragment extends Fragment {
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox checkBox7;
    private CheckBox checkBox8;
    private CheckBox checkBox9;
    private CheckBox checkBox10;

    /**
     * Both the store and the factory come from the host activity, so the view model lives in the
     * activity's store rather than this fragment's. The Lazy resolves the instance on the first
     * getViewModel call.
     */
    private final kotlin.Lazy viewModel = ui.fragment.ViewModelLazyKt.createViewModelLazy(this, kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(CalculationSettingsViewModel.class), new ActivityViewModelStoreSupplier(this), new ActivityViewModelFactorySupplier(this));

    private final CalculationSettingsViewModel getViewModel() {
        return (CalculationSettingsViewModel) viewModel.getValue();
    }

    /**
     * Receives the fragment as this$0 from the listener lambda. isChecked is the new state, so
     * checking and then unchecking the same box sends toggleRow(row, true) and then toggleRow(row,
     * false) for one row.
     */
    private static final void onCheckedChanged(CheckBoxFragment this$0, CompoundButton clickedCheckBox, boolean isChecked) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(clickedCheckBox, "clickedCheckBox");
        // When readInt gives null, the change is ignored and no row is toggled.
        Number row = ViewTagReader.readInt(clickedCheckBox);
        if (row != null) {
            this$0.getViewModel().toggleRow(row.intValue(), isChecked);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_checkbox, container, false);

        View findViewById = view.findViewById(R.id.checkbox_2);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.checkBox2 = (CheckBox) findViewById;

        View findViewById2 = view.findViewById(R.id.checkbox_3);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.checkBox3 = (CheckBox) findViewById2;

        View findViewById3 = view.findViewById(R.id.checkbox_4);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.checkBox4 = (CheckBox) findViewById3;

        View findViewById4 = view.findViewById(R.id.checkbox_5);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.checkBox5 = (CheckBox) findViewById4;

        View findViewById5 = view.findViewById(R.id.checkbox_6);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.checkBox6 = (CheckBox) findViewById5;

        View findViewById6 = view.findViewById(R.id.checkbox_7);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.checkBox7 = (CheckBox) findViewById6;

        View findViewById7 = view.findViewById(R.id.checkbox_8);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
        this.checkBox8 = (CheckBox) findViewById7;

        View findViewById8 = view.findViewById(R.id.checkbox_9);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "findViewById(...)");
        this.checkBox9 = (CheckBox) findViewById8;

        View findViewById9 = view.findViewById(R.id.checkBox_10);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "findViewById(...)");
        this.checkBox10 = (CheckBox) findViewById9;

        // Listed from checkbox_2 to checkBox_10. The row that each box toggles comes from readInt
        // on the box, not from its position in this list.
        Iterable<CheckBox> checkBoxes = kotlin.collections.CollectionsKt.listOf(new CheckBox[]{
                checkBox2,
                checkBox3,
                checkBox4,
                checkBox5,
                checkBox6,
                checkBox7,
                checkBox8,
                checkBox9,
                checkBox10
        });

        // Only a first creation clears the selection. When the fragment is recreated with saved
        // state, the rows already held in the activity-scoped view model are kept.
        if (savedInstanceState == null) {
            getViewModel().resetSelectedRows();
        }
        for (CheckBox checkBox : checkBoxes) {
            // Setting a listener replaces any earlier one on that box, so each change on a box
            // calls onCheckedChanged once.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> CheckBoxFragment.onCheckedChanged(CheckBoxFragment.this, buttonView, isChecked));
        }
        return view;
    }
}

/*
 * Inflates a panel holding btnClear and button_1 to button_9, and keeps those ten buttons in a
 * list. setButtonsVisible, the ButtonToggleFragment override, then shows or hides all of them
 * together.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ButtonsFragment extends ButtonToggleFragment {
    /**
     * Starts empty, so a setButtonsVisible call before onCreateView changes nothing. Each
     * onCreateView replaces the list with the buttons of the newly inflated layout.
     */
    private List buttons = CollectionsKt.emptyList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_buttons, container, false);

        // Each id must exist in fragment_buttons. A missing one puts null in the list, and
        // setButtonsVisible then throws when it reaches that entry.
        buttons = CollectionsKt.listOf(new Button[]{
                (Button) view.findViewById(R.id.btnClear),
                (Button) view.findViewById(R.id.button_1),
                (Button) view.findViewById(R.id.button_2),
                (Button) view.findViewById(R.id.button_3),
                (Button) view.findViewById(R.id.button_4),
                (Button) view.findViewById(R.id.button_5),
                (Button) view.findViewById(R.id.button_6),
                (Button) view.findViewById(R.id.button_7),
                (Button) view.findViewById(R.id.button_8),
                (Button) view.findViewById(R.id.button_9)
        });

        return view;
    }

    @Override
    public void setButtonsVisible(boolean visible) {
        Iterator<Button> iterator = buttons.iterator();
        while (iterator.hasNext()) {
            int visibility;
            Button button = iterator.next();
            // Hidden buttons are GONE, so they also give up their layout space.
            if (visible) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            button.setVisibility(visibility);
        }
    }
}

/*
 * Lets the quiz screen switch answer buttons through this base type without knowing which input
 * page is in use.
 */
package app.onboarding;

import androidx.fragment.app.Fragment;

/**
 * Answer input page whose buttons the quiz screen shows or hides, for example while the feedback
 * for an answer is shown.
 */
public abstract class ButtonToggleFragment extends Fragment {
    public abstract void setButtonsVisible(boolean visible);
}

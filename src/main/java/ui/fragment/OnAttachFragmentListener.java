/*
 * Callback given a fragment together with its FragmentManager on attachment.
 */
package ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface OnAttachFragmentListener {
    void onAttachFragment(FragmentManager fragmentManager, Fragment fragment);
}

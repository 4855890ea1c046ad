/*
 * Fragment host: subclasses report child views and find them by id; fragments are created by class
 * name through Fragment.instantiate unless overridden.
 */
package ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentContainer {

    public abstract boolean hasChildView();
    public abstract View findChildView(int id);

    public Fragment instantiateFragment(Context context, String className, Bundle arguments) {
        return Fragment.instantiate(context, className, arguments);
    }
}

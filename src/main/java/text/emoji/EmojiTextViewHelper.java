/*
 * Adds emoji processing to a TextView through input filters and transformation methods, choosing
 * one of two delegates at construction. EnabledTextDelegate keeps an enabled flag; from that flag
 * it either adds or removes its own EmojiInputFilter and wraps or unwraps the transformation
 * method. DisabledTextDelegate wraps an EnabledTextDelegate and passes inputs through unchanged
 * while EmojiCompat is not configured, but it still records the flag. Only setEnabledAndUpdate
 * both changes the flag and applies the result to the view; filterInputs and
 * wrapTransformationMethod only compute values that the caller must apply.
 */
package text.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

/**
 * Helper class designed to assist TextView instances to work with emoji.
 */
public final class EmojiTextViewHelper {

  private final TextViewDelegate helper;

  /**
   * Default constructor.
   *
   * @param textView the {@link TextView} instance, cannot be {@code null}
   * @param useEmojiAsDefaultStyle if {@code false}, emoji handling is skipped as long as emoji
   * support is not configured
   */
  public EmojiTextViewHelper(final TextView textView, final boolean useEmojiAsDefaultStyle) {
    super();
    androidx.core.util.Preconditions.checkNotNull(textView, "textView cannot be null");
    // With false, the chosen delegate checks EmojiCompat on every call, so emoji handling begins
    // once EmojiCompat is configured, without building a new helper.
    if (!useEmojiAsDefaultStyle) {
      this.helper = new DisabledTextDelegate(textView);
    } else {
      this.helper = new EnabledTextDelegate(textView);
    }
  }

  public InputFilter[] filterInputs(final InputFilter[] filters) {
    return this.helper.filterInputs(filters);
  }

  public boolean isEnabled() {
    return this.helper.isEnabled();
  }

  public void setEnabled(final boolean enabled) {
    this.helper.setEnabled(enabled);
  }

  public void setEnabledAndUpdate(final boolean enabled) {
    this.helper.setEnabledAndUpdate(enabled);
  }

  public TransformationMethod wrapTransformationMethod(final TransformationMethod transformationMethod) {
    return helper.wrapTransformationMethod(transformationMethod);
  }

  private static class EnabledTextDelegate extends TextViewDelegate {

    private final TextView textView;
    private final EmojiInputFilter filter;
    private boolean enabled;

    EnabledTextDelegate(final TextView textView) {
      super();

      // It starts enabled, so the first filterInputs call appends the emoji filter.
      this.enabled = true;
      this.textView = textView;
      this.filter = new EmojiInputFilter(textView);
    }

    private InputFilter[] addEmojiFilter(final InputFilter[] inputFilters) {
      // The search compares identity with this delegate's own filter only. For example,
      // [lengthFilter] becomes [lengthFilter, filter], and calling again returns that same array.
      // An empty array yields a one-element array.
      for (int i = 0, length = inputFilters.length; i < length; i++) {
        if (inputFilters[i] == this.filter) {
          // already contained, do not add again
          return inputFilters;
        }
      }
      final InputFilter[] newValues = new InputFilter[inputFilters.length + 1];
      System.arraycopy(inputFilters, 0, newValues, 0, inputFilters.length);
      newValues[inputFilters.length] = this.filter;
      return newValues;
    }

    /**
     * The keys are positions in the array, so removal can test each index. Unlike addEmojiFilter,
     * this matches any EmojiInputFilter by type.
     */
    private SparseArray findEmojiFilters(final InputFilter[] filters) {
      final SparseArray<InputFilter> indices = new SparseArray<>(1);
      for (int i = 0; i < filters.length; i++) {
        final InputFilter inputFilter = filters[i];
        if (inputFilter instanceof EmojiInputFilter) {
          indices.put(i, inputFilter);
        }
      }
      return indices;
    }

    private InputFilter[] removeEmojiFilters(final InputFilter[] inputFilters) {
      final SparseArray emojiFilters = this.findEmojiFilters(inputFilters);
      if (emojiFilters.size() == 0) {
        return inputFilters;
      }
      final int arraySize = inputFilters.length;
      // For example, three filters with an emoji filter at index 1 give a two-element array
      // holding indices 0 and 2 in their original order. When no emoji filter is found, the same
      // array comes back.
      final InputFilter[] newInputFilters = new InputFilter[inputFilters.length - emojiFilters.size()];
      int newLength = 0;
      for (int i = 0; i < arraySize; i++) {
        if (emojiFilters.indexOfKey(i) < 0) {
          newInputFilters[newLength++] = inputFilters[i];
        }
      }
      return newInputFilters;
    }

    private TransformationMethod unwrapTransformation(final TransformationMethod transformationMethod) {
      // The wrapped inner method is returned from getTransformation, and anything else is returned
      // as given.
      return (transformationMethod instanceof EmojiTransformationMethod)
        ? ((EmojiTransformationMethod) transformationMethod).getTransformation()
        : transformationMethod;
    }

    private void updateFilters() {
      final InputFilter[] filters = this.textView.getFilters();
      // update if an emoji specific filter is available OR input filters needs to have emoji filters
      final InputFilter[] newFilters = this.filterInputs(filters);
      this.textView.setFilters(newFilters);
    }

    private TransformationMethod wrapTransformation(final TransformationMethod transformationMethod) {
      // A PasswordTransformationMethod is never wrapped, so password masking stays as it is, and
      // an already wrapped method is returned rather than wrapped twice.
      return (transformationMethod instanceof EmojiTransformationMethod) ? transformationMethod :
        ((transformationMethod instanceof PasswordTransformationMethod) ? transformationMethod : new EmojiTransformationMethod(transformationMethod));
    }

    @Override
    InputFilter[] filterInputs(final InputFilter[] inputFilters) {
      return !enabled
        ? this.removeEmojiFilters(inputFilters)
        : this.addEmojiFilter(inputFilters);
    }

    @Override
    public boolean isEnabled() {
      return this.enabled;
    }

    @Override
    void setEnabled(final boolean enabled) {
      // The flag is not changed here: true reapplies the transformation for the current flag
      // value, and false leaves the view as it is.
      if (enabled) {
        this.updateTransformation();
      }
    }

    @Override
    void setEnabledAndUpdate(final boolean enabled) {
      // The flag must be set first, because both update steps read it through
      // wrapTransformationMethod and filterInputs.
      this.enabled = enabled;
      this.updateTransformation();
      this.updateFilters();
    }

    @Override
    TransformationMethod wrapTransformationMethod(final TransformationMethod transformationMethod) {
      return enabled
        ? wrapTransformation(transformationMethod)
        : unwrapTransformation(transformationMethod);
    }

    /**
     * Records the flag without touching the view; DisabledTextDelegate uses it while EmojiCompat
     * is not configured.
     */
    void setEnabledInternal(final boolean enabled) {
      this.enabled = enabled;
    }

    void updateTransformation() {
      // wrap or unwrap existing transformation based on enable status
      final TransformationMethod newTransformationMethod = this.wrapTransformationMethod(this.textView.getTransformationMethod());
      this.textView.setTransformationMethod(newTransformationMethod);
    }

  }

  private static class DisabledTextDelegate extends TextViewDelegate {

    private final EnabledTextDelegate delegate;

    DisabledTextDelegate(final TextView textView) {
      super();

      // The inner delegate, and with it its EmojiInputFilter, is created at once even if
      // EmojiCompat is never configured; only its use is gated.
      this.delegate = new EnabledTextDelegate(textView);
    }

    private boolean isEmojiNotLoaded() {
      // This is checked on every call rather than cached, so behaviour changes as soon as
      // EmojiCompat is configured.
      return !androidx.emoji2.text.EmojiCompat.isConfigured();
    }

    @Override
    InputFilter[] filterInputs(final InputFilter[] inputFilters) {
      return isEmojiNotLoaded() ? inputFilters : this.delegate.filterInputs(inputFilters);
    }

    @Override
    public boolean isEnabled() {
      // Reports the inner flag whether or not EmojiCompat is configured.
      return delegate.isEnabled();
    }

    @Override
    void setEnabled(final boolean enabled) {
      if (isEmojiNotLoaded()) {
        return;
      }
      this.delegate.setEnabled(enabled);
    }

    @Override
    void setEnabledAndUpdate(final boolean enabled) {
      if (isEmojiNotLoaded()) {
        // For example, setEnabledAndUpdate(false) before configuration only stores false, and the
        // view's filters and transformation stay untouched until a later call made after
        // configuration.
        this.delegate.setEnabledInternal(enabled);
      } else {
        this.delegate.setEnabledAndUpdate(enabled);
      }
    }

    @Override
    TransformationMethod wrapTransformationMethod(final TransformationMethod transformationMethod) {
      return isEmojiNotLoaded() ? transformationMethod : this.delegate.wrapTransformationMethod(transformationMethod);
    }
  }

  /**
   * The contract shared by both delegates; the outer helper forwards each of its public methods to
   * exactly one of these.
   */
  abstract static class TextViewDelegate {
    abstract InputFilter[] filterInputs(final InputFilter[] inputFilters);

    public abstract boolean isEnabled();

    abstract void setEnabled(final boolean enabled);

    abstract void setEnabledAndUpdate(final boolean enabled);

    abstract TransformationMethod wrapTransformationMethod(final TransformationMethod transformationMethod);
  }

}

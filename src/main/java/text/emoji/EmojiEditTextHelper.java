/*
 * Adds emoji handling to an EditText. The constructor builds an EditTextDelegate, which at once
 * registers an EmojiTextWatcher and installs EmojiEditableFactory on the view. The public methods
 * forward to that delegate, so key listeners and input connections passed through wrapKeyListener
 * and onCreateInputConnection come back wrapped in emoji-aware versions. setEnabled switches only
 * the watcher.
 */
package text.emoji;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class EmojiEditTextHelper {

  private final HelperDelegate helper;
  private int minLength = 0;
  private int maxLength = Integer.MAX_VALUE;

  /**
   * Default constructor.
   *
   * @param editText The {@link EditText} instance, cannot be {@code null}.
   */
  public EmojiEditTextHelper(final EditText editText, final boolean expectInitializedEmoji) {
    super();
    androidx.core.util.Preconditions.checkNotNull(editText, "editText cannot be null");
    // The watcher and factory are installed on editText before the constructor returns; building a
    // second helper for the same view would register a second watcher.
    this.helper = new EditTextDelegate(editText, expectInitializedEmoji);
  }

  public KeyListener wrapKeyListener(
    final KeyListener keyListener) {
    return this.helper.wrapKeyListener(keyListener);
  }

  public InputConnection onCreateInputConnection(
    final InputConnection inputConnection,
    final EditorInfo outAttrs) {
    // A null connection is returned as null without reaching the delegate, so the delegate never
    // wraps null.
    return (inputConnection == null) ? null :
      this.helper.onCreateInputConnection(inputConnection, outAttrs);
  }

  public void setEnabled(final boolean enabled) {
    this.helper.setEnabled(enabled);
  }

  abstract static class HelperDelegate {
    abstract KeyListener wrapKeyListener(
      final KeyListener keyListener);

    abstract InputConnection onCreateInputConnection(
      final InputConnection inputConnection,
      final EditorInfo editorInfo);

    abstract void setEnabled(final boolean enabled);
  }

  private static class EditTextDelegate extends HelperDelegate {

    private final EditText editText;
    private final EmojiTextWatcher textWatcher;

    EditTextDelegate(
      final EditText editText,
      final boolean expectInitializedEmoji) {
      super();
      this.editText = editText;
      this.textWatcher = new EmojiTextWatcher(editText, expectInitializedEmoji);
      editText.addTextChangedListener(
        this.textWatcher
      );
      // set default factory to be emoji aware
      editText.setEditableFactory(
        EmojiEditableFactory.getInstance());
    }

    @Override
    KeyListener wrapKeyListener(final KeyListener keyListener) {
      KeyListener returnedListener = keyListener;
      // An EmojiKeyListener is returned unchanged so wrappers never nest, and null stays null. A
      // NumberKeyListener is also left unwrapped, so numeric fields keep their own key handling.
      if (keyListener instanceof EmojiKeyListener) {
        returnedListener = keyListener;
      } else if (keyListener == null) {
        returnedListener = null;
      } else if (keyListener instanceof NumberKeyListener) {
        returnedListener = keyListener;
      } else {
        returnedListener = new EmojiKeyListener(keyListener);
      }
      return returnedListener;
    }

    @Override
    InputConnection onCreateInputConnection(final InputConnection inputConnection,
      final EditorInfo outAttrs) {
      InputConnection returnedConnection = inputConnection;
      // The same guard against nesting applies here: only connections that are not already
      // EmojiInputConnection get wrapped, together with editText and outAttrs.
      if (inputConnection instanceof EmojiInputConnection) {
        returnedConnection = inputConnection;
      } else {
        returnedConnection = new EmojiInputConnection(this.editText, inputConnection, outAttrs);
      }
      return returnedConnection;
    }

    @Override
    void setEnabled(final boolean enabled) {
      // Only the watcher changes; the editable factory and any wrappers handed out earlier stay in
      // place.
      this.textWatcher.setEnabled(enabled);
    }
  }
}

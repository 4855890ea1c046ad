/*
 * Wraps the input connection that a text view hands to the input method. It forwards everything
 * except the two surrounding-text deletions, which first go to EmojiCompat together with the
 * view's editable text.
 */
package text.emoji;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Input connection that lets EmojiCompat delete whole emoji when the input method deletes
 * surrounding text, and tells the input method about the emoji data in its EditorInfo.
 */
final class EmojiInputConnection extends InputConnectionWrapper {

  private final TextView textView;

  EmojiInputConnection(final TextView textView, final InputConnection inputConnection,
      final EditorInfo outAttrs) {
    super(inputConnection, false);
    this.textView = textView;
    // EmojiCompat fills in the editor info only once it is configured; before that the input
    // method gets the info unchanged.
    if (EmojiCompat.isConfigured()) {
      EmojiCompat.get().updateEditorInfo(outAttrs);
    }
  }

  @Override
  public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
    // If the range touches an emoji, EmojiCompat deletes the whole emoji and returns true;
    // otherwise the wrapped connection deletes as asked. Passing false means the lengths count
    // chars.
    return EmojiCompat.handleDeleteSurroundingText(this, textView.getEditableText(),
        beforeLength, afterLength, false)
        || super.deleteSurroundingText(beforeLength, afterLength);
  }

  @Override
  public boolean deleteSurroundingTextInCodePoints(final int beforeLength,
      final int afterLength) {
    // Same as above, with the lengths counted in code points.
    return EmojiCompat.handleDeleteSurroundingText(this, textView.getEditableText(),
        beforeLength, afterLength, true)
        || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
  }
}

/*
 * Runs EmojiCompat over the text of one EditText as it is typed or set. onTextChanged hands each
 * inserted range to process, which replaces emoji only after EmojiCompat has loaded. Before that
 * it registers one InitCallback, and that callback reprocesses the whole text when loading
 * finishes. setEnabled also reprocesses the whole text, so that turning it on or off applies to
 * text that is already there.
 */
package text.emoji;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Lets EmojiCompat process the text typed or set into an EditText while enabled. Without
 * expectInitializedEmoji it does nothing as long as EmojiCompat is not configured.
 */
final class EmojiTextWatcher implements TextWatcher {

  private final EditText editText;
  /**
   * When true, process goes on to EmojiCompat.get() without asking isConfigured() first.
   */
  private final boolean expectInitializedEmoji;
  private boolean enabled = true;
  /**
   * Registered at most once: the field stays set after the callback fires, so later calls made
   * before loading add no second callback.
   */
  private EmojiCompat.InitCallback initCallback;

  EmojiTextWatcher(final EditText editText, final boolean expectInitializedEmoji) {
    this.editText = editText;
    this.expectInitializedEmoji = expectInitializedEmoji;
  }

  void setEnabled(final boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      processAll();
    }
  }

  @Override
  public void beforeTextChanged(final CharSequence s, final int start, final int count,
      final int after) {
  }

  @Override
  public void onTextChanged(final CharSequence text, final int start, final int before,
      final int count) {
    // count is the number of inserted characters, so a pure deletion (count 0) leaves nothing to
    // process; pasting two characters at 5 processes 5 to 7.
    if (count > 0 && text instanceof Spannable) {
      process(text, start, start + count);
    }
  }

  @Override
  public void afterTextChanged(final Editable s) {
  }

  private void processAll() {
    final Editable text = editText.getEditableText();
    if (text != null) {
      process(text, 0, text.length());
    }
  }

  private void process(final CharSequence text, final int start, final int end) {
    if (editText.isInEditMode() || !enabled
        || (!expectInitializedEmoji && !EmojiCompat.isConfigured())) {
      return;
    }
    final EmojiCompat emojiCompat = EmojiCompat.get();
    final int loadState = emojiCompat.getLoadState();
    if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
      emojiCompat.process(text, start, end);
    } else if (loadState != EmojiCompat.LOAD_STATE_FAILED && initCallback == null) {
      initCallback = new EmojiCompat.InitCallback() {
        @Override
        public void onInitialized() {
          processAll();
        }
      };
      emojiCompat.registerInitCallback(initCallback);
    }
  }
}

/*
 * Installed as an input filter on one TextView. It returns processed text once the emoji data has
 * loaded, and in every other case returns null, which keeps the input as typed.
 */
package text.emoji;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Hands the text put into its TextView to EmojiCompat. While the emoji data is still loading the
 * text passes unchanged, and the view's text is processed once loading ends.
 */
final class EmojiInputFilter implements InputFilter {

  private final TextView textView;
  private EmojiCompat.InitCallback initCallback;

  EmojiInputFilter(final TextView textView) {
    this.textView = textView;
  }

  @Override
  public CharSequence filter(final CharSequence source, final int start, final int end,
      final Spanned dest, final int dstart, final int dend) {
    // Layout previews, and an EmojiCompat that is not configured, leave the input untouched.
    if (textView.isInEditMode() || !EmojiCompat.isConfigured()) {
      return null;
    }
    final EmojiCompat emojiCompat = EmojiCompat.get();
    final int loadState = emojiCompat.getLoadState();
    if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
      // Only the inserted span is processed, and the filter's result replaces source from start to
      // end.
      final CharSequence text = source.subSequence(start, end);
      return emojiCompat.process(text, 0, text.length());
    }
    // While loading, each filter registers one callback; a failed load registers none, so the text
    // stays unprocessed.
    if (loadState != EmojiCompat.LOAD_STATE_FAILED && initCallback == null) {
      initCallback = new ProcessOnLoad();
      emojiCompat.registerInitCallback(initCallback);
    }
    return null;
  }

  private final class ProcessOnLoad extends EmojiCompat.InitCallback {
    @Override
    public void onInitialized() {
      final CharSequence text = textView.getText();
      final CharSequence processed = EmojiCompat.get().process(text);
      // setText runs only when process returned a new sequence, so unchanged text is not set
      // again.
      if (processed != text) {
        textView.setText(processed);
      }
    }
  }
}

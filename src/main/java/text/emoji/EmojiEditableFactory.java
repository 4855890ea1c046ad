/*
 * Shared single factory. Each new editable is built by the platform factory and has its emoji
 * processed across its whole length, but only when EmojiCompat is configured and its data has
 * loaded; otherwise it is returned as built.
 */
package text.emoji;

import android.text.Editable;

import androidx.emoji2.text.EmojiCompat;

/**
 * Editable factory whose editables come with their emoji already processed once EmojiCompat has
 * loaded its data.
 */
final class EmojiEditableFactory extends Editable.Factory {

  private static final EmojiEditableFactory INSTANCE = new EmojiEditableFactory();

  private EmojiEditableFactory() {
  }

  public static Editable.Factory getInstance() {
    return INSTANCE;
  }

  @Override
  public Editable newEditable(final CharSequence source) {
    final Editable editable = super.newEditable(source);
    if (EmojiCompat.isConfigured()
        && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
      EmojiCompat.get().process(editable, 0, editable.length());
    }
    return editable;
  }
}

/*
 * Decorates a key listener. On key down EmojiCompat gets the first chance, and when it deletes an
 * emoji the event is consumed. Every other call and key goes to the wrapped listener unchanged,
 * including the input type it reports.
 */
package text.emoji;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Lets EmojiCompat delete a whole emoji on a delete key, and hands every other key to the wrapped
 * listener.
 */
final class EmojiKeyListener implements KeyListener {

  private final KeyListener keyListener;

  EmojiKeyListener(final KeyListener keyListener) {
    this.keyListener = keyListener;
  }

  @Override
  public int getInputType() {
    return keyListener.getInputType();
  }

  @Override
  public boolean onKeyDown(final View view, final Editable content, final int keyCode,
      final KeyEvent event) {
    // handleOnKeyDown acts only on delete keys next to an emoji. adjustMetaAfterKeypress then
    // releases one-shot meta states, such as a pressed shift, as a key listener does after a
    // handled key.
    if (EmojiCompat.handleOnKeyDown(content, keyCode, event)) {
      MetaKeyKeyListener.adjustMetaAfterKeypress(content);
      return true;
    }
    return keyListener.onKeyDown(view, content, keyCode, event);
  }

  @Override
  public boolean onKeyUp(final View view, final Editable text, final int keyCode,
      final KeyEvent event) {
    return keyListener.onKeyUp(view, text, keyCode, event);
  }

  @Override
  public boolean onKeyOther(final View view, final Editable text, final KeyEvent event) {
    return keyListener.onKeyOther(view, text, event);
  }

  @Override
  public void clearMetaKeyState(final View view, final Editable content, final int states) {
    keyListener.clearMetaKeyState(view, content, states);
  }
}

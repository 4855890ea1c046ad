/*
 * Wraps another TransformationMethod, or none, and adds emoji replacement to the text it shows.
 * getTransformation first applies the wrapped method. It hands a non-null result to EmojiCompat
 * only when EmojiCompat is configured and has loaded; otherwise the text passes through unchanged.
 * Focus changes go straight to the wrapped method, which getTransformation() returns.
 */
package text.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Applies the wrapped transformation (if any), then lets EmojiCompat process the result once the
 * emoji data is loaded.
 */
final class EmojiTransformationMethod implements TransformationMethod {

  private final TransformationMethod transformationMethod;

  EmojiTransformationMethod(final TransformationMethod transformationMethod) {
    this.transformationMethod = transformationMethod;
  }

  @Override
  public CharSequence getTransformation(CharSequence source, final View view) {
    // In the layout editor the source comes back as it is, without even the wrapped method
    // applied.
    if (view.isInEditMode()) {
      return source;
    }
    if (transformationMethod != null) {
      source = transformationMethod.getTransformation(source, view);
    }
    if (source != null && EmojiCompat.isConfigured()
        && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
      return EmojiCompat.get().process(source);
    }
    return source;
  }

  @Override
  public void onFocusChanged(final View view, final CharSequence sourceText, final boolean focused,
      final int direction, final Rect previouslyFocusedRect) {
    if (transformationMethod != null) {
      transformationMethod.onFocusChanged(view, sourceText, focused, direction,
          previouslyFocusedRect);
    }
  }

  TransformationMethod getTransformation() {
    return transformationMethod;
  }
}

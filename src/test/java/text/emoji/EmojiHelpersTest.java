/*
 * Checks on Robolectric views how EmojiTextViewHelper installs and removes its EmojiInputFilter
 * and EmojiTransformationMethod on a TextView, and how EmojiEditTextHelper wraps an EditText's key
 * listeners and input connections. Wrapping is idempotent: something already wrapped comes back
 * unchanged, while null and unsupported types pass through. The second test needs EmojiCompat to
 * be unconfigured in the process and asserts that first.
 */
package text.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;
import androidx.emoji2.text.EmojiCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiHelpersTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void textViewHelperAddsAndRemovesFilterAndTransformation() {
    TextView view = new TextView(context);
    InputFilter other = new InputFilter.LengthFilter(5);
    // A foreign filter set beforehand shows that the helper appends its own filter after it and
    // later removes only its own.
    view.setFilters(new InputFilter[] {other});
    // With true, the helper installs its parts although EmojiCompat is not configured; the second
    // test shows that false does not.
    EmojiTextViewHelper helper = new EmojiTextViewHelper(view, true);

    helper.setEnabledAndUpdate(true);
    InputFilter[] filters = view.getFilters();
    assertEquals(2, filters.length);
    assertTrue(filters[1] instanceof EmojiInputFilter);
    // filterInputs returns the array as it is once the emoji filter is in it, so repeated calls
    // don't stack filters.
    assertSame(filters, helper.filterInputs(filters));
    assertTrue(view.getTransformationMethod() instanceof EmojiTransformationMethod);
    PasswordTransformationMethod password = PasswordTransformationMethod.getInstance();
    assertSame(password, helper.wrapTransformationMethod(password));

    helper.setEnabledAndUpdate(false);
    assertFalse(helper.isEnabled());
    // Disabling leaves the view as it was: the foreign filter alone and no transformation method.
    assertArrayEquals(new InputFilter[] {other}, view.getFilters());
    assertNull(view.getTransformationMethod());
  }

  @Test
  public void helperNotDefaultDoesNothingWhileEmojiIsNotConfigured() {
    assertFalse(EmojiCompat.isConfigured());
    TextView view = new TextView(context);
    InputFilter[] filters = view.getFilters();
    EmojiTextViewHelper helper = new EmojiTextViewHelper(view, false);

    helper.setEnabledAndUpdate(true);
    // assertSame shows that the filter array was not even replaced.
    assertSame(filters, view.getFilters());
    assertNull(view.getTransformationMethod());
    helper.setEnabledAndUpdate(false);
    assertFalse(helper.isEnabled());
  }

  @Test
  public void editTextHelperWrapsKeyListenersAndInputConnections() {
    EditText editText = new EditText(context);
    EmojiEditTextHelper helper = new EmojiEditTextHelper(editText, false);
    KeyListener text = TextKeyListener.getInstance();
    KeyListener wrapped = helper.wrapKeyListener(text);
    assertTrue(wrapped instanceof EmojiKeyListener);
    // The wrapper reports the wrapped listener's input type, so the keyboard type stays the same.
    assertEquals(text.getInputType(), wrapped.getInputType());
    assertSame(wrapped, helper.wrapKeyListener(wrapped));
    KeyListener digits = DigitsKeyListener.getInstance();
    // A DigitsKeyListener comes back unwrapped, and null comes back as null in the next check.
    assertSame(digits, helper.wrapKeyListener(digits));
    assertNull(helper.wrapKeyListener(null));

    EditorInfo info = new EditorInfo();
    info.inputType = InputType.TYPE_CLASS_TEXT;
    // getEditable is overridden so the connection edits the EditText's own text, which the
    // deletion check reads back.
    InputConnection base = new BaseInputConnection(editText, true) {
      @Override
      public Editable getEditable() {
        return editText.getText();
      }
    };
    InputConnection connection = helper.onCreateInputConnection(base, info);
    assertTrue(connection instanceof EmojiInputConnection);
    assertSame(connection, helper.onCreateInputConnection(connection, info));
    assertNull(helper.onCreateInputConnection(null, info));

    editText.setText("12345");
    editText.setSelection(5);
    // With the cursor at 5 in "12345", deleting 2 characters before it leaves "123", so plain
    // deletions still pass through the wrapper.
    assertTrue(connection.deleteSurroundingText(2, 0));
    assertEquals("123", editText.getText().toString());
  }
}

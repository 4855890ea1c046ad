/*
 * Adapter that lets a value encoder write exactly one value for the field last set through
 * prepare. Each add overload first marks the context as used, then forwards the value together
 * with the current field and inlined flag to the owning DataEncoderContext. A second add before
 * the next prepare throws EncodingException, and prepare resets that guard so one instance can
 * serve field after field.
 */
package encoder.impl;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Value encoder context that forwards a single value to the owning {@link DataEncoderContext}.
 */
class ValueEncoderContextImpl implements ValueEncoderContext {

  private FieldDescriptor currentField;
  private boolean valueEncoded = false;
  private boolean inlined = false;

  private final DataEncoderContext encoder;

  ValueEncoderContextImpl(DataEncoderContext encoder) {
    this.encoder = encoder;
  }

  /**
   * The flag is set only after the check passes, so the first add goes through and any later add
   * throws.
   */
  private void checkNotEncoded() {
    if (valueEncoded) {
      throw new EncodingException(
          "Cannot encode a second value in the ValueEncoderContext");
    }

    valueEncoded = true;
  }

  @Override
  public ValueEncoderContext add(String value) throws IOException {
    checkNotEncoded();

    encoder.addValue(currentField, value, inlined);

    return this;
  }

  @Override
  public ValueEncoderContext add(float value) throws IOException {
    checkNotEncoded();

    encoder.addValue(currentField, value, inlined);

    return this;
  }

  @Override
  public ValueEncoderContext add(double value) throws IOException {
    checkNotEncoded();

    encoder.addValue(currentField, value, inlined);

    return this;
  }

  @Override
  public ValueEncoderContext add(int value) throws IOException {
    checkNotEncoded();

    encoder.addValue(currentField, value, inlined);

    return this;
  }

  @Override
  public ValueEncoderContext add(long value) throws IOException {
    checkNotEncoded();

    encoder.addValue(currentField, value, inlined);

    return this;
  }

  /**
   * Booleans are forwarded through addBoolean, while the other overloads all use addValue.
   */
  @Override
  public ValueEncoderContext add(boolean value) throws IOException {
    checkNotEncoded();

    encoder.addBoolean(currentField, value, inlined);

    return this;
  }

  @Override
  public ValueEncoderContext add(byte[] bytes) throws IOException {
    checkNotEncoded();

    encoder.addValue(currentField, bytes, inlined);

    return this;
  }

  /**
   * Must be called before each value; it clears the one-value guard and sets the field and
   * inlining flag used by the next add.
   */
  void prepare(
      FieldDescriptor field, boolean inlined) {
    this.valueEncoded = false;
    this.currentField = field;
    this.inlined = inlined;
  }
}

/*
 * Encodes message fields one at a time. encode passes each value to its encoder through a shared
 * value context, and the package-private add methods write a tag made of the field's Protobuf
 * number and a wire type. The payload follows as a varint, as little-endian fixed bytes, or as a
 * length followed by raw bytes. Every write goes straight to the output stream and no other state
 * is kept, so fields appear in the order they are encoded.
 */
package encoder.impl;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.Protobuf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes field values to a stream in the protocol buffer wire format; each field's number comes
 * from its {@link Protobuf} property. An inlined value equal to its type's default (empty, false,
 * zero) is left out, as protocol buffers leave out unset fields.
 */
public final class DataEncoderContext {

  /**
   * These are the protocol buffer wire types; they fill the low three bits of every tag.
   */
  private static final int VARINT = 0;
  private static final int FIXED64 = 1;
  private static final int LENGTH_DELIMITED = 2;
  private static final int FIXED32 = 5;

  private final OutputStream output;
  private final ValueEncoderContextImpl valueContext = new ValueEncoderContextImpl(this);

  public DataEncoderContext(OutputStream output) {
    this.output = output;
  }

  /** Writes one value of the field through its value encoder, which may add exactly one value. */
  public <T> DataEncoderContext encode(
      FieldDescriptor field, T value, ValueEncoder<? super T> encoder, boolean inlined)
      throws IOException {
    // The one valueContext is reused for every field; prepare gives it this field and flag before
    // the encoder writes through it.
    valueContext.prepare(field, inlined);
    encoder.encode(value, valueContext);
    return this;
  }

  DataEncoderContext addValue(FieldDescriptor field, String value, boolean inlined)
      throws IOException {
    // Strings go out as their UTF-8 bytes, so the length prefix counts bytes, not characters.
    return addValue(field, value.getBytes(StandardCharsets.UTF_8), inlined);
  }

  DataEncoderContext addValue(FieldDescriptor field, byte[] bytes, boolean inlined)
      throws IOException {
    if (inlined && bytes.length == 0) {
      return this;
    }
    writeTag(protobuf(field), LENGTH_DELIMITED);
    // An empty array written non-inlined becomes the tag followed by a single 0 byte.
    writeVarint(bytes.length);
    output.write(bytes);
    return this;
  }

  DataEncoderContext addBoolean(FieldDescriptor field, boolean value, boolean inlined)
      throws IOException {
    // A boolean becomes the integer 1 or 0, so an inlined false is left out like any zero.
    return addValue(field, value ? 1 : 0, inlined);
  }

  DataEncoderContext addValue(FieldDescriptor field, float value, boolean inlined)
      throws IOException {
    if (inlined && value == 0) {
      return this;
    }
    writeTag(protobuf(field), FIXED32);
    // The raw bits keep the exact IEEE 754 pattern.
    writeFixed(Float.floatToRawIntBits(value), Float.BYTES);
    return this;
  }

  DataEncoderContext addValue(FieldDescriptor field, double value, boolean inlined)
      throws IOException {
    if (inlined && value == 0) {
      return this;
    }
    writeTag(protobuf(field), FIXED64);
    writeFixed(Double.doubleToRawLongBits(value), Double.BYTES);
    return this;
  }

  DataEncoderContext addValue(FieldDescriptor field, int value, boolean inlined)
      throws IOException {
    return addInteger(field, value, Integer.BYTES, inlined);
  }

  DataEncoderContext addValue(FieldDescriptor field, long value, boolean inlined)
      throws IOException {
    return addInteger(field, value, Long.BYTES, inlined);
  }

  private DataEncoderContext addInteger(
      FieldDescriptor field, long value, int fixedSize, boolean inlined) throws IOException {
    // Both widths arrive as a long, and an int is sign-extended first.
    if (inlined && value == 0) {
      return this;
    }
    Protobuf protobuf = protobuf(field);
    switch (protobuf.intEncoding()) {
      case FIXED:
        // Fixed encoding keeps the declared width: 4 bytes for an int, 8 for a long.
        writeTag(protobuf, fixedSize == Integer.BYTES ? FIXED32 : FIXED64);
        writeFixed(value, fixedSize);
        break;
      case SIGNED:
        writeTag(protobuf, VARINT);
        // ZigZag encoding maps small negative numbers to small varints: 0 becomes 0, -1 becomes 1,
        // 1 becomes 2 and -2 becomes 3.
        writeVarint((value << 1) ^ (value >> 63));
        break;
      default:
        writeTag(protobuf, VARINT);
        // A negative value here has its top bit set, so it takes the full ten varint bytes.
        writeVarint(value);
    }
    return this;
  }

  private static Protobuf protobuf(FieldDescriptor field) {
    Protobuf protobuf = field.getProperty(Protobuf.class);
    if (protobuf == null) {
      // Every field written here needs a Protobuf property for its number; a field without one
      // fails the encoding.
      throw new EncodingException("Field " + field.getName() + " has no @Protobuf tag");
    }
    return protobuf;
  }

  private void writeTag(Protobuf protobuf, int wireType) throws IOException {
    // Field 1 with wire type 2 gives the single byte 0x0A.
    writeVarint(((long) protobuf.tag() << 3) | wireType);
  }

  private void writeVarint(long value) throws IOException {
    // Writes seven bits per byte, low bits first, with the high bit set on every byte but the
    // last: 300 becomes 0xAC 0x02. The unsigned shift lets the loop end for negative values.
    while ((value & ~0x7FL) != 0) {
      output.write((int) (value & 0x7F) | 0x80);
      value >>>= 7;
    }
    output.write((int) value);
  }

  private void writeFixed(long value, int size) throws IOException {
    for (int i = 0; i < size; i++) {
      // Little-endian: the lowest byte is written first.
      output.write((int) (value >>> (8 * i)) & 0xFF);
    }
  }
}

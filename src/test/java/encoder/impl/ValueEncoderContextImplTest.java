/*
 * Checks the protobuf wire bytes that DataEncoderContext writes for each value type, and that a
 * value encoder adding a second value for one field is rejected with EncodingException. Each
 * encode call takes a field descriptor, a value, a lambda that calls add on the context, and a
 * flag, and returns the context so the calls chain. Where the flag is true, the default values 0.0
 * and the empty string add nothing to the expected output.
 */
package encoder.impl;

import static org.junit.Assert.assertArrayEquals;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class ValueEncoderContextImplTest {

    /**
     * Builds a descriptor whose AtProtobuf property carries the tag and the integer encoding; the
     * name is just "f" followed by the tag.
     */
    private static FieldDescriptor field(int tag, Protobuf.IntEncoding encoding) {
        return FieldDescriptor.builder("f" + tag)
                .withProperty(AtProtobuf.builder().tag(tag).intEncoding(encoding).build()).build();
    }

    private static final FieldDescriptor ONE = field(1, Protobuf.IntEncoding.DEFAULT);

    @Test
    public void writesEachValueTypeForItsField() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataEncoderContext context = new DataEncoderContext(out);
        context.encode(ONE, "hi", (v, ctx) -> ctx.add(v), false)
                .encode(field(2, Protobuf.IntEncoding.DEFAULT), 150, (v, ctx) -> ctx.add((int) v), false)
                .encode(field(3, Protobuf.IntEncoding.SIGNED), -2L, (v, ctx) -> ctx.add((long) v), false)
                .encode(ONE, true, (v, ctx) -> ctx.add((boolean) v), false)
                .encode(ONE, 1f, (v, ctx) -> ctx.add((float) v), false)
                .encode(ONE, 0.0, (v, ctx) -> ctx.add((double) v), true)
                .encode(ONE, "", (v, ctx) -> ctx.add(v), true)
                .encode(ONE, new byte[] {7}, (v, ctx) -> ctx.add(v), false);
        // Each field starts with a key equal to tag times 8 plus the wire type. 0x0A is tag 1
        // length-delimited, followed by length 2 and "hi". 0x10 is tag 2 varint, and 150 becomes
        // 0x96 0x01. 0x18 is tag 3, and SIGNED zigzag maps -2 to 3. 0x08 1 is true. 0x0D is tag 1
        // fixed 32-bit, with 1f stored little-endian as 0x3F800000. 0x0A 1 7 is the one-byte
        // array.
        assertArrayEquals(new byte[] {0x0A, 2, 'h', 'i', 0x10, (byte) 0x96, 1, 0x18, 3, 0x08, 1,
                0x0D, 0, 0, (byte) 0x80, 0x3F, 0x0A, 1, 7}, out.toByteArray());
    }

    @Test(expected = EncodingException.class)
    public void secondValueThrows() throws IOException {
        // The lambda calls add twice for the same field, and the test expects the second call to
        // throw.
        new DataEncoderContext(new ByteArrayOutputStream())
                .encode(ONE, "a", (v, ctx) -> ctx.add(v).add(v), false);
    }
}

/*
 * Collects encoders per class and builds a DataEncoder that writes objects as JSON through
 * JsonValueWriter. Object encoders and value encoders are kept in two maps. Registering a class in
 * one map removes it from the other, so each class has at most one encoder. The serializer reads
 * these maps and the builder's settings each time it encodes.
 */
package json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonWriterBuilder implements EncoderConfig {
    /**
     * Used when no encoder is registered for a type: it throws EncodingException naming the class, so unknown
     * types stop serialization instead of being skipped.
     */
    private static final ObjectEncoder FALLBACK_ENCODER = (object, ctx) -> {
        throw new EncodingException("Couldn't find encoder for type "+ object.getClass().getCanonicalName());
    };

    /**
     * The writer is cast to ValueEncoderContext and the value is added as it is. A value of any
     * other type fails the cast.
     */
    private static final ValueEncoder STRING_ENCODER = (obj, writer) -> ((ValueEncoderContext) writer).add((String) obj);
    private static final ValueEncoder BOOLEAN_ENCODER = (obj, writer) -> ((ValueEncoderContext) writer).add((Boolean) obj);
    private static final DateEncoder DATE_ENCODER = new DateEncoder();

    /**
     * Keyed by Class. The constructor puts String, Boolean and Date in primitiveEncoders, and a
     * later registration for any of these replaces that entry.
     */
    private final Map encoders = new HashMap();
    private final Map primitiveEncoders = new HashMap();
    private ObjectEncoder fallbackEncoder;
    private boolean prettyPrint;

    public JsonWriterBuilder() {
        this.fallbackEncoder = FALLBACK_ENCODER;
        this.prettyPrint = false;
        registerPrimitiveEncoder(String.class, STRING_ENCODER);
        registerPrimitiveEncoder(Boolean.class, BOOLEAN_ENCODER);
        registerPrimitiveEncoder(Date.class, DATE_ENCODER);
    }

    public DataEncoder createSerializer() {
        return new DataEncoder() {
            @Override
            public void encode(Object obj, Writer writer) throws IOException {
                // A new JsonValueWriter is made for each call, so writer state does not cross
                // between encode calls.
                JsonValueWriter jsonWriter = new JsonValueWriter(
                        writer, encoders, primitiveEncoders,
                        fallbackEncoder, prettyPrint
                );
                jsonWriter.write(obj, false);
                jsonWriter.finish();
            }

            @Override
            public String encode(Object obj) {
                StringWriter writer = new StringWriter();
                try {
                    encode(obj, writer);
                } catch (IOException ignored) {
                    // A StringWriter does not throw.
                }
                return writer.toString();
            }
        };
    }


    /**
     * Hands this builder to the configurator, which can call the register methods on it. Returns
     * this for chaining.
     */
    public JsonWriterBuilder configure(Configurator configurator) {
        configurator.configure(this);

        return this;
    }

    /**
     * Only sets the flag. Serializers already created pick it up as well, since encode reads the
     * field when it is called.
     */
    public JsonWriterBuilder setPrettyPrint(boolean pretty) {
        this.prettyPrint = pretty;

        return this;
    }

    @Override
    public JsonWriterBuilder registerEncoder(Class cls, ObjectEncoder encoder) {
        encoders.put(cls, encoder);
        primitiveEncoders.remove(cls);

        return this;
    }

    @Override
    public JsonWriterBuilder registerEncoder(Class cls, ValueEncoder encoder) {
        return registerPrimitiveEncoder(cls, encoder);
    }

    /**
     * Example: after registerEncoder(Date.class, someObjectEncoder), calling this with Date.class
     * moves Date back to the value map and drops the object encoder.
     */
    public JsonWriterBuilder registerPrimitiveEncoder(Class cls, ValueEncoder encoder) {
        primitiveEncoders.put(cls, encoder);
        encoders.remove(cls);

        return this;
    }

    private static final class DateEncoder implements ValueEncoder {
        private static final DateFormat isoFormat;

        @Override
        public void encode(Object obj, Object writer) throws IOException {
            encodeDate((Date) obj, (ValueEncoderContext) writer);
        }

        public void encodeDate(Date date, ValueEncoderContext writer) throws IOException {
            String formatted;
            // SimpleDateFormat is not thread-safe, and this one is shared by every builder
            synchronized (isoFormat) {
                formatted = isoFormat.format(date);
            }
            writer.add(formatted);
        }

        static {
            // The pattern, the US locale and the UTC zone are fixed, so a Date at epoch
            // millisecond 0 is written as 1970-01-01T00:00:00.000Z whatever the device's locale or
            // zone.
            isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

}

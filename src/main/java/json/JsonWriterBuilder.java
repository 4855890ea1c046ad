package json;

import d2.a_2;
import d2.f_2;
import d2.g_2;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonWriterBuilder implements e2.b_2 {
    /**
     * Used when no encoder is registered for a type: it throws d2.b_2 naming the class, so unknown
     * types stop serialization instead of being skipped.
     */
    private static final d2.d_2 FALLBACK_ENCODER = (object, ctx) -> {
        throw new d2.b_2("Couldn't find encoder for type "+ object.getClass().getCanonicalName());
    };

    private static final f_2 STRING_ENCODER = (obj, writer) -> ((g_2) writer).a((String) obj);
    private static final f_2 BOOLEAN_ENCODER = (obj, writer) -> ((g_2) writer).b((Boolean) obj);
    private static final DateEncoder DATE_ENCODER = new DateEncoder();

    private final Map encoders = new HashMap();
    private final Map primitiveEncoders = new HashMap();
    private d2.d_2 fallbackEncoder;
    private boolean prettyPrint;

    public JsonWriterBuilder() {
        this.fallbackEncoder = FALLBACK_ENCODER;
        this.prettyPrint = false;
        registerPrimitiveEncoder(String.class, STRING_ENCODER);
        registerPrimitiveEncoder(Boolean.class, BOOLEAN_ENCODER);
        registerPrimitiveEncoder(Date.class, DATE_ENCODER);
    }

    public a_2 createSerializer() {
        return new a_2() {
            @Override
            public void a(Object obj, Writer writer) throws IOException {
                // Builder fields are read on every call, so changes made to this builder after
                // createSerializer still affect serializers already handed out.
                JsonValueWriter jsonWriter = new JsonValueWriter(
                        writer, encoders, primitiveEncoders,
                        fallbackEncoder, prettyPrint
                );
                jsonWriter.write(obj, false);
                jsonWriter.finish();
            }
        };
    }


    public JsonWriterBuilder configure(e2.a_2 configurator) {
        configurator.a(this);

        return this;
    }

    public JsonWriterBuilder setPrettyPrint(boolean pretty) {
        this.prettyPrint = pretty;

        return this;
    }

    @Override
    public JsonWriterBuilder a(Class cls, d2.d_2 encoder) {
        // A class sits in at most one of the two maps; registering it here drops any primitive
        // encoder, so the latest registration wins.
        encoders.put(cls, encoder);
        primitiveEncoders.remove(cls);

        return this;
    }

    public JsonWriterBuilder registerPrimitiveEncoder(Class cls, f_2 encoder) {
        primitiveEncoders.put(cls, encoder);
        // Mirror of the rule above: a primitive encoder replaces any object encoder for the same
        // class.
        encoders.remove(cls);

        return this;
    }

    private static final class DateEncoder implements f_2 {
        private static final DateFormat isoFormat;

        @Override
        public void a(Object obj, Object writer) throws IOException {
            encodeDate((Date) obj, (g_2) writer);
        }

        public void encodeDate(Date date, g_2 writer) throws IOException {
            writer.a(isoFormat.format(date));
        }

        static {
            // Always UTC with a literal Z, and Locale.US keeps the digits ASCII; for example,
            // epoch 0 becomes "1970-01-01T00:00:00.000Z".
            isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

}

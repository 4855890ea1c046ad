/*
 * Drives Android's JsonWriter as both the object context and the value context handed to encoders.
 * write picks an encoding for a value, object encoders call the named add methods to emit fields,
 * and value encoders call the unnamed add methods to emit one bare value. A nested object gets a
 * child writer that shares the same JsonWriter. That object is closed only later, by closeNested,
 * when this writer next writes a name or value, ends its own object, or finishes. Callers must end
 * with finish, so that a trailing nested object is closed and the output flushed.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Writes values as JSON for JsonWriterBuilder's serializers. A value whose class has a registered
 * object encoder becomes a JSON object (or adds its fields to the current one when inlined); one
 * with a value encoder becomes a single JSON value; any other class goes to the fallback encoder.
 */
final class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {

    private final JsonWriter jsonWriter;
    private final Map<Class<?>, ObjectEncoder<?>> encoders;
    private final Map<Class<?>, ValueEncoder<?>> primitiveEncoders;
    private final ObjectEncoder<Object> fallbackEncoder;
    /**
     * Holds the child created by the last nested call, or null; while set, its object is still
     * open in the output.
     */
    private JsonValueWriter nestedWriter;

    JsonValueWriter(Writer writer, Map<Class<?>, ObjectEncoder<?>> encoders,
            Map<Class<?>, ValueEncoder<?>> primitiveEncoders,
            ObjectEncoder<Object> fallbackEncoder, boolean prettyPrint) {
        this(new JsonWriter(writer), encoders, primitiveEncoders, fallbackEncoder);
        if (prettyPrint) {
            // Indents two spaces per level; without it the output has no whitespace.
            jsonWriter.setIndent("  ");
        }
    }

    private JsonValueWriter(JsonWriter jsonWriter, Map<Class<?>, ObjectEncoder<?>> encoders,
            Map<Class<?>, ValueEncoder<?>> primitiveEncoders,
            ObjectEncoder<Object> fallbackEncoder) {
        this.jsonWriter = jsonWriter;
        this.encoders = encoders;
        this.primitiveEncoders = primitiveEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    @SuppressWarnings("unchecked")
    JsonValueWriter write(Object value, boolean inline) throws IOException {
        // Any open nested object must end before a new value, or the value would land inside it.
        closeNested();
        if (value == null) {
            jsonWriter.nullValue();
            return this;
        }
        // Lookups use the exact runtime class, so a subclass of a registered type does not match
        // and falls through to the checks below.
        ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) encoders.get(value.getClass());
        ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) primitiveEncoders.get(value.getClass());
        // Registered encoders are tried before the built-in cases, so registering a class
        // overrides how a number, collection or enum would otherwise be written.
        if (encoder != null) {
            writeObject(encoder, value, inline);
        } else if (valueEncoder != null) {
            valueEncoder.encode(value, this);
        } else if (value instanceof Number) {
            jsonWriter.value((Number) value);
        } else if (value instanceof byte[]) {
            // Byte arrays become Base64 strings, not JSON arrays.
            add((byte[]) value);
        } else if (value instanceof Object[]) {
            writeArray(Arrays.asList((Object[]) value));
        } else if (value instanceof Collection) {
            writeArray((Collection<?>) value);
        } else if (value instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are written with String.valueOf, so a key 1 becomes "1" and a null key
                // becomes "null".
                add(String.valueOf(entry.getKey()), entry.getValue());
            }
            jsonWriter.endObject();
        } else if (value instanceof Enum) {
            // Enums are written by name, not by ordinal.
            jsonWriter.value(((Enum<?>) value).name());
        } else {
            writeObject(fallbackEncoder, value, inline);
        }
        return this;
    }

    void finish() throws IOException {
        closeNested();
        jsonWriter.flush();
    }

    private void writeObject(ObjectEncoder<Object> encoder, Object value, boolean inline)
            throws IOException {
        // When inlined, the encoder's fields join the object already open, so no braces are
        // written.
        if (!inline) {
            jsonWriter.beginObject();
        }
        encoder.encode(value, this);
        // Closes any nested object the encoder left open before this object's own end.
        closeNested();
        if (!inline) {
            jsonWriter.endObject();
        }
    }

    private void writeArray(Collection<?> items) throws IOException {
        jsonWriter.beginArray();
        for (Object item : items) {
            write(item, false);
        }
        jsonWriter.endArray();
    }

    // A nested object stays open until its parent writes again or ends.
    private void closeNested() throws IOException {
        if (nestedWriter != null) {
            // Deeper levels close first, so the end marks come out innermost first.
            nestedWriter.closeNested();
            nestedWriter = null;
            jsonWriter.endObject();
        }
    }

    private JsonWriter name(String name) throws IOException {
        closeNested();
        return jsonWriter.name(name);
    }

    @Override
    public JsonValueWriter add(String name, Object value) throws IOException {
        // Writing the name first closes any open nested object, which keeps each field in the
        // object it belongs to.
        name(name);
        return write(value, false);
    }

    @Override
    public JsonValueWriter add(String name, double value) throws IOException {
        name(name).value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(String name, int value) throws IOException {
        name(name).value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(String name, long value) throws IOException {
        name(name).value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(String name, boolean value) throws IOException {
        name(name).value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(FieldDescriptor field, Object value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueWriter add(FieldDescriptor field, float value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueWriter add(FieldDescriptor field, double value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueWriter add(FieldDescriptor field, int value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueWriter add(FieldDescriptor field, long value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueWriter add(FieldDescriptor field, boolean value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueWriter inline(Object value) throws IOException {
        return write(value, true);
    }

    @Override
    public JsonValueWriter nested(String name) throws IOException {
        name(name).beginObject();
        // The child shares the JsonWriter, and the parent keeps it so closeNested can end the
        // object later.
        nestedWriter = new JsonValueWriter(jsonWriter, encoders, primitiveEncoders, fallbackEncoder);
        return nestedWriter;
    }

    @Override
    public JsonValueWriter nested(FieldDescriptor field) throws IOException {
        return nested(field.getName());
    }

    @Override
    public JsonValueWriter add(String value) throws IOException {
        // The unnamed adds write a bare value, as value encoders need right after a name or inside
        // an array.
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(float value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(double value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(int value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(long value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(boolean value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueWriter add(byte[] bytes) throws IOException {
        // NO_WRAP keeps the Base64 string on one line; a null array writes JSON null.
        jsonWriter.value(bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP));
        return this;
    }
}

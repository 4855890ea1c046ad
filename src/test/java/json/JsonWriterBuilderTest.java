/*
 * Encodes small value classes to JSON with JsonWriterBuilder through the firebase-encoders
 * interfaces. ObjectEncoder lambdas add named fields, and a ValueEncoder turns an object into a
 * single value. The tests check compact and pretty output, nested contexts and the error for an
 * unregistered type.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import java.util.Date;
import org.junit.Test;

public class JsonWriterBuilderTest {

    static final class Point {
        final int x;
        Point(int x) {
            this.x = x;
        }
    }

    static final class Score {
        final String name;
        final boolean pro;
        final Date date;
        final Point point;
        Score(String name, boolean pro, Date date, Point point) {
            this.name = name;
            this.pro = pro;
            this.date = date;
            this.point = point;
        }
    }

    /**
     * Adds four fields in order; point is written by whichever encoder is registered for Point, so
     * the same lambda yields a nested object or a string.
     */
    private static final ObjectEncoder<Score> SCORE = (score, ctx) -> ctx
            .add("name", score.name).add("pro", score.pro).add("date", score.date)
            .add("point", score.point);
    private static final ObjectEncoder<Point> POINT = (point, ctx) -> ctx.add("x", point.x);

    @Test
    public void writesObjectsCompact() {
        DataEncoder encoder = new JsonWriterBuilder()
                .configure(config -> config.registerEncoder(Score.class, SCORE)
                        .registerEncoder(Point.class, POINT))
                .createSerializer();
        // Compact output has no spaces, and the Date at epoch 0 is written as an ISO-8601 UTC
        // string with milliseconds.
        assertEquals("{\"name\":\"Ann\",\"pro\":true,\"date\":\"1970-01-01T00:00:00.000Z\","
                + "\"point\":{\"x\":3}}", encoder.encode(new Score("Ann", true, new Date(0), new Point(3))));
    }

    @Test
    public void writesPrettyAndThroughValueEncoders() {
        ValueEncoder<Point> pointAsText = (point, ctx) -> ctx.add("P" + point.x);
        // Encoders can be registered straight on the builder as well as inside configure; pretty
        // print puts each field on its own line, indented two spaces, with ": " between name and
        // value.
        String json = new JsonWriterBuilder().registerEncoder(Score.class, SCORE)
                .registerEncoder(Point.class, pointAsText).setPrettyPrint(true)
                .createSerializer().encode(new Score("Bo", false, new Date(0), new Point(7)));
        assertTrue(json, json.startsWith("{\n  \"name\": \"Bo\",\n  \"pro\": false,"));
        assertTrue(json, json.endsWith("\"point\": \"P7\"\n}"));
    }

    @Test
    public void nestedContextClosesItsObject() {
        ObjectEncoder<Point> nested = (point, ctx) -> {
            // The nested "inner" object must be closed before "after" is added to the outer one.
            ctx.nested("inner").add("x", point.x);
            ctx.add("after", true);
        };
        String json = new JsonWriterBuilder().registerEncoder(Point.class, nested)
                .createSerializer().encode(new Point(1));
        assertEquals("{\"inner\":{\"x\":1},\"after\":true}", json);
    }

    @Test
    public void unknownTypeThrows() {
        // No encoder is registered for Point, so encode must throw; the catch returns, and
        // reaching the end fails the test.
        try {
            new JsonWriterBuilder().createSerializer().encode(new Point(1));
        } catch (EncodingException e) {
            assertTrue(e.getMessage().startsWith("Couldn't find encoder for type"));
            return;
        }
        throw new AssertionError("no EncodingException");
    }
}

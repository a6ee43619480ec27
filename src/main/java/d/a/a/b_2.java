package d.a.a;

import b.aa;
import b.u;

import com.google.a.t;

import d.e;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

// Writes the value as JSON into a request body.
final class b_2<T> implements e {
    private static final u a = u.a("application/json; charset=UTF-8");
    private static final Charset b_4 = Charset.forName("UTF-8");

    private final com.google.a.e c;
    private final t<T> d;

    b_2(com.google.a.e gson, t<T> adapter) {
        this.c = gson;
        this.d = adapter;
    }

    @Override
    public Object a(Object value) throws IOException {
        return b((T) value);
    }

    public aa b(T value) throws IOException {
        c.c_2 buffer = new c.c_2();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.d(), b_4);
        com.google.a.d.c_2 jsonWriter = c.a(writer);
        d.a(jsonWriter, value);
        // Closing the JSON writer also closes the stream writer and flushes its buffered bytes, so
        // the body must only be read from the buffer after this.
        jsonWriter.close();
        return aa.a(a, buffer.o());
    }
}

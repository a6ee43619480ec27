package d.a.a;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.TypeAdapter;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

// Writes the value as JSON into a request body.
final class b_2<T> implements Converter {
    private static final MediaType a = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset b_4 = Charset.forName("UTF-8");

    private final com.google.gson.Gson c;
    private final TypeAdapter<T> d;

    b_2(com.google.gson.Gson gson, TypeAdapter<T> adapter) {
        this.c = gson;
        this.d = adapter;
    }

    @Override
    public Object convert(Object value) throws IOException {
        return b((T) value);
    }

    public RequestBody b(T value) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), b_4);
        com.google.gson.stream.JsonWriter jsonWriter = c.newJsonWriter(writer);
        d.write(jsonWriter, value);
        // Closing the JSON writer also closes the stream writer and flushes its buffered bytes, so
        // the body must only be read from the buffer after this.
        jsonWriter.close();
        return RequestBody.create(a, buffer.readByteString());
    }
}

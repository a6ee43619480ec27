/*
 * Serializes a value into an in-memory okio buffer through Gson's JsonWriter over a UTF-8 stream
 * writer, then wraps the finished bytes as a JSON request body. The untyped convert only forwards
 * to toRequestBody, which does all the work.
 */
package retrofit2.converter.gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.TypeAdapter;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

// Writes the value as JSON into a request body.
final class GsonRequestBodyConverter<T> implements Converter {
    /**
     * The charset declared in the media type matches the UTF-8 writer below, so the body's
     * declared and actual encodings agree.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final com.google.gson.Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(com.google.gson.Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object convert(Object value) throws IOException {
        // The cast is unchecked; the value reaches the type adapter as given.
        return toRequestBody((T) value);
    }

    public RequestBody toRequestBody(T value) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        // newJsonWriter applies this Gson instance's settings, such as pretty printing or HTML
        // escaping, to the writer.
        com.google.gson.stream.JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JSON writer also closes the stream writer and flushes its buffered bytes, so
        // the body must only be read from the buffer after this.
        jsonWriter.close();
        // The whole body is read out of the buffer at once, so it is held in memory.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}

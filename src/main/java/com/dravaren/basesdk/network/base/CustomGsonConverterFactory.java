/*
 * Plugs Gson into Retrofit. For each request or response type it looks up a Gson TypeAdapter and
 * wraps it in a converter. Request converters write the value as UTF-8 JSON. Response converters
 * read the body back, using the charset named in the response Content-Type or UTF-8 when none is
 * given.
 */
package com.dravaren.basesdk.network.base;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class CustomGsonConverterFactory extends Converter.Factory{

    private final Gson gson;

    /**
     * Uses a Gson with default settings.
     */
    public static CustomGsonConverterFactory create() {
        return create(new Gson());
    }

    public static CustomGsonConverterFactory create(Gson gson) {
        return new CustomGsonConverterFactory(gson);
    }

    private CustomGsonConverterFactory(Gson gson) {
        // Rejects a null Gson at construction so that neither converter can be built around one.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        } else {
            this.gson = gson;
        }
    }
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is resolved once per Retrofit method type, and the converter reuses it for
        // every call.
        TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(type));
        return new CustomGsonConverterFactory.RequestBodyConverter(this.gson, adapter);
    }

    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(type));
        return new CustomGsonConverterFactory.ResponseBodyConverter(this.gson, adapter);
    }




    /**
     * A non-static inner class, so each converter keeps a reference to its factory.
     */
    class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        private final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        private final Charset charset = Charset.forName("UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        /**
         * Streams JSON through a JsonWriter into an okio Buffer, then takes the bytes as the
         * request body.
         */
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), this.charset);
            JsonWriter jsonWriter = this.gson.newJsonWriter(writer);
            this.adapter.write(jsonWriter, value);
            // Closing flushes the OutputStreamWriter; without this step, buffered characters would
            // be missing from the bytes read next.
            jsonWriter.close();
            // The body is labelled as JSON in UTF-8, which matches the charset used by the writer.
            return RequestBody.create(this.mediaType, buffer.readByteString());
        }
    }

    class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Charset charset;
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            MediaType.parse("application/json; charset=UTF-8");
            this.charset = Charset.forName("UTF-8");
            this.gson = gson;
            this.adapter = adapter;
        }

        public T convert(ResponseBody body) throws IOException {
            // string() reads and consumes the whole body, so it can be read only once; OkHttp
            // decodes it with the Content-Type charset, defaulting to UTF-8.
            String resString  = body.string();
            MediaType contentType = body.contentType();
            // For a Content-Type of "application/json; charset=GBK" this gives GBK; with no
            // Content-Type, or no charset parameter, it gives UTF-8.
            Charset responseCharset = contentType != null ? contentType.charset(this.charset) : this.charset;
            // The text is re-encoded and decoded with the same charset, which turns it back into a
            // character stream for Gson.
            ByteArrayInputStream  byteArrayInputStream = new ByteArrayInputStream(resString.getBytes(responseCharset));
            InputStreamReader reader = new InputStreamReader(byteArrayInputStream, responseCharset);
            JsonReader jsonReader = this.gson.newJsonReader(reader);
            // Parses exactly one value of the target type from the reader.
            return this.adapter.read(jsonReader);
        }
    }
}

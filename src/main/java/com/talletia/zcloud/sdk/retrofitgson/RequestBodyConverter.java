/*
 * Serialises one request value to JSON with Gson and wraps the bytes as an application/json UTF-8
 * request body; ZCloudSpaceRequest uses it for its @Body parameter maps.
 */
package com.talletia.zcloud.sdk.retrofitgson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
  private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public RequestBody convert(T value) throws IOException {
    Buffer buffer = new Buffer();
    OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    // Null fields and map entries are written as explicit JSON null instead of being dropped, so a
    // map holding model=null becomes {"model":null} rather than {}.
    jsonWriter.setSerializeNulls(true);
    adapter.write(jsonWriter, value);
    // Closing flushes both the JsonWriter and the OutputStreamWriter, which buffers encoded
    // characters; reading the buffer before this could lose the tail of the JSON.
    jsonWriter.close();
    return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
  }
}

/*
 * Gives Retrofit Gson-based converters. For each request or response type Retrofit asks about, it
 * looks up a Gson TypeAdapter and wraps it in a RequestBodyConverter or a ResponseBodyConverter.
 * Both converters share the factory's single Gson instance, and because neither method returns
 * null, this factory claims every type.
 */
package com.talletia.zcloud.sdk.retrofitgson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {

  /**
   * Create an instance using {@code gson} for conversion. Encoding to JSON and
   * decoding from JSON (when no charset is specified by a header) will use UTF-8.
   */
  public static GsonConverterFactory create(Gson gson) {
    Objects.requireNonNull(gson, "gson == null");
    return new GsonConverterFactory(gson);
  }

  /**
   * Uses a default Gson with no custom adapters or field naming policy.
   */
  public static GsonConverterFactory create() {
    return create(new Gson());
  }

  private final Gson gson;
  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                        Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // The cast to TypeAdapter<Object> makes the converter fit Converter<?, RequestBody>; Retrofit
    // passes values of the declared parameter type that the adapter was built for.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new RequestBodyConverter<>(gson, (TypeAdapter<Object>) adapter);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                          Annotation[] annotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new ResponseBodyConverter<>(gson, adapter);
  }
}

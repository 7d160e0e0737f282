/*
 * Reads the whole response body into a String, logs only its length and parses it with the Gson
 * adapter for the declared response type.
 */
package com.talletia.zcloud.sdk.retrofitgson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.talletia.zcloud.sdk.utils.Logger;
import com.talletia.zcloud.sdk.utils.MyLog;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  private Logger logger = MyLog.getLogger(ResponseBodyConverter.class);

  @Override public T convert(ResponseBody body) throws IOException {
    // string() reads every byte into memory and closes the body, decoding with the Content-Type
    // charset or UTF-8 when none is given.
    String respBody = body.string();
    // bodies may carry tokens, so only their length is logged
    logger.logInfo("respBody length:" + respBody.length());
    // Malformed JSON throws here, which comes out of call.execute and so reaches AsyncNetCall's
    // onFailure path.
    return adapter.fromJson(respBody);
  }
}

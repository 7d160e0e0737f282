/*
 * Wraps an Android JsonWriter so it can be closed as a Closeable. close passes straight through to
 * the wrapped writer.
 */
package cn.dradaria.cloud.sync.framework;

import android.util.JsonWriter;

import java.io.Closeable;
import java.io.IOException;

public class NBJSONWriter implements Closeable {
	
	private JsonWriter jsonWriter;

	@Override
	public void close() throws IOException {
		jsonWriter.close();
	}
}

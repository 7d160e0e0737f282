/*
 * Wraps an Android JsonReader so it can be closed as a Closeable. close passes straight through to
 * the wrapped reader.
 */
package cn.dradaria.cloud.sync.framework;

import android.util.JsonReader;

import java.io.Closeable;
import java.io.IOException;

public class NBJSONReader implements Closeable {
	
	private JsonReader jsonReader;
	
	@Override
	public void close() throws IOException {
		jsonReader.close();
	}

}

package io.a.c.a.a;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Stand-in for the obfuscated phone-number value of the same outside library as {@code io.a.b.b.a_2} (not
 * served): the number as the server sends it, a JSON string, given back by {@link #asString()}.
 */
@JsonAdapter(a_2.Adapter.class)
public final class a_2 {
	private final String value;

	public a_2(String value) {
		this.value = value;
	}

	public String asString() {
		return value;
	}

	static final class Adapter extends TypeAdapter<a_2> {
		@Override
		public void write(JsonWriter out, a_2 phone) throws IOException {
			out.value(phone == null ? null : phone.value);
		}

		@Override
		public a_2 read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			return new a_2(in.nextString());
		}
	}
}

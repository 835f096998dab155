/*
 * Decompresses raw deflate bytes into a String, while encode only returns null. decode inflates in
 * 1024-byte chunks into a growing buffer until the stream ends. It then converts the collected
 * bytes using the platform default charset.
 */
package com.zalretro.network.e;

import com.zalretro.network.g.Encoding;
import com.zalretro.network.g.EncodingOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The zlib encoder and decoder. This only support decoding.
 */
public class ZlibCoder extends Coder {
	/**
	 * Create a new instance of zlib deflate compression method.
	 */
	public ZlibCoder() {
		super("zlib");
	}

	@Override
	public Object encode(Object input, EncodingOptions options) {
		// Encoding is not supported.
		return null;
	}

	@Override
	public Object decode(Object input, EncodingOptions options) throws IOException,
			DataFormatException {
		if (!(input instanceof byte[])) {
			throw new RuntimeException("Invalid decode input format.");
		}

		byte[] data = (byte[]) input;
		// With nowrap set to true, the input is treated as raw deflate data, with no zlib header
		// or checksum.
		Inflater decompresser = new Inflater(true);

		decompresser.setInput(data);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		try {
			while (!decompresser.finished()) {
				int count = decompresser.inflate(buffer);
				// Zero output while the inflater still needs input or a preset dictionary means
				// the data ended early. Throwing here prevents an endless loop.
				if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new DataFormatException("Incomplete compressed input.");
				}
				outputStream.write(buffer, 0, count);
			}
		} finally {
			outputStream.close();
		}

		String outputString = new String(outputStream.toByteArray());

		return outputString;
	}

	/**
	 * Create a new instance of ZlibCoder encoding.
	 */
	public static Encoding create() {
		return new Encoding("zlib", null);
	}
}

/*
 * Compresses and inflates byte arrays in zlib format. Output is read in 1 KB chunks until the
 * Deflater or Inflater reports finished, and its native memory is then released with end().
 */
package com.galdeza.ichat.framework.tools;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib 压缩与解压（聊天协议的帧体）
 */
public class ZLibUtils {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// A zero-byte inflate that still needs input or a dictionary can never progress,
				// so throwing here stops truncated data from looping forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					throw new DataFormatException("truncated zlib data");
				out.write(buf, 0, n);
			}
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}

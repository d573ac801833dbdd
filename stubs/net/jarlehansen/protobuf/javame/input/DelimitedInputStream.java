package net.jarlehansen.protobuf.javame.input;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for net.jarlehansen.protobuf.javame.input.DelimitedInputStream (J2ME protobuf runtime,
 * not served): lets a reader see only the next size bytes of a stream, so that several
 * length-prefixed messages can share one stream.
 */
public class DelimitedInputStream extends InputStream {
	private final InputStream in;
	private int remaining;

	public DelimitedInputStream(InputStream in, int size) {
		this.in = in;
		this.remaining = size;
	}

	@Override
	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int b = in.read();
		if (b >= 0) {
			remaining--;
		}
		return b;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int n = in.read(buf, off, Math.min(len, remaining));
		if (n > 0) {
			remaining -= n;
		}
		return n;
	}

	@Override
	public int available() throws IOException {
		return Math.min(in.available(), remaining);
	}
}

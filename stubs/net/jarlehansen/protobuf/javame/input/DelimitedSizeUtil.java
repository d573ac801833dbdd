package net.jarlehansen.protobuf.javame.input;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for net.jarlehansen.protobuf.javame.input.DelimitedSizeUtil (J2ME protobuf runtime, not served):
 * reads the varint size prefix of a length-delimited message.
 */
public final class DelimitedSizeUtil {
	private DelimitedSizeUtil() {
	}

	public static int readDelimitedSize(InputStream in) throws IOException {
		int first = in.read();
		if (first == -1) {
			throw new java.io.EOFException("no size prefix");
		}
		return CodedInputStream.readRawVarint32(first, in);
	}
}

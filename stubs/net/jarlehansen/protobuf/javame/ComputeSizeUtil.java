package net.jarlehansen.protobuf.javame;

import com.google.protobuf.CodedOutputStream;

/**
 * Stand-in for net.jarlehansen.protobuf.javame.ComputeSizeUtil (J2ME protobuf runtime, not served): the
 * encoded size of one field, tag included, as the served protobuf-java CodedOutputStream computes it.
 */
public final class ComputeSizeUtil {
	private ComputeSizeUtil() {
	}

	public static int computeIntSize(int fieldNumber, int value) {
		return CodedOutputStream.computeInt32Size(fieldNumber, value);
	}

	public static int computeStringSize(int fieldNumber, String value) {
		return CodedOutputStream.computeStringSize(fieldNumber, value);
	}

	public static int computeByteStringSize(int fieldNumber, ByteString value) {
		return CodedOutputStream.computeBytesSize(fieldNumber, value.bytes);
	}
}

package net.jarlehansen.protobuf.javame;

/**
 * Stand-in for net.jarlehansen.protobuf.javame.ByteString (the J2ME protobuf runtime, not served
 * by any registry): an immutable byte sequence for bytes fields, kept over the served
 * com.google.protobuf.ByteString of protobuf-java.
 */
public final class ByteString {
	final com.google.protobuf.ByteString bytes;

	ByteString(com.google.protobuf.ByteString bytes) {
		this.bytes = bytes;
	}

	public static ByteString copyFrom(byte[] data) {
		return new ByteString(com.google.protobuf.ByteString.copyFrom(data));
	}

	public static ByteString copyFromUtf8(String text) {
		return new ByteString(com.google.protobuf.ByteString.copyFromUtf8(text));
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}

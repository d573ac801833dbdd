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

	public String toStringUtf8() {
		return bytes.toStringUtf8();
	}

	public int size() {
		return bytes.size();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ByteString && ((ByteString) o).bytes.equals(bytes);
	}

	@Override
	public int hashCode() {
		return bytes.hashCode();
	}
}

package net.jarlehansen.protobuf.javame.output;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import net.jarlehansen.protobuf.javame.ByteString;

/**
 * Stand-in for net.jarlehansen.protobuf.javame.output.OutputWriter (J2ME protobuf runtime, not
 * served): writes tagged fields through the served protobuf-java CodedOutputStream.
 */
public class OutputWriter {
	private final CodedOutputStream out;

	public OutputWriter(OutputStream stream) {
		out = CodedOutputStream.newInstance(stream);
	}

	public void writeInt(int fieldNumber, int value) throws IOException {
		out.writeInt32(fieldNumber, value);
	}

	public void writeString(int fieldNumber, String value) throws IOException {
		out.writeString(fieldNumber, value);
	}

	public void writeByteString(int fieldNumber, ByteString value) throws IOException {
		out.writeByteArray(fieldNumber, value.toByteArray());
	}

	public void flush() throws IOException {
		out.flush();
	}
}

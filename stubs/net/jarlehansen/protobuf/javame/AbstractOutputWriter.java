package net.jarlehansen.protobuf.javame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.jarlehansen.protobuf.javame.output.OutputWriter;

/**
 * Stand-in for net.jarlehansen.protobuf.javame.AbstractOutputWriter (J2ME protobuf runtime, not
 * served): base of the generated messages; serializes what writeFields writes, in the protobuf wire
 * format of the served protobuf-java.
 */
public abstract class AbstractOutputWriter {

	public abstract int computeSize();

	public abstract void writeFields(OutputWriter output) throws IOException;

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(computeSize());
		writeTo(out);
		return out.toByteArray();
	}

	public void writeTo(OutputStream out) throws IOException {
		OutputWriter writer = new OutputWriter(out);
		writeFields(writer);
		writer.flush();
	}
}

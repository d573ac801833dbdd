package net.jarlehansen.protobuf.javame.input;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;

import net.jarlehansen.protobuf.javame.ByteString;

/**
 * Stand-in for net.jarlehansen.protobuf.javame.input.InputReader (J2ME protobuf runtime, not
 * served): reads tagged fields through the served protobuf-java CodedInputStream. A field whose
 * number the message does not know is skipped at the next getNextFieldNumber and reported to the
 * UnknownTagHandler, if one was given.
 */
public class InputReader {
	private final CodedInputStream in;
	private final UnknownTagHandler unknownTagHandler;
	/** Tag read by getNextFieldNumber whose value nobody has read yet (0: none). */
	private int pendingTag;

	public InputReader(byte[] data, UnknownTagHandler unknownTagHandler) {
		this.in = CodedInputStream.newInstance(data);
		this.unknownTagHandler = unknownTagHandler;
	}

	public InputReader(InputStream stream, UnknownTagHandler unknownTagHandler) {
		this.in = CodedInputStream.newInstance(stream);
		this.unknownTagHandler = unknownTagHandler;
	}

	/** Number of the next field, or 0 at the end of the input. */
	public int getNextFieldNumber() throws IOException {
		if (pendingTag != 0) {
			int skipped = pendingTag;
			pendingTag = 0;
			in.skipField(skipped);
			if (unknownTagHandler != null) {
				unknownTagHandler.unknownTag(WireFormat.getTagFieldNumber(skipped), WireFormat.getTagWireType(skipped));
			}
		}
		int tag = in.readTag();
		pendingTag = tag;
		return tag == 0 ? 0 : WireFormat.getTagFieldNumber(tag);
	}

	public int readInt(int fieldNumber) throws IOException {
		check(fieldNumber, WireFormat.WIRETYPE_VARINT);
		return in.readInt32();
	}

	public String readString(int fieldNumber) throws IOException {
		check(fieldNumber, WireFormat.WIRETYPE_LENGTH_DELIMITED);
		return in.readString();
	}

	public ByteString readByteString(int fieldNumber) throws IOException {
		check(fieldNumber, WireFormat.WIRETYPE_LENGTH_DELIMITED);
		return ByteString.copyFrom(in.readByteArray());
	}

	private void check(int fieldNumber, int wireType) throws IOException {
		int tag = pendingTag;
		pendingTag = 0;
		if (WireFormat.getTagFieldNumber(tag) != fieldNumber || WireFormat.getTagWireType(tag) != wireType) {
			throw new IOException("field " + fieldNumber + " read with wire type " + wireType + ", tag was " + tag);
		}
	}
}

package net.jarlehansen.protobuf.javame.input;

/**
 * Stand-in for the J2ME protobuf runtime's handler of unknown fields (not served): told of each
 * field that a message did not read, after the reader has skipped it.
 */
public interface UnknownTagHandler {
	void unknownTag(int fieldNumber, int wireType);
}

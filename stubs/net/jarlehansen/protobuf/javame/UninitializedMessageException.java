package net.jarlehansen.protobuf.javame;

/**
 * Stand-in for net.jarlehansen.protobuf.javame.UninitializedMessageException (J2ME protobuf
 * runtime, not served): thrown when a message is built without one of its required fields.
 */
public class UninitializedMessageException extends RuntimeException {
	public UninitializedMessageException(String message) {
		super(message);
	}
}

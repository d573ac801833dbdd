/*
 * Holds one response message: a required integer error code, an optional request id and eight
 * optional byte-string results, each optional value paired with a presence flag. Parsing starts at
 * parseFrom or parseDelimitedFrom, which wrap the source in an InputReader and pass it to
 * parseFields. parseFields reads field numbers one at a time and hands each to
 * populateBuilderWithField, which fills a Builder; build then creates the immutable message.
 * Serializing goes the other way: computeSize and writeFields walk the same fields in the same
 * order, always include error_code, and include other fields only when their flag is set.
 * ErrorCode maps the numeric error codes to their symbolic names.
 */
package com.qihoo360.newssdk.apull.protocol.support;

import java.io.IOException;
import java.io.InputStream;

import net.jarlehansen.protobuf.javame.AbstractOutputWriter;
import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.UninitializedMessageException;
import net.jarlehansen.protobuf.javame.ComputeSizeUtil;
import net.jarlehansen.protobuf.javame.input.DelimitedInputStream;
import net.jarlehansen.protobuf.javame.input.InputReader;
import net.jarlehansen.protobuf.javame.output.OutputWriter;

public final class RespondMessage extends AbstractOutputWriter {
	/**
	 * Wire field numbers used by all three coding paths; they must stay compile-time constants
	 * because populateBuilderWithField uses them as switch labels, and numbers not listed here
	 * fall to its default branch.
	 */
	private final static int fieldNumberError_code = 1;
	private final static int fieldNumberReq_id = 4;
	private final static int fieldNumberCommercial_promotion_result = 117;
	private final static int fieldNumberCommercial_dot_result = 118;
    private final static int fieldNumberCommercial_app_result = 119;
    private final static int fieldNumberActivity_info_result = 120;
    private final static int fieldNumberInfo_flow_channel_result = 121;
    private final static int fieldNumberCommercial_doting_sdk_result = 124;
    private final static int fieldNumberNfadsrule_result = 125;
    private final static int fieldNumberClient_strategy_result = 126;
    /**
     * Always present in a built message, because the constructor refuses a builder that never set
     * it.
     */
    public final int error_code;
    public final int req_id;
    /**
     * Presence flags tell a field that was never set apart from one set to 0 or an empty value;
     * only flagged fields are sized and written.
     */
    public final boolean hasReq_id;
    /**
     * Result payloads are kept as raw byte strings; nothing in this class decodes their contents.
     */
    public final ByteString commercial_promotion_result;
    public final boolean hasCommercial_promotion_result;
    public final ByteString commercial_dot_result;
    public final boolean hasCommercial_dot_result;
    public final ByteString commercial_app_result;
    public final boolean hasCommercial_app_result;
    public final ByteString activity_info_result;
    public final boolean hasActivity_info_result;
    public final ByteString info_flow_channel_result;
    public final boolean hasInfo_flow_channel_result;
    public final ByteString commercial_doting_sdk_result;
    public final boolean hasCommercial_doting_sdk_result;
    public final ByteString nfadsrule_result;
    public final boolean hasNfadsrule_result;
    public final ByteString client_strategy_result;
    public final boolean hasClient_strategy_result;

    /**
     * The only way to get a Builder, since both the Builder constructor and this class's
     * constructor are private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The required check runs before any assignment, so a builder that lacks error_code produces
     * an UninitializedMessageException and no object; optional fields are copied together with
     * their flags whether or not they were set.
     */
    private RespondMessage(Builder builder) {
        if (!builder.hasError_code) {
            throw new UninitializedMessageException("Not all required fields were included (false = not included in message), "
                    + " error_code:" + builder.hasError_code);
        }
        
        this.error_code = builder.error_code;
        this.req_id = builder.req_id;
        this.hasReq_id = builder.hasReq_id;
        this.commercial_promotion_result = builder.commercial_promotion_result;
        this.hasCommercial_promotion_result = builder.hasCommercial_promotion_result;
        this.commercial_dot_result = builder.commercial_dot_result;
        this.hasCommercial_dot_result = builder.hasCommercial_dot_result;
        this.commercial_app_result = builder.commercial_app_result;
        this.hasCommercial_app_result = builder.hasCommercial_app_result;
        this.activity_info_result = builder.activity_info_result;
        this.hasActivity_info_result = builder.hasActivity_info_result;
        this.info_flow_channel_result = builder.info_flow_channel_result;
        this.hasInfo_flow_channel_result = builder.hasInfo_flow_channel_result;
        this.commercial_doting_sdk_result = builder.commercial_doting_sdk_result;
        this.hasCommercial_doting_sdk_result = builder.hasCommercial_doting_sdk_result;
        this.nfadsrule_result = builder.nfadsrule_result;
        this.hasNfadsrule_result = builder.hasNfadsrule_result;
        this.client_strategy_result = builder.client_strategy_result;
        this.hasClient_strategy_result = builder.hasClient_strategy_result;
    }

    /**
     * Adds up the encoded size of each field that writeFields would emit, using ComputeSizeUtil;
     * the two methods must test the same flags with the same field numbers, or the reported size
     * will not match the bytes written.
     */
    public int computeSize() {
        int size = 0;
        // Counted without a flag check, matching writeFields and the constructor's rule that
        // error_code is always present.
        size += ComputeSizeUtil.computeIntSize(fieldNumberError_code, error_code);
        if (hasReq_id) {
            size += ComputeSizeUtil.computeIntSize(fieldNumberReq_id, req_id);
        }
        if (hasCommercial_promotion_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_promotion_result, commercial_promotion_result);
        }
        if (hasCommercial_dot_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_dot_result, commercial_dot_result);
        }
        if (hasCommercial_app_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_app_result, commercial_app_result);
        }
        if (hasActivity_info_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberActivity_info_result, activity_info_result);
        }
        if (hasInfo_flow_channel_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberInfo_flow_channel_result, info_flow_channel_result);
        }
        if (hasCommercial_doting_sdk_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_doting_sdk_result, commercial_doting_sdk_result);
        }
        if (hasNfadsrule_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberNfadsrule_result, nfadsrule_result);
        }
        if (hasClient_strategy_result) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberClient_strategy_result, client_strategy_result);
        }
        // Adds nothing here, because computeNestedMessageSize always returns 0 for this message.
        size += computeNestedMessageSize();

        return size;
    }

    /**
     * Emits fields in ascending field-number order: 1, then 4 if set, then whichever of 117 to 121
     * and 124 to 126 are flagged.
     */
    public void writeFields(OutputWriter output) throws IOException {
        output.writeInt(fieldNumberError_code, error_code);
        if (hasReq_id) {
            output.writeInt(fieldNumberReq_id, req_id);
        }
        if (hasCommercial_promotion_result) {
            output.writeByteString(fieldNumberCommercial_promotion_result, commercial_promotion_result);
        }
        if (hasCommercial_dot_result) {
            output.writeByteString(fieldNumberCommercial_dot_result, commercial_dot_result);
        }
        if (hasCommercial_app_result) {
            output.writeByteString(fieldNumberCommercial_app_result, commercial_app_result);
        }
        if (hasActivity_info_result) {
            output.writeByteString(fieldNumberActivity_info_result, activity_info_result);
        }
        if (hasInfo_flow_channel_result) {
            output.writeByteString(fieldNumberInfo_flow_channel_result, info_flow_channel_result);
        }
        if (hasCommercial_doting_sdk_result) {
            output.writeByteString(fieldNumberCommercial_doting_sdk_result, commercial_doting_sdk_result);
        }
        if (hasNfadsrule_result) {
            output.writeByteString(fieldNumberNfadsrule_result, nfadsrule_result);
        }
        if (hasClient_strategy_result) {
            output.writeByteString(fieldNumberClient_strategy_result, client_strategy_result);
        }
    }

    /**
     * Builds one message from the reader, field by field, until getNextFieldNumber returns zero or
     * less, which the loop takes as the end of input. A field number that appears twice overwrites
     * the earlier value, because the setters just assign. The return value of
     * populateBuilderWithField is discarded.
     */
    static RespondMessage parseFields(InputReader input) throws IOException {
        int fieldNumber = getNextFieldNumber(input);
        Builder builder = RespondMessage.newBuilder();

        while (fieldNumber > 0) {
            populateBuilderWithField(input, builder, fieldNumber);
            fieldNumber = getNextFieldNumber(input);
        }


        // Throws UninitializedMessageException if field 1 never appeared in the input.
        return builder.build();
    }

    static int getNextFieldNumber(InputReader input) throws IOException {
        return input.getNextFieldNumber();
    }

    /**
     * Reads the value for a known field number into the matching builder setter and returns true.
     * For example, 118 reads a byte string into commercial_dot_result and sets its flag. For any
     * other number it reads nothing and returns false.
     */
    static boolean populateBuilderWithField(InputReader input, Builder builder, int fieldNumber) throws IOException {
        boolean found = true;
        switch (fieldNumber) {
        case fieldNumberError_code:
            builder.setError_code(input.readInt(fieldNumber));
            break;
        case fieldNumberReq_id:
            builder.setReq_id(input.readInt(fieldNumber));
            break;
        case fieldNumberCommercial_promotion_result:
            builder.setCommercial_promotion_result(input.readByteString(fieldNumber));
            break;
        case fieldNumberCommercial_dot_result:
            builder.setCommercial_dot_result(input.readByteString(fieldNumber));
            break;
        case fieldNumberCommercial_app_result:
            builder.setCommercial_app_result(input.readByteString(fieldNumber));
            break;
        case fieldNumberActivity_info_result:
            builder.setActivity_info_result(input.readByteString(fieldNumber));
            break;
        case fieldNumberInfo_flow_channel_result:
            builder.setInfo_flow_channel_result(input.readByteString(fieldNumber));
            break;
        case fieldNumberCommercial_doting_sdk_result:
            builder.setCommercial_doting_sdk_result(input.readByteString(fieldNumber));
            break;
        case fieldNumberNfadsrule_result:
            builder.setNfadsrule_result(input.readByteString(fieldNumber));
            break;
        case fieldNumberClient_strategy_result:
            builder.setClient_strategy_result(input.readByteString(fieldNumber));
            break;
        // The builder is left unchanged and nothing is read from input in this branch.
        default:
            found = false;
            break;
        }

        return found;
    }

    /**
     * Always 0, since this message declares no nested message fields.
     */
    private int computeNestedMessageSize() {
        int size = 0;

        return size;
    }

    /**
     * Parses the whole array as one message; reading failures surface as IOException, and a
     * missing field 1 surfaces as UninitializedMessageException.
     */
    public static RespondMessage parseFrom(byte[] data) throws IOException {
        return RespondMessage.parseFields(new InputReader(data, null));
    }

    /**
     * Parses the stream as a single message, consuming it until the reader reports no further
     * field number.
     */
    public static RespondMessage parseFrom(InputStream inputStream) throws IOException {
        return RespondMessage.parseFields(new InputReader(inputStream, null));
    }

    /**
     * Reads a length prefix, then bounds the stream to that many bytes with DelimitedInputStream,
     * so parsing stops at the end of this message and further delimited messages can be read from
     * the same stream afterwards.
     */
    public static RespondMessage parseDelimitedFrom(InputStream inputStream) throws IOException {
        int size = net.jarlehansen.protobuf.javame.input.DelimitedSizeUtil.readDelimitedSize(inputStream);
        InputStream delimitedInputStream = new DelimitedInputStream(inputStream, size);

        return RespondMessage.parseFields(new InputReader(delimitedInputStream, null));
    }

    /**
     * Mutable staging object: each setter stores its value, sets the matching flag and returns
     * this builder for chaining. Every flag starts false, so any optional field left unset is
     * omitted when the message is written.
     */
    public static class Builder {
        private int error_code;
        private int req_id;
        private ByteString commercial_promotion_result;
        private ByteString commercial_dot_result;
        private ByteString commercial_app_result;
        private ByteString activity_info_result;
        private ByteString info_flow_channel_result;
        private ByteString commercial_doting_sdk_result;
        private ByteString nfadsrule_result;
        private ByteString client_strategy_result;
        /**
         * The constructor of RespondMessage checks this flag and rejects the builder while it is
         * false.
         */
        private boolean hasError_code = false;
        private boolean hasReq_id = false;
        private boolean hasCommercial_promotion_result = false;
        private boolean hasCommercial_dot_result = false;
        private boolean hasCommercial_app_result = false;
        private boolean hasActivity_info_result = false;
        private boolean hasInfo_flow_channel_result = false;
        private boolean hasCommercial_doting_sdk_result = false;
        private boolean hasNfadsrule_result = false;
        private boolean hasClient_strategy_result = false;

        private Builder() {
        }

        /**
         * For example, newBuilder().setError_code(0).build() gives a message that writes only
         * field 1, holding kOK.
         */
        public Builder setError_code(int error_code) {
            this.error_code = error_code;
            hasError_code = true;

            return this;
        }

        public Builder setReq_id(int req_id) {
            this.req_id = req_id;
            hasReq_id = true;

            return this;
        }

        /**
         * Stores the reference as given and marks the field present whatever the value; the same
         * holds for the other byte-string setters.
         */
        public Builder setCommercial_promotion_result(ByteString commercial_promotion_result) {
            this.commercial_promotion_result = commercial_promotion_result;
            hasCommercial_promotion_result = true;

            return this;
        }

        public Builder setCommercial_dot_result(ByteString commercial_dot_result) {
            this.commercial_dot_result = commercial_dot_result;
            hasCommercial_dot_result = true;

            return this;
        }

        public Builder setCommercial_app_result(ByteString commercial_app_result) {
            this.commercial_app_result = commercial_app_result;
            hasCommercial_app_result = true;

            return this;
        }

        public Builder setActivity_info_result(ByteString activity_info_result) {
            this.activity_info_result = activity_info_result;
            hasActivity_info_result = true;

            return this;
        }

        public Builder setInfo_flow_channel_result(ByteString info_flow_channel_result) {
            this.info_flow_channel_result = info_flow_channel_result;
            hasInfo_flow_channel_result = true;

            return this;
        }

        public Builder setCommercial_doting_sdk_result(ByteString commercial_doting_sdk_result) {
            this.commercial_doting_sdk_result = commercial_doting_sdk_result;
            hasCommercial_doting_sdk_result = true;

            return this;
        }

        public Builder setNfadsrule_result(ByteString nfadsrule_result) {
            this.nfadsrule_result = nfadsrule_result;
            hasNfadsrule_result = true;

            return this;
        }

        public Builder setClient_strategy_result(ByteString client_strategy_result) {
            this.client_strategy_result = client_strategy_result;
            hasClient_strategy_result = true;

            return this;
        }
        
        /**
         * Can be called repeatedly; each call creates a new message from the builder's current
         * state and throws if error_code was never set.
         */
        public RespondMessage build() {
            return new RespondMessage(this);
        }
    }

    /**
     * Numeric values carried in error_code; getStringValue switches on the literal numbers 0 to 8,
     * not on these fields.
     */
    public static class ErrorCode {
        public static int kOK = 0;
        public static int kNotFound = 1;
        public static int kRequestDataError = 2;
        public static int kVKFailed = 3;
        public static int kRequestPackageTooLarge = 4;
        public static int kServerInternalError = 5;
        public static int kPCSlimitError = 6;
        public static int kLastMonthInfo = 7;
        public static int kRejected = 8;

        /**
         * Returns the name for a code from 0 to 8; for example, 4 gives kRequestPackageTooLarge.
         */
        public static String getStringValue(int value) {
            String svalue = "";
            switch(value) {
            case 0:
                svalue = "kOK";
                break;
            case 1:
                svalue = "kNotFound";
                break;
            case 2:
                svalue = "kRequestDataError";
                break;
            case 3:
                svalue = "kVKFailed";
                break;
            case 4:
                svalue = "kRequestPackageTooLarge";
                break;
            case 5:
                svalue = "kServerInternalError";
                break;
            case 6:
                svalue = "kPCSlimitError";
                break;
            case 7:
                svalue = "kLastMonthInfo";
                break;
            case 8:
                svalue = "kRejected";
                break;
            // Any other value, including negative ones, returns the empty string set at the start.
            default:
                break;
            }
            return svalue;
        }
    }
}

/*
 * Holds one request as an immutable set of fields that are written to and read from the protocol
 * buffer wire format using the J2ME protobuf library. Callers fill a Builder, and its build()
 * hands it to the private constructor. The constructor checks the three required fields and copies
 * every value and presence flag. computeSize and writeFields then walk the same fields in
 * field-number order, skipping optional ones whose flag is false. The static parse methods go the
 * other way: they read tagged fields into a fresh Builder and finish with build().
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

/**
 * Instances are immutable, because every field is final and is set once in the constructor.
 */
public final class RequestMessage extends AbstractOutputWriter {
    /**
     * Wire field numbers, which must match the peer's schema because the encoded bytes carry only
     * these numbers and not names. Numbers 1 to 15 fit the tag in one byte and 16 and up need two.
     * For example, uv at 9 gives tag 9<<3 = 72, while client_version at 16 gives 16<<3|2 = 130,
     * which takes a second varint byte.
     */
    private static final int fieldNumberReq_id = 1;
    private static final int fieldNumberMid = 2;
    private static final int fieldNumberImei = 3;
    private static final int fieldNumberImsi = 4;
    private static final int fieldNumberSim_id = 5;
    private static final int fieldNumberProduct = 6;
    private static final int fieldNumberCombo = 7;
    private static final int fieldNumberUv = 9;
    private static final int fieldNumberClient_version = 16;
    private static final int fieldNumberCommercial_promotion_query = 117;
    private static final int fieldNumberCommercial_dot_query = 118;
    private static final int fieldNumberCommercial_app_query = 119;
    private static final int fieldNumberActivity_info_query = 120;
    private static final int fieldNumberInfo_flow_channel_query = 121;
    private static final int fieldNumberCommercial_doting_sdk_query = 124;
    private static final int fieldNumberNfadsrule_query = 125;
    private static final int fieldNumberClient_strategy_query = 126;
    
    /**
     * Rejects a builder that is missing req_id, mid or uv with UninitializedMessageException,
     * whose text lists each flag, e.g. " req_id:true mid:false uv:true". Optional fields are
     * copied together with their flags so that an unset field is still left out when written.
     */
    private RequestMessage(Builder builder) {
        if (!builder.hasReq_id || !builder.hasMid || !builder.hasUv) {
            throw new UninitializedMessageException("Not all required fields were included (false = not included in message), " + " req_id:" + builder.hasReq_id + " mid:" + builder.hasMid + " uv:" + builder.hasUv);
        }
        // Required fields keep no presence flag on the message because the check above guarantees
        // they were set.
        this.req_id = builder.req_id;
        this.mid = builder.mid;

        this.imei = builder.imei;
        this.hasImei = builder.hasImei;
        this.imsi = builder.imsi;
        this.hasImsi = builder.hasImsi;
        this.sim_id = builder.sim_id;
        this.hasSim_id = builder.hasSim_id;
        this.product = builder.product;
        this.hasProduct = builder.hasProduct;
        this.combo = builder.combo;
        this.hasCombo = builder.hasCombo;
        this.uv = builder.uv;
        this.client_version = builder.client_version;
        this.hasClient_version = builder.hasClient_version;
        
        this.commercial_promotion_query = builder.commercial_promotion_query;
        this.hasCommercial_promotion_query = builder.hasCommercial_promotion_query;
        this.commercial_dot_query = builder.commercial_dot_query;
        this.hasCommercial_dot_query = builder.hasCommercial_dot_query;
        this.commercial_app_query = builder.commercial_app_query;
        this.hasCommercial_app_query = builder.hasCommercial_app_query;
        this.activity_info_query = builder.activity_info_query;
        this.hasActivity_info_query = builder.hasActivity_info_query;
        this.info_flow_channel_query = builder.info_flow_channel_query;
        this.hasInfo_flow_channel_query = builder.hasInfo_flow_channel_query;
        this.commercial_doting_sdk_query = builder.commercial_doting_sdk_query;
        this.hasCommercial_doting_sdk_query = builder.hasCommercial_doting_sdk_query;
        this.nfadsrule_query = builder.nfadsrule_query;
        this.hasNfadsrule_query = builder.hasNfadsrule_query;
        this.client_strategy_query = builder.client_strategy_query;
        this.hasClient_strategy_query = builder.hasClient_strategy_query;
    }
    
    public final int req_id;
    public final String mid;

    /**
     * Each optional value is paired with a has-flag, so an int such as sim_id holding 0 can be
     * told apart from one that was never set.
     */
    public final String imei;
    public final boolean hasImei;
    public final String imsi;
    public final boolean hasImsi;
    public final int sim_id;
    public final boolean hasSim_id;
    public final String product;
    public final boolean hasProduct;
    public final String combo;
    public final boolean hasCombo;
    public final int uv;
    public final String client_version;
    public final boolean hasClient_version;
    
    /**
     * Opaque byte payloads numbered 117 to 126; this class never looks inside them and only passes
     * them through as length-delimited fields.
     */
    public final ByteString commercial_promotion_query;
    public final boolean hasCommercial_promotion_query;
    public final ByteString commercial_dot_query;
    public final boolean hasCommercial_dot_query;
    public final ByteString commercial_app_query;
    public final boolean hasCommercial_app_query;
    public final ByteString activity_info_query;
    public final boolean hasActivity_info_query;
    public final ByteString info_flow_channel_query;
    public final boolean hasInfo_flow_channel_query;
    public final ByteString commercial_doting_sdk_query;
    public final boolean hasCommercial_doting_sdk_query;
    public final ByteString nfadsrule_query;
    public final boolean hasNfadsrule_query;
    public final ByteString client_strategy_query;
    public final boolean hasClient_strategy_query;
    
    /**
     * The only way to obtain a Builder, since its constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Sums the encoded length of each field that writeFields emits, using the same presence tests.
     * The two must stay in step or the computed length disagrees with the bytes written. For
     * example, only req_id 1, mid "a" and uv 2 gives 2 (tag + varint) + 3 (tag + length + one
     * byte) + 2 = 7 bytes.
     */
    @Override
    public int computeSize() {
        int size = 0;
        size += ComputeSizeUtil.computeIntSize(fieldNumberReq_id, this.req_id);
        size += ComputeSizeUtil.computeStringSize(fieldNumberMid,  this.mid);

        // Optional fields are counted only when flagged present, mirroring the tests in
        // writeFields.
        if (hasImei) {
            size += ComputeSizeUtil.computeStringSize(fieldNumberImei,  this.imei);
        }
        if (hasImsi) {
            size += ComputeSizeUtil.computeStringSize(fieldNumberImsi,  this.imsi);
        }
        if (hasSim_id) {
            size += ComputeSizeUtil.computeIntSize(fieldNumberSim_id, this.sim_id);
        }
        if (hasProduct) {
            size += ComputeSizeUtil.computeStringSize(fieldNumberProduct,  this.product);
        }
        if (hasCombo) {
            size += ComputeSizeUtil.computeStringSize(fieldNumberCombo,  this.combo);
        }
        // uv is required, so it is counted unconditionally, between combo and client_version as
        // its field number 9 places it.
        size += ComputeSizeUtil.computeIntSize(fieldNumberUv, this.uv);
        if (hasClient_version) {
            size += ComputeSizeUtil.computeStringSize(fieldNumberClient_version,  this.client_version);
        }
        // Each payload field has a number above 15, so its size is a two-byte tag plus a varint
        // length plus the payload bytes; 117<<3|2 = 938 needs two varint bytes.
        if (hasCommercial_promotion_query) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_promotion_query,  this.commercial_promotion_query);
        }
        if (hasCommercial_dot_query) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_dot_query,  this.commercial_dot_query);
        }
        if (hasCommercial_app_query) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_app_query,  this.commercial_app_query);
        }
        if (hasActivity_info_query) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberActivity_info_query,  this.activity_info_query);
        }
        if (hasInfo_flow_channel_query) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberInfo_flow_channel_query,  this.info_flow_channel_query);
        }
        if (hasCommercial_doting_sdk_query) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberCommercial_doting_sdk_query,  this.commercial_doting_sdk_query);
        }
        if (hasNfadsrule_query) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberNfadsrule_query,  this.nfadsrule_query);
        }
        if (hasClient_strategy_query) {
            size += ComputeSizeUtil.computeByteStringSize(fieldNumberClient_strategy_query,  this.client_strategy_query);
        }
        // Adds nothing, since computeNestedMessageSize always returns 0.
        size += computeNestedMessageSize();
        return size;
    }

    /**
     * Always returns 0 because this message declares no nested message fields.
     */
    private int computeNestedMessageSize() {
        int size = 0;

        return size;
    }

    /**
     * Emits fields in ascending field-number order. Required req_id, mid and uv are always
     * written; each optional field is written only when its has-flag is true. The flag, not the
     * value, decides this, and a setter called with null still sets the flag.
     */
    @Override
    public void writeFields(OutputWriter output) throws IOException {
        // Lowest number first. The parser's switch accepts fields in any order, but this order
        // matches the one computeSize follows.
        output.writeInt(fieldNumberReq_id, this.req_id);
        output.writeString(fieldNumberMid,  this.mid);
        if (hasImei) {
            output.writeString(fieldNumberImei,  this.imei);
        }
        if (hasImsi) {
            output.writeString(fieldNumberImsi,  this.imsi);
        }
        if (hasSim_id) {
            output.writeInt(fieldNumberSim_id, this.sim_id);
        }
        if (hasProduct) {
            output.writeString(fieldNumberProduct,  this.product);
        }
        if (hasCombo) {
            output.writeString(fieldNumberCombo,  this.combo);
        }
        output.writeInt(fieldNumberUv, this.uv);
        if (hasClient_version) {
            output.writeString(fieldNumberClient_version,  this.client_version);
        }
        if (hasCommercial_promotion_query) {
            output.writeByteString(fieldNumberCommercial_promotion_query,  this.commercial_promotion_query);
        }
        if (hasCommercial_dot_query) {
            output.writeByteString(fieldNumberCommercial_dot_query,  this.commercial_dot_query);
        }
        if (hasCommercial_app_query) {
            output.writeByteString(fieldNumberCommercial_app_query,  this.commercial_app_query);
        }
        if (hasActivity_info_query) {
            output.writeByteString(fieldNumberActivity_info_query,  this.activity_info_query);
        }
        if (hasInfo_flow_channel_query) {
            output.writeByteString(fieldNumberInfo_flow_channel_query,  this.info_flow_channel_query);
        }
        if (hasCommercial_doting_sdk_query) {
            output.writeByteString(fieldNumberCommercial_doting_sdk_query,  this.commercial_doting_sdk_query);
        }
        if (hasNfadsrule_query) {
            output.writeByteString(fieldNumberNfadsrule_query,  this.nfadsrule_query);
        }
        if (hasClient_strategy_query) {
            output.writeByteString(fieldNumberClient_strategy_query,  this.client_strategy_query);
        }
    }

    /**
     * Reads tagged fields until getNextFieldNumber yields 0 or less, feeding each one into a
     * single builder. A field that appears twice keeps its last value because setters overwrite.
     * The final build() throws UninitializedMessageException if req_id, mid or uv never arrived.
     */
    static RequestMessage parseFields(InputReader input) throws IOException {
        RequestMessage.Builder resultBuilder = RequestMessage.newBuilder();
        for (int fieldNumber = getNextFieldNumber(input); fieldNumber > 0; fieldNumber = getNextFieldNumber(input)) {
            populateBuilderWithField(input, resultBuilder, fieldNumber);
        }

        return resultBuilder.build();
    }

    /**
     * Delegates to the reader; a result of 0 or less ends the loop in parseFields.
     */
    static int getNextFieldNumber(InputReader input) throws IOException {
        return input.getNextFieldNumber();
    }

    /**
     * Sends one field number to the matching reader call and setter, reading the value as an int,
     * String or ByteString by the field's declared type. Returns true for a known number and false
     * otherwise; parseFields does not look at the result.
     */
    static boolean populateBuilderWithField(InputReader input, Builder resultBuilder, int fieldNumber) throws IOException {
        switch(fieldNumber) {
        case fieldNumberReq_id:
            resultBuilder.setReq_id(input.readInt(fieldNumber));
            break;
        case fieldNumberMid:
            resultBuilder.setMid(input.readString(fieldNumber));
            break;
        case fieldNumberImei:
            resultBuilder.setImei(input.readString(fieldNumber));
            break;
        case fieldNumberImsi:
            resultBuilder.setImsi(input.readString(fieldNumber));
            break;
        case fieldNumberSim_id:
            resultBuilder.setSim_id(input.readInt(fieldNumber));
            break;
        case fieldNumberProduct:
            resultBuilder.setProduct(input.readString(fieldNumber));
            break;
        case fieldNumberCombo:
            resultBuilder.setCombo(input.readString(fieldNumber));
            break;
        case fieldNumberUv:
            resultBuilder.setUv(input.readInt(fieldNumber));
            break;
        case fieldNumberClient_version:
            resultBuilder.setClient_version(input.readString(fieldNumber));
            break;
        case fieldNumberCommercial_promotion_query:
            resultBuilder.setCommercial_promotion_query(input.readByteString(fieldNumber));
            break;
        case fieldNumberCommercial_dot_query:
            resultBuilder.setCommercial_dot_query(input.readByteString(fieldNumber));
            break;
        case fieldNumberCommercial_app_query:
            resultBuilder.setCommercial_app_query(input.readByteString(fieldNumber));
            break;
        case fieldNumberActivity_info_query:
            resultBuilder.setActivity_info_query(input.readByteString(fieldNumber));
            break;
        case fieldNumberInfo_flow_channel_query:
            resultBuilder.setInfo_flow_channel_query(input.readByteString(fieldNumber));
            break;
        case fieldNumberCommercial_doting_sdk_query:
            resultBuilder.setCommercial_doting_sdk_query(input.readByteString(fieldNumber));
            break;
        case fieldNumberNfadsrule_query:
            resultBuilder.setNfadsrule_query(input.readByteString(fieldNumber));
            break;
        case fieldNumberClient_strategy_query:
            resultBuilder.setClient_strategy_query(input.readByteString(fieldNumber));
            break;

        // Numbers with no case, such as 8, 10 or 122, leave the builder unchanged.
        default: {
            return false;
        }
        }
        return true;
    }

    /**
     * Treats the whole array as one message's fields with no length prefix; parseDelimitedFrom is
     * the prefixed variant.
     */
    public static RequestMessage parseFrom(byte[] data) throws IOException {
        InputReader input = new InputReader(data, null);
        return parseFields(input);
    }

    /**
     * Stream form of the above; it reads fields until the reader reports none left.
     */
    public static RequestMessage parseFrom(InputStream inputStream) throws IOException {
        InputReader input = new InputReader(inputStream, null);
        return parseFields(input);
    }

    /**
     * Reads a length prefix first, then wraps the stream so the reader sees only that many bytes.
     * This lets prefixed messages sit back to back in one stream and be read one call at a time.
     */
    public static RequestMessage parseDelimitedFrom(InputStream inputStream) throws IOException {
        int size = net.jarlehansen.protobuf.javame.input.DelimitedSizeUtil.readDelimitedSize(inputStream);
        InputReader input = new InputReader(new DelimitedInputStream(inputStream, size), null);
        return parseFields(input);
    }

    /**
     * Mutable collector of values and has-flags, with nothing validated until build(). All flags
     * start false, so an unset optional field is left out on write and an unset required field
     * makes build() throw.
     */
    public static class Builder {
        private boolean hasReq_id = false;
        private int req_id;
        private boolean hasMid = false;
        private String mid;
        private boolean hasImei = false;
        private String imei;
        private boolean hasImsi = false;
        private String imsi;
        private boolean hasSim_id = false;
        private int sim_id;
        private boolean hasProduct = false;
        private String product;
        private boolean hasCombo = false;
        private String combo;
        private boolean hasUv = false;
        private int uv;
        private boolean hasClient_version = false;
        private String client_version;
        
        private boolean hasCommercial_promotion_query = false;
        private ByteString commercial_promotion_query;
        private boolean hasCommercial_dot_query = false;
        private ByteString commercial_dot_query;
        private boolean hasCommercial_app_query = false;
        private ByteString commercial_app_query;
        private boolean hasActivity_info_query = false;
        private ByteString activity_info_query;
        private boolean hasInfo_flow_channel_query = false;
        private ByteString info_flow_channel_query;
        private boolean hasCommercial_doting_sdk_query = false;
        private ByteString commercial_doting_sdk_query;
        private boolean hasNfadsrule_query = false;
        private ByteString nfadsrule_query;
        private boolean hasClient_strategy_query = false;
        private ByteString client_strategy_query;
        
        private Builder() {}

        /**
         * Each setter stores the value, marks the field present and returns this so calls chain,
         * e.g. newBuilder().setReq_id(1).setMid(m).setUv(2).build(). Calling a setter again
         * replaces the value, and no method clears a flag once set.
         */
        public Builder setReq_id(int value) {
            this.req_id = value;
            hasReq_id = true;
            return this;
        }
        public Builder setMid(String value) {
            this.mid = value;
            hasMid = true;
            return this;
        }
        public Builder setImei(String value) {
            this.imei = value;
            hasImei = true;
            return this;
        }
        public Builder setImsi(String value) {
            this.imsi = value;
            hasImsi = true;
            return this;
        }
        public Builder setSim_id(int value) {
            this.sim_id = value;
            hasSim_id = true;
            return this;
        }
        public Builder setProduct(String value) {
            this.product = value;
            hasProduct = true;
            return this;
        }
        public Builder setCombo(String value) {
            this.combo = value;
            hasCombo = true;
            return this;
        }
        /**
         * uv is the third required field; without this call build() throws even when req_id and
         * mid are set.
         */
        public Builder setUv(int value) {
            this.uv = value;
            hasUv = true;
            return this;
        }
        public Builder setClient_version(String value) {
            this.client_version = value;
            hasClient_version = true;
            return this;
        }
        
        /**
         * ByteString setters take already encoded payloads, which are stored and later written as
         * given.
         */
        public Builder setCommercial_promotion_query(ByteString value) {
            this.commercial_promotion_query = value;
            hasCommercial_promotion_query = true;
            return this;
        }
        public Builder setCommercial_dot_query(ByteString value) {
            this.commercial_dot_query = value;
            hasCommercial_dot_query = true;
            return this;
        }
        public Builder setCommercial_app_query(ByteString value) {
            this.commercial_app_query = value;
            hasCommercial_app_query = true;
            return this;
        }
        public Builder setActivity_info_query(ByteString value) {
            this.activity_info_query = value;
            hasActivity_info_query = true;
            return this;
        }
        public Builder setInfo_flow_channel_query(ByteString value) {
            this.info_flow_channel_query = value;
            hasInfo_flow_channel_query = true;
            return this;
        }
        public Builder setCommercial_doting_sdk_query(ByteString value) {
            this.commercial_doting_sdk_query = value;
            hasCommercial_doting_sdk_query = true;
            return this;
        }
        public Builder setNfadsrule_query(ByteString value) {
            this.nfadsrule_query = value;
            hasNfadsrule_query = true;
            return this;
        }
        public Builder setClient_strategy_query(ByteString value) {
            this.client_strategy_query = value;
            hasClient_strategy_query = true;
            return this;
        }
        /**
         * Creates a new message from the builder's current state on every call. The builder stays
         * usable afterwards, and later setter calls do not change messages already built, because
         * the constructor copies each field value into the message's final fields.
         */
        public RequestMessage build() {
            return new RequestMessage(this);
        }
    }

}

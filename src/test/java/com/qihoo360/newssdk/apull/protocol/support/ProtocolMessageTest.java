package com.qihoo360.newssdk.apull.protocol.support;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.UninitializedMessageException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The code's own protobuf messages (RequestMessage, RespondMessage) over the J2ME protobuf
 * stand-in: the bytes are standard protobuf, required fields are enforced when parsing, unknown
 * fields are skipped, and length-delimited messages share one stream.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolMessageTest {

    @Test
    public void requestMessageIsStandardProtobufAndParsesBack() throws IOException {
        RequestMessage message = RequestMessage.newBuilder().setReq_id(7).setMid("mid-1").setUv(1)
                .setCombo("news_ad").setCommercial_promotion_query(ByteString.copyFromUtf8("eyJhIjoxfQ==")).build();
        byte[] bytes = message.toByteArray();
        assertEquals(message.computeSize(), bytes.length);

        // read by protobuf-java as the server does
        CodedInputStream in = CodedInputStream.newInstance(bytes);
        assertEquals((1 << 3), in.readTag());
        assertEquals(7, in.readInt32());
        assertEquals((2 << 3) | 2, in.readTag());
        assertEquals("mid-1", in.readString());
        assertEquals((7 << 3) | 2, in.readTag());
        assertEquals("news_ad", in.readString());

        RequestMessage back = RequestMessage.parseFrom(bytes);
        assertEquals(7, back.req_id);
        assertEquals("mid-1", back.mid);
        assertTrue(back.hasCombo);
        assertFalse(back.hasImei);
        assertEquals("eyJhIjoxfQ==", new String(back.commercial_promotion_query.toByteArray(), "UTF-8"));
    }

    @Test
    public void missingRequiredFieldFailsTheParse() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, 3);
        out.writeString(2, "mid");
        out.flush();
        try {
            RequestMessage.parseFrom(bytes.toByteArray());
            fail("uv is required");
        } catch (UninitializedMessageException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("uv:false"));
        }
    }

    @Test
    public void unknownFieldsAreSkipped() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, 0);
        out.writeFixed32(50, 99);
        out.writeString(51, "from a newer server");
        out.writeByteArray(117, "e30=".getBytes("UTF-8"));
        out.writeInt64(60, 123456789L);
        out.flush();

        RespondMessage respond = RespondMessage.parseFrom(bytes.toByteArray());
        assertEquals(0, respond.error_code);
        assertTrue(respond.hasCommercial_promotion_result);
        assertEquals("e30=", new String(respond.commercial_promotion_result.toByteArray(), "UTF-8"));
    }

    @Test
    public void delimitedMessagesShareOneStream() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(stream);
        for (RequestMessage m : new RequestMessage[]{
                RequestMessage.newBuilder().setReq_id(1).setMid("a").setUv(1).build(),
                RequestMessage.newBuilder().setReq_id(2).setMid("b").setUv(1).setProduct("p").build()}) {
            byte[] one = m.toByteArray();
            out.writeUInt32NoTag(one.length);
            out.writeRawBytes(one);
        }
        out.flush();

        ByteArrayInputStream in = new ByteArrayInputStream(stream.toByteArray());
        RequestMessage first = RequestMessage.parseDelimitedFrom(in);
        RequestMessage second = RequestMessage.parseDelimitedFrom(in);
        assertEquals("a", first.mid);
        assertFalse(first.hasProduct);
        assertEquals(2, second.req_id);
        assertEquals("p", second.product);
        assertEquals(0, in.available());
    }
}

/*
 * Builds a frame with the client's MINA encoder and reads it back with the client's decoder. Each
 * side gets a fresh ProtocolCodecSession that carries the session key under the "secretKey"
 * attribute. The one test checks four things: the fields survive a round trip under one key, the
 * frame starts with its own length, Chinese and ASCII text survive together, and the same frame
 * fails under a different key.
 */
package com.galdeza.ichat.cim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.cim.nio.filter.ClientMessageDecoder;
import com.galdeza.ichat.cim.nio.filter.ClientMessageEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

/** The chat socket's frame: length, zlib, 3DES under the session key, JSON MsgBody. */
public class FramingTest {

	private static IoBuffer encode(MsgBody body, String key) throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		session.setAttribute("secretKey", key);
		// The encoder writes into the session's own encoder output; the first item queued there is
		// taken as the whole frame.
		new ClientMessageEncoder().encode(session, body, session.getEncoderOutput());
		return (IoBuffer) session.getEncoderOutputQueue().poll();
	}

	private static MsgBody decode(IoBuffer frame, String key) throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		session.setAttribute("secretKey", key);
		new ClientMessageDecoder().decode(session, frame, session.getDecoderOutput());
		return (MsgBody) session.getDecoderOutputQueue().poll();
	}

	@Test
	public void roundTripUnderTheSameKeyAndFailureUnderAnother() throws Exception {
		MsgBody body = new MsgBody();
		body.setKey("7");
		body.setMsgid("m-1");
		body.setMsg("你好 hello");
		body.put("n", 3);
		// The key is 24 characters, the length a 3DES key takes.
		String key = "ABCDEFGHIJKLMNOPQRSTUVWX";
		IoBuffer frame = encode(body, key);
		// getInt(0) is an absolute read, so it leaves the position alone; the leading 4-byte
		// length must count exactly the bytes after it.
		assertEquals(frame.remaining() - 4, frame.getInt(0));

		// duplicate() shares the bytes but keeps its own position, so this decode does not use up
		// frame for the wrong-key attempt below.
		MsgBody back = decode(frame.duplicate(), key);
		assertEquals("7", back.getKey());
		assertEquals("m-1", back.getMsgid());
		assertEquals("你好 hello", back.getMsg());
		assertEquals(3, back.get("n"));

		try {
			decode(frame.duplicate(), "abcdefghijklmnopqrstuvwx");
			fail("decoded under a wrong key");
		} catch (Exception e) {
			// The failure may come as IllegalStateException itself or wrapped as the cause of
			// another exception.
			assertTrue(String.valueOf(e), e instanceof IllegalStateException || e.getCause() instanceof IllegalStateException);
		}
	}
}

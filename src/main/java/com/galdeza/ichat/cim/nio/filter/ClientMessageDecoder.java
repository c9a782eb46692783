/*
 * Splits an incoming byte stream into frames and turns each frame into a MsgBody. A frame is a
 * 4-byte length followed by that many bytes, which are inflated, read as UTF-8, Des3-decoded with
 * the session's key and parsed as JSON. The key lives in the session's "secretKey" attribute,
 * which the encoder below reads too, so a key change seen here also changes how later outgoing
 * messages are encrypted.
 */
package com.galdeza.ichat.cim.nio.filter;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.framework.tools.Des3;
import com.galdeza.ichat.framework.tools.ZLibUtils;
import com.galdeza.ichat.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ClientMessageDecoder extends CumulativeProtocolDecoder {
	
	private static final String BUFFER = "IoBuffer";
	
	private static final String LENGTH = "IoBufferLength";
	
	 private IoBuffer buff = IoBuffer.allocate(320).setAutoExpand(true); //自增长IoBuffer
	 
	 private int hasLength = 0;
	 
	 private int totalLength = 0;
	
    //主要的数据解码操作都在这个方法中进行
    @Override
    public boolean doDecode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput out) throws Exception {
    	 // With fewer than four bytes the length prefix is incomplete, so returning false tells
    	 // the cumulative decoder to keep these bytes and call again when more arrive.
    	 if (!ioBuffer.hasRemaining() || ioBuffer.remaining() < 4) {
			return false;
		}
		int start = ioBuffer.position();
		try {
			// The prefix is a big-endian int counting only the body bytes after it; if the body is
			// not all here, the position goes back to the prefix so the next call rereads it, e.g.
			// prefix 20 with 6 bytes left returns false and consumes nothing.
			int length = ioBuffer.getInt();
			if (ioBuffer.remaining() < length) {
				ioBuffer.position(start);
				return false;
			}
			byte[] bb = new byte[length];
			ioBuffer.get(bb);
			// These steps undo the encoder's in reverse: inflate, read as UTF-8, then Des3-decode
			// with the session key.
			byte[] data = ZLibUtils.decompress(bb);
			String temp = new String(data, "UTF-8");
			String key = getSecretKey(ioSession);
			String str = Des3.decode(temp, key);
			MsgBody msg = JSONObject.parseObject(str, MsgBody.class);
			String skey = msg.getKey();
			// A message with key "0" whose data holds "m" replaces the session key, so every later
			// frame on this session, in both directions, uses the new key.
			if (StringUtils.isNotEmpty(skey) && skey.equals("0")) {
				if (msg.getData() != null && msg.getData().containsKey("m")) {
					ioSession.setAttribute("secretKey",
							(String) msg.getData().get("m"));
				}
			}
			out.write(msg);
			// Returning true after one whole frame makes the cumulative decoder call again while
			// bytes remain, so several frames from one read are each emitted.
			return true;
		} catch (Throwable e) {
			// On any failure the position goes back to the frame start and the error is rethrown
			// as IllegalStateException.
			ioBuffer.position(start);
			int length = ioBuffer.remaining();
			byte[] buf = new byte[length];
			ioBuffer.get(buf);
			ioBuffer.position(start);
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
    }
    
    /**
     * When no non-empty key is stored, a fixed default is saved on the session, so decoder and
     * encoder both begin with the same key.
     */
    public static String getSecretKey(IoSession session) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    	Object m = session.getAttribute("secretKey");
    	if(m == null || m.equals("")){
    		m = "YOUR_24_CHARACTER_DESKEY";
    		session.setAttribute("secretKey", m);
    	}
    	return (String)m;
    }
    
    public static IoBuffer getAllIoBuffer(IoSession session,IoBuffer buffer){
    	
    	Object m = session.getAttribute(BUFFER);
    	IoBuffer buff;
    	if(m != null ){
    		buff = (IoBuffer)m;
    	}
    	buff = IoBuffer.allocate(320).setAutoExpand(true);;
    	buff.put(buffer);
    	buff.flip();
    	return buff;
    }
    
    public static int getLength(IoSession session){
    	Object m  = session.getAttribute(LENGTH);
    	int length = 0;
    	if(m != null ){
    		length = (Integer)m;
    	}
    	return length;
    }
}

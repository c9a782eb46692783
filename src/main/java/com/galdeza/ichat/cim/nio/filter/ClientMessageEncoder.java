/*
 * Turns an outgoing MsgBody into a framed byte buffer that mirrors what the decoder reads. It
 * builds a JSON object from the message fields, Des3-encrypts the JSON with the session's key,
 * compresses the UTF-8 bytes of the result and writes them after a 4-byte length. The key comes
 * from the session's "secretKey" attribute, which the decoder may replace when it receives a
 * key-"0" message.
 */
package com.galdeza.ichat.cim.nio.filter;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.framework.tools.Des3;
import com.galdeza.ichat.framework.tools.ZLibUtils;
import com.galdeza.ichat.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class ClientMessageEncoder extends ProtocolEncoderAdapter {

	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		IoBuffer buff2 = IoBuffer.allocate(1024)
				.setAutoExpand(true);
		MsgBody msg = (MsgBody)message;
		
		// Key, type, oper, sen and rec are always written, oper as an Integer; the fields below
		// are added only when non-empty, so the peer finds them absent rather than blank.
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("key", msg.getKey());
		jsonObject.put("type", msg.getType());
		jsonObject.put("oper", Integer.valueOf(msg.getOper()));
		jsonObject.put("sen", msg.getSen());
		jsonObject.put("rec", msg.getRec());
		if(StringUtils.isNotEmpty(msg.getCode())){
			jsonObject.put("code", msg.getCode());
		}
		
		if(StringUtils.isNotEmpty(msg.getConTy())){
			jsonObject.put("conTy", msg.getConTy());
		}
		if(StringUtils.isNotEmpty(msg.getMsg())){
			jsonObject.put("msg", msg.getMsg());
		}
		
		if(StringUtils.isNotEmpty(msg.getMsgid())){
			jsonObject.put("msgid", msg.getMsgid());
		}
		
		if(StringUtils.isNotEmpty(msg.getDate())){
			jsonObject.put("date", msg.getDate());
		}
		
		// Data entries are copied into a nested JSON object; a null or empty map leaves out the
		// data field entirely.
		Map<String,Object> datas = msg.getData();
		if(datas != null && datas.size()>0){
			JSONObject dataJson = new JSONObject();
			Set<String> keySet = datas.keySet();
			for (String key : keySet) {
				dataJson.put(key, datas.get(key));
			}
			jsonObject.put("data", dataJson);
		}
		String json = jsonObject.toString();
		
		// Encrypt first, then compress the UTF-8 bytes of the cipher text; the decoder inflates
		// and then decrypts, so the two orders must stay opposite.
		String secretKey = getSecretKey(session);
		byte[] bytes = ZLibUtils.compress(Des3.encode(
				json, secretKey).getBytes("UTF-8"));
		// The frame is the compressed byte count followed by the bytes; flip sets the limit at the
		// written end so only the frame is sent.
		buff2.putInt(bytes.length);
		buff2.put(bytes);
		buff2.flip();
		out.write(buff2);
	}

	
	/**
	 * Same default-key rule as the decoder, storing the default on the session the first time it
	 * is needed.
	 */
	public static String getSecretKey(IoSession session) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		Object m = session.getAttribute("secretKey");
		if(m == null || m.equals("")){
			m = "YOUR_24_CHARACTER_DESKEY";
			session.setAttribute("secretKey", m);
		}
		return (String)m;
	}
}

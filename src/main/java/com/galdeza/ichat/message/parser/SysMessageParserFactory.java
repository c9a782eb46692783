/*
 * Same cached, properties-driven parser lookup as the chat factory. It reads class names from
 * sysparsers.properties and keeps its own static cache, so system types resolve separately from
 * chat types. Its preview mapping differs: any type it does not list, including "0", shows the
 * content unchanged instead of an upgrade notice.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class SysMessageParserFactory {
	static SysMessageParserFactory factory = null;
	/**
	 * Separate from MessageParserFactory's cache, so the same type string can map to different
	 * parsers in each factory.
	 */
	static HashMap<String, MessageParser> parsers = new HashMap<String, MessageParser>();
	static Properties properties = new Properties();

	private SysMessageParserFactory() {
		InputStream in = SysMessageParserFactory.class
				.getResourceAsStream("sysparsers.properties");
		try {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static SysMessageParserFactory getFactory() {
		if (factory == null) {
			factory = new SysMessageParserFactory();
		}
		return factory;
	}

	public MessageParser getMessageParser(String msgType) {
		MessageParser parser;
		// The first request for a type creates and caches an instance; unknown types use the
		// "default" entry.
		if (parsers.get(msgType) == null) {
			try {
				if (properties.getProperty(msgType) == null) {
					parser = (MessageParser) Class.forName(
							properties.getProperty("default")).newInstance();
				} else {
					parser = (MessageParser) Class.forName(
							properties.getProperty(msgType)).newInstance();
				}
				parsers.put(msgType, parser);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parsers.get(msgType);
	}
	public static String getPreviewText(BaseMessage message) {
		String type = message.getMsgType();
		return getPreviewText(type,message.getContent());
	}
	/**
	 * Types "5" and "10" share the gift label. The final else returns contentString, so unknown or
	 * null types show the raw content.
	 */
	public static String getPreviewText(String type, String contentString) {
		String tipString = "";
		if ("1".equals(type)) {
			tipString =  "［图片］";
		} else if ("3".equals(type)) {
			tipString =  "［文件］";
		} else if ("2".equals(type)) {
			tipString =  "［语音］";
		} else if ("4".equals(type)) {
			tipString =  "［位置］";
		}else if ("5".equals(type)) {
			tipString =  "［礼物］";
		}else if ("10".equals(type)) {
			tipString =  "［礼物］";
		}   else if ("8".equals(type)) {
			tipString =  "［小视频］";
		}  else if ("9".equals(type)) {
			tipString =  "［视频］";
		}else if ("6".equals(type)) {
			// {"name":"smile"} gives "［smile］". Non-JSON content, or content without a name key,
			// falls through to the animated-emoji label.
			try {
				JSONObject jsonObject = JSONObject.parseObject(contentString);
				if (jsonObject.containsKey("name")) {
					tipString =  "［" + jsonObject.getString("name") + "］";
					return tipString;
				}
			}catch (Exception e){

			}
			tipString =  "［动画表情］";
		} else if ("7".equals(type)) {
			tipString =  "［表情分享］";
		}else if("11".equals(type)) {
			tipString =  "［聚币礼包］";
		} else {
			tipString = contentString;
		}
		return tipString;
	}
}

/*
 * Routes incoming message bodies to handler classes named in a handler.properties resource that
 * sits beside this class. A single factory is created on the first getFactory call. handle picks a
 * key from the body's type or content type, getMessageHandler turns that key into a cached handler
 * instance, and that handler then receives the context and the body.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class CustomMessageHandlerFactory {
	/**
	 * Caches handler instances keyed by the type string they were created for, so each mapped
	 * class is instantiated at most once per key.
	 */
	HashMap<String, CustomMessageHandler> parsers = new HashMap<String, CustomMessageHandler>();

	Properties properties;

	static CustomMessageHandlerFactory factory;

	/**
	 * The properties are read once here. An IOException is printed, and the table keeps whatever
	 * was loaded before the error.
	 */
	private CustomMessageHandlerFactory() {

			properties = new Properties();
			InputStream in = CustomMessageHandlerFactory.class
					.getResourceAsStream("handler.properties");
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

	public static CustomMessageHandlerFactory getFactory() {

		if (factory == null)
			factory = new CustomMessageHandlerFactory();

		return factory;

	}

	public void handle(Context context, MsgBody msgBody) {

		CustomMessageHandler handler = null;
		// The five codes listed in isSingleType choose the handler by type. Every other type falls
		// back to the content-type key.
		if (isSingleType(msgBody.getType())) {

			handler = getMessageHandler(msgBody.getType());

		} else
			handler = getMessageHandler(msgBody.getConTy());

		// A key with no usable mapping yields null, and the message is then dropped without
		// notice.
		if (handler != null)
			handler.handle(context, msgBody);

	}

	public CustomMessageHandler getMessageHandler(String msgType) {
		
		// On a miss, the class named for the key is loaded reflectively and built through its
		// no-argument constructor. Any failure, including a key absent from the properties, is
		// swallowed and nothing is cached, so the same lookup is tried again on the next call.
		if (parsers.get(msgType) == null) {
			try {
				parsers.put(msgType, (CustomMessageHandler) Class.forName(
						properties.getProperty(msgType)).newInstance());
			} catch (Exception e) {
			}
		}
		return parsers.get(msgType);
	}

	public boolean isSingleType(String type) {

		return "6".equals(type) || "0".equals(type) || "3".equals(type)
				|| "4".equals(type)|| "7".equals(type);

	}

}

/*
 * Maps a message type to a cached parser and turns a message type plus content into a short
 * preview label. Parser class names are read from a parsers.properties resource beside this class.
 * That file is loaded once, when the single factory is first created by getFactory. Types with no
 * entry use the class under the "default" key. The parser cache and properties are static and
 * shared by all callers.
 */
package com.galdeza.ichat.message.parser;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.base.BaseMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class MessageParserFactory {
    static MessageParserFactory factory = null;
    /**
     * Cache of parser instances keyed by message type; filled lazily by getMessageParser.
     */
    static HashMap<String, MessageParser> parsers = new HashMap<String, MessageParser>();
    /**
     * Type-to-class-name table loaded from parsers.properties in the constructor.
     */
    static Properties properties = new Properties();

    private MessageParserFactory() {
        InputStream in = MessageParserFactory.class
                .getResourceAsStream("parsers.properties");
        try {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream after loading, whether or not loading succeeded.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static MessageParserFactory getFactory() {
        if (factory == null) {
            factory = new MessageParserFactory();
        }
        return factory;
    }

    public MessageParser getMessageParser(String msgType) {
        MessageParser parser;
        // Only the first request for a type creates an instance; later calls return the cached
        // one. Each type string gets its own entry, so two unknown types each hold a separate
        // default-parser instance.
        if (parsers.get(msgType) == null) {
            try {
                if (properties.getProperty(msgType) == null) {
                    // No entry for this type, so the class under "default" is loaded instead.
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
        return getPreviewText(type, message.getContent());
    }

    /**
     * Type "0" and the "300_1"/"300_3" types return the content itself. Types "5" and "10" share
     * the gift label. Any other unlisted type, including null, returns an upgrade notice.
     */
    public static String getPreviewText(String type, String contentString) {
        String tipString = "";
        if ("0".equals(type)) {
            tipString =  contentString;
        } else if ("1".equals(type)) {
            tipString =  "［图片］";
        } else if ("3".equals(type)) {
            tipString =  "［文件］";
        } else if ("2".equals(type)) {
            tipString =  "［语音］";
        } else if ("4".equals(type)) {
            tipString =  "［位置］";
        } else if ("5".equals(type)) {
            tipString =  "［礼物］";
        } else if ("10".equals(type)) {
            tipString =  "［礼物］";
        }  else if ("8".equals(type)) {
            tipString =  "［小视频］";
        }  else if ("9".equals(type)) {
            tipString =  "［视频］";
        } else if ("6".equals(type)) {
            // Type "6" content may be JSON with a name: {"name":"smile"} gives "［smile］". Content
            // that isn't JSON, or has no name key, falls through to the generic animated-emoji
            // label.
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
        }
        else if("300_1".equals(type)||"300_3".equals(type)) {
            tipString = contentString;
        }
        else
        {
            tipString = "本版本暂不支持该消息，请升级";
        }
        return tipString;
    }
}

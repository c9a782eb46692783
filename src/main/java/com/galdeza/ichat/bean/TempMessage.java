/*
 * Stores a message awaiting resend as a two-column row, with keyId as the @Id and content as text.
 * The two-argument constructor sets both columns, the no-argument one leaves both null, and there
 * are no setters.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 等待用 HTTP 补发的消息：content 是消息的 JSON
 */
@Table(name = "t_ichat_tempmessage")
public class TempMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	private String keyId;

	@Column(name = "content")
	private String content;

	public TempMessage() {
	}

	public TempMessage(String keyId, String content) {
		this.keyId = keyId;
		this.content = content;
	}

	public String getKeyId() {
		return keyId;
	}

	/**
	 * Raw JSON text; a caller must parse it to rebuild the message.
	 */
	public String getContent() {
		return content;
	}
}

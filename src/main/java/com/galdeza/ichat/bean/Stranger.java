/*
 * Describes a stranger as one row of t_ichat_stranger, with keyId as the primary key and name,
 * status and icon as columns bound by annotation. The column-name constants feed both the
 * annotations and any query that names these columns. getId and getKeyId return the same keyId,
 * and getWebIcon and getIcon return the same icon.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.R;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name=Stranger.TABLE_NAME)
public class Stranger implements MessageItemSource,Serializable {
	/**
	 * Codes 0, 1 and 2 for the int status column, which this class reaches only through the
	 * annotated field.
	 */
	public static final int IS_HIS_FRIEND = 0;
	public static final int IS_HAS_REQUEST = 1;
	public static final int IS_NOT_HAS_REQUEST = 2;
	public final static String TABLE_NAME = "t_ichat_stranger";
	public final static String KEY_ID = "keyId";
	public final static String STATUS = "status";
	public final static String NAME = "name";
	public final static String ICON = "icon";
	private static final long serialVersionUID = 1038767021L;

	@Id(name=KEY_ID)
	private String keyId;

	@Column(name=NAME)
	private String name;
	
	@Column(name=STATUS)
	private int status;
	
	@Override
	public String getId() {
		return keyId;
	}

	@Column(name=ICON)
	private String icon;
	

	@Override
	public String getName() {
		return name;
	}

	
	public String getIcon() {
		return icon;
	}

	public String getKeyId() {
		return keyId;
	}
	
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String getWebIcon() {
		return icon;
	}

	/**
	 * Leaves status out of the printed text.
	 */
	@Override
	public String toString() {
		return "Stranger [keyId=" + keyId + ", name=" + name + ", icon=" + icon
				+ "]";
	}

	/**
	 * Fixed stranger avatar resource, independent of the icon field.
	 */
	@Override
	public int getDefaultIconRID() {
		return R.drawable.default_stranger_avatar;
	}

}

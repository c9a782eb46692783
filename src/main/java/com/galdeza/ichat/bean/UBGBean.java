/*
 * Maps one row of t_ichat_userbg through annotations: keyId is the primary key and backGroudPic
 * the single background-picture column.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name="t_ichat_userbg")
public class UBGBean implements Serializable {
	public static final long serialVersionUID = 4733464888738356502L;

	    /**
	     * The no-argument constructor leaves both fields null; the two-argument one fills the key
	     * id and the picture in one step.
	     */
	    public UBGBean() {
		}
		public UBGBean(String keyid, String bg) {
			this.keyId = keyid;
			this.backGroudPic = bg;
		}

		@Id(name = "keyId")
		public String keyId;

		@Column(name = "backGroudPic")
		public String backGroudPic;
		public String getKeyId() {
			return keyId;
		}
		public void setKeyId(String keyId) {
			this.keyId = keyId;
		}
		public String getBackGroudPic() {
			return backGroudPic;
		}
		public void setBackGroudPic(String backGroudPic) {
			this.backGroudPic = backGroudPic;
		}
		@Override
		public String toString() {
			return "UBGBean [keyId=" + keyId + ", backGroudPic=" + backGroudPic
					+ "]";
		}
		
}

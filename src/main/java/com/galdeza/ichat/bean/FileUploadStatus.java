/*
 * Records, per file key, whether that file has been uploaded, as a row of t_file_upload_status
 * keyed by the key field.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 文件（按其键）是否已上传
 */
@Table(name = "t_file_upload_status")
public class FileUploadStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "key")
	private String key;

	/**
	 * 1 已上传，0 未上传
	 */
	@Column(name = "status")
	private int status;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * True only when status is exactly 1; 0 or any other value, such as 2, counts as not uploaded.
	 */
	public boolean isUploaded() {
		return status == 1;
	}
}

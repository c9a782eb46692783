/*
 * Acts only as a namespace for three static payload classes, file, voice and image, each a set of
 * public fields with no behaviour.
 */
package com.galdeza.ichat.bean;

public interface ChatMessageItem {
	/**
	 * 文件
	 * */
	public static class MsgItemFile {
		public String fileName;//文件名称
		public String fileSize;//文件大小
		public String filePath;//远程文件路径
		public String fileLocalPath;//本地文件路径
		
		@Override
		public String toString() {
			return "MsgItemFile [fileName=" + fileName + ", fileSize="
					+ fileSize + ", filePath=" + filePath + ", fileLocalPath="
					+ fileLocalPath + "]";
		}
	}

	/**
	 * 语音
	 * */
	public static class MsgItemVoice {
		public String filePath;
		/**
		 * The length is text, so callers must parse the seconds.
		 */
		public String length;//语音时长（秒）
	}
	public static class MsgItemImage{
		public String image;
		public String thumbnail;
		public int oh;//原图高度
		public int ow;//原图宽度
		public int th;//缩略图高度
		public int tw;//缩略图宽度
	}
	
}

/*
 * Stand-in for the image loader's MD5 file name generator, which no served version of
 * universal-image-loader has under this name: a disc cache file is named by the MD5 of its URL,
 * 32 lowercase hex digits, so that the app can build the same path itself (MD5Util.getMD5).
 */
package com.nostra13.universalimageloader.cache.disc.naming;

import com.nostra13.universalimageloader.core.MD5;

public class MD5FileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return MD5.getMD5(imageUri);
	}
}

/*
 * Publishes an article and uploads its images. publish() first sends the publish request, with the
 * result going to the responser given at construction. If the article has a thumbnail JSON list,
 * it then starts uploads of each entry's image and thumbnail files from the cache directory,
 * reporting to this object's upload callbacks.
 */
package com.galdeza.ichat.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Article;
import com.galdeza.ichat.bean.SNSImage;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ArticlePublishRequester extends HttpAPIRequester implements FileUploader.OnUploadCallBack {

	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	HttpAPIResponser mres = null;
	public ArticlePublishRequester (HttpAPIResponser responser) {
		mres = responser;
	}
	
	public void publish (Article article) {
		execute(new TypeReference<Article>() {
		}.getType(), null, URLConstant.ARTICLE_PUBLISH_URL, mres);
		
		if (article.thumbnail != null) {
			List<SNSImage> snsImageList = (List<SNSImage>) JSON.parseObject(article.thumbnail, new TypeReference<List<SNSImage>>() {}.getType());
			for (SNSImage image : snsImageList) {
				// Each object key is also the file's name under the cache directory.
				FileUploader.asyncUpload(image.image, new File(Constant.CACHE_DIR + "/" + image.image), this);
				FileUploader.asyncUpload(image.thumbnail, new File(Constant.CACHE_DIR + "/" + image.thumbnail), this);
			}
		}
		
	}
	//----------------------------------FileUploader.OnUploadCallBack------------
	@Override
	public void complete(String key, File file) {}
	@Override
	public void failed(Exception e, String key) {}
		
}

/*
 * Lists the circle notices stored on the device and opens the article each notice points to. All
 * circle notices are loaded into the adapter when the screen is built, and afterwards the notices
 * of types TYPE_801 and TYPE_802 are marked read in the database. A tap reads the articleId from
 * the notice's JSON content. If the article is stored locally, ArticleDetailedActivity opens with
 * it; otherwise the article is fetched from the server and onSuccess opens the detail screen.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CircleMessageAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Article;
import com.galdeza.ichat.bean.Notice;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.db.ArticleDBManager;
import com.galdeza.ichat.db.NoticeDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圈子消息
 */
public class CircleMessageListActivity extends CommonBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpAPIResponser {

	private ListView messageListView;
	protected CircleMessageAdapter adapter;

	/**
	 * Backing list shared with the adapter; onItemClick indexes it by the tapped position.
	 */
	private List<Notice> list = new ArrayList<Notice>();

	private TextView titleTxt;
	private Button topBackBtn;
	private HttpAPIRequester requester;
	private User self;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_message);

		initViews();
	}

	/**
	 * 初始化视图
	 */
	public void initViews() {
		self = UserDBManager.getManager().getCurrentUser();
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);

		topBackBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		topBackBtn.setVisibility(View.VISIBLE);
		topBackBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.TITLE_TEXT);
		titleTxt.setText("圈子消息");
		// Integer.MAX_VALUE is passed as the limit so every stored circle notice is loaded; this
		// happens before the notices are marked read below.
		list.addAll(NoticeDBManager.getManager().queryCircleNotice(Integer.MAX_VALUE));
		adapter = new CircleMessageAdapter(this, list);
		messageListView = (ListView) findViewById(R.id.messageListView);
		messageListView.setAdapter(adapter);
		messageListView.setOnItemClickListener(this);
		// 修改通知为已读
		NoticeDBManager.getManager().batchReadNotice(new String[] { CIMConstant.MsgOperType.TYPE_801, CIMConstant.MsgOperType.TYPE_802 });
		requester = new HttpAPIRequester(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// The notice content is a JSON string whose articleId field names the target article.
		JSONObject json = JSON.parseObject(list.get(index).content);
		String articleId = json.getString("articleId");
		Article article = ArticleDBManager.getManager().queryById(articleId);
		// A null result means the article is not stored locally, so it is fetched by keyId
		// instead.
		if (article != null) {
			Intent intent = new Intent(this, ArticleDetailedActivity.class);
			intent.putExtra("article", ArticleDBManager.getManager().queryById(articleId));
			startActivity(intent);
		} else {
			showProgressDialog("正在处理，请稍后......", true);
			// keyId goes into the inherited apiParams, which getRequestParams returns unchanged
			// for this request.
			apiParams.put("keyId", articleId);
			Type returnType = new TypeReference<Article>() {
			}.getType();
			requester.execute(returnType, null, URLConstant.ARTICLE_DETAILED_URL);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// This requester only issues the detail request, so data is cast to Article without
		// checking the url or the code.
		hideProgressDialog();
		Intent intent = new Intent(this, ArticleDetailedActivity.class);
		intent.putExtra("article", (Article) data);
		startActivity(intent);

	}

	@Override
	public void onFailed(Exception e, String url) {
		// A failure only closes the progress dialog, and the list stays on screen.
		hideProgressDialog();

	}

	@Override
	public Map<String, Object> getRequestParams() {
		
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
		
	}

}

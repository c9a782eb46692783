/*
 * Shows the text decoded from a scanned QR code, which arrives in the content extra, on a result
 * screen with a back button and a title. When the text starts like a web address, it is passed to
 * ScanWbActivity as the uri extra and this screen closes itself.
 */
package com.galdeza.ichat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 二维码扫描后，结果页
 *
 */
public class ContentScanActivity extends Activity implements View.OnClickListener {


    private String content = null;
    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_scan);
        // This may be null when the extra is missing, so both checks in initView guard against
        // that.
        content = getIntent().getStringExtra("content");

        initView();
    }

    private void initView() {

        mTvContent = (TextView) findViewById(R.id.tv_content);
        if (content != null) {
            mTvContent.setText(content);
        }
        // Links are opened in the in-app browser instead of being shown as text
        if (content != null && (content.startsWith("http://") || content.startsWith("https://") || content.startsWith("www."))) {
            Intent intent = new Intent(this, ScanWbActivity.class);
            if (content.startsWith("www.") && content.contains(".com")) {
                content = "http://" + content;
            }
            intent.putExtra("uri", content);
            startActivity(intent);
            // finish only schedules the close, so the header setup below still runs on this
            // activity.
            finish();
        }

        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        Button btn_action = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        btn_action.setOnClickListener(this);
        btn_action.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.TITLE_TEXT)).setText("扫描结果");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;

            default:
                break;
        }

    }
}

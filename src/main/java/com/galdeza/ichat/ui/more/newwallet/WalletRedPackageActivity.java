/*
 * Wallet red-packet screen with a back button and four action views that all report to one click
 * listener. The back button finishes the activity. Two of the actions open
 * ReceivePacketRecordActivity, passing packetCase 1 for tv_action_gpackage_get and 2 for
 * tv_action_gpackage_send, so the same record screen serves both.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.newwallet.redpacket.ReceivePacketRecordActivity;

public class WalletRedPackageActivity extends CommonBaseActivity implements
        View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_red_package);
        initViews();
    }

    /**
     * Every click target uses this activity as listener, so their handling lives only in onClick's
     * switch on the view id.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.TITLE_TEXT)).setText("微佰聚红包");
        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_action_gpackage_get).setOnClickListener(this);
        findViewById(R.id.tv_action_gpackage_send).setOnClickListener(this);
        findViewById(R.id.tv_action_redpackage_get).setOnClickListener(this);
        findViewById(R.id.tv_action_redpackage_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id decides the packetCase value; the record screen reads it as an int extra.
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;

            case R.id.tv_action_gpackage_get:
                intent = new Intent(this, ReceivePacketRecordActivity.class);
                intent.putExtra("packetCase", 1);
                startActivity(intent);
                break;

            case R.id.tv_action_gpackage_send:
                intent = new Intent(this, ReceivePacketRecordActivity.class);
                intent.putExtra("packetCase", 2);
                startActivity(intent);
                break;
        }
    }
}

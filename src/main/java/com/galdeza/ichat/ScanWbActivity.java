/*
 * Web page screen that loads the uri extra with an empty title.
 */
package com.galdeza.ichat;

import com.galdeza.ichat.ui.more.ImBossActivity;

public class ScanWbActivity extends ImBossActivity  {

	@Override 
    public String getUrl() {
		String url = getIntent().getStringExtra("uri");
		tvTitle.setText("");
			return url;
	}

}

/*
 * Shows the GIF service-statement page and sets its title during getUrl.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.ui.more.ImBossActivity;

public class FaceServiceActivity extends ImBossActivity {
	@Override
	public String getUrl() {
		tvTitle.setText("服务声明");
		return URLConstant.GIF_TOSTATEMENTPAGE;
	}
}

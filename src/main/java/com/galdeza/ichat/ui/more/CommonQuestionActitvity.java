/*
 * Gives ImBossActivity the common-questions path and sets its inherited title inside getUrl.
 */
package com.galdeza.ichat.ui.more;

import com.galdeza.ichat.app.URLConstant;

public class CommonQuestionActitvity extends ImBossActivity {

	@Override
	public String getUrl() {
		tvTitle.setText("常见问题");
		return URLConstant.PROBLEMS_PATH;
	}

}

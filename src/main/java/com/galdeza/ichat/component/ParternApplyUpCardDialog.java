/*
 * Shows a dialog in the custom_dialog style with three buttons: closedialog cancels it, takephoto
 * calls onTakePhoto and locateadd calls onSelectPhoto on the listener given to
 * setOnOperationListener. The listener is optional; with none set, the two photo buttons do
 * nothing and the dialog stays open.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galdeza.ichat.R;

public class ParternApplyUpCardDialog extends Dialog implements View.OnClickListener {

	/**
	 * Set after construction; photo taps that arrive while it is null are ignored.
	 */
	private OnOperationListener operationListener;

	public void setOnOperationListener(OnOperationListener operationListener) {
		this.operationListener = operationListener;
	}

	public interface OnOperationListener {
		public void onTakePhoto();

		public void onSelectPhoto();

	}

	public ParternApplyUpCardDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.parternapplyupcard_dialog);
		findViewById(R.id.closedialog).setOnClickListener(this);
		findViewById(R.id.takephoto).setOnClickListener(this);
		findViewById(R.id.locateadd).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.closedialog:
			cancel();
			break;

		case R.id.takephoto:
			if (operationListener != null) {
				operationListener.onTakePhoto();
			}
			break;
		case R.id.locateadd:
			if (operationListener != null) {
				operationListener.onSelectPhoto();
			}
			break;
		}
	}

}

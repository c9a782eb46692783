package com.galdeza.ichat;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README), not a test of a job: with the stand-in server running in-process,
 * starts the manifest's launcher activity under Robolectric (the app's host here), runs the main
 * looper, follows the activities it starts, and for each screen prints every visible view's id and
 * text and saves a PNG of it under target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + server.getUrl() + ", chat socket 127.0.0.1:" + server.getCimPort());
		Activity screen = launch();
		for (int n = 1; screen != null; n++) {
			long settle = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > settle);
			show(top(), n);
			screen = follow();
		}
	}

	private static void show(Activity screen, int n) throws Exception {
		System.out.println("== screen " + n + ": " + screen.getClass().getName());
		View decor = screen.getWindow().getDecorView();
		print(decor, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start/" + n + "-" + screen.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + png.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v.getId() != View.NO_ID) {
			String name;
			try {
				name = v.getResources().getResourceEntryName(v.getId());
			} catch (Resources.NotFoundException e) {
				name = "#" + Integer.toHexString(v.getId());
			}
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println(indent + name + " (" + v.getClass().getSimpleName() + ")" + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}

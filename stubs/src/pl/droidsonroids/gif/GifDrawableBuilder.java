/*
 * Stand-in for android-gif-drawable's drawable builder (served, but its native GIF decoder can't
 * load under Robolectric): decodes with Android's own image decoding, animated through
 * ImageDecoder where the platform has it (Android 9+), else the first picture through
 * BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawableBuilder {

	private File file;
	private AssetManager assets;
	private String assetName;

	public GifDrawableBuilder from(File file) {
		this.file = file;
		this.assets = null;
		return this;
	}

	public GifDrawableBuilder from(AssetManager assets, String assetName) {
		this.assets = assets;
		this.assetName = assetName;
		this.file = null;
		return this;
	}

	public Drawable build() throws IOException {
		if (Build.VERSION.SDK_INT >= 28) {
			try {
				ImageDecoder.Source source = file != null ? ImageDecoder.createSource(file)
						: ImageDecoder.createSource(assets, assetName);
				Drawable drawable = ImageDecoder.decodeDrawable(source);
				if (drawable instanceof Animatable) {
					((Animatable) drawable).start();
				}
				return drawable;
			} catch (IOException | RuntimeException | LinkageError e) {
				// fall back to the first picture below
			}
		}
		Bitmap bitmap;
		if (file != null) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		} else if (assets != null) {
			InputStream in = assets.open(assetName);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} else {
			throw new IOException("no source");
		}
		if (bitmap == null) {
			throw new IOException("cannot decode " + (file != null ? file : assetName));
		}
		return new BitmapDrawable(null, bitmap);
	}
}

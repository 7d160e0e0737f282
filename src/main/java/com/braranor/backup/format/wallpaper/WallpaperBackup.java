/*
 * Backs up and restores the device wallpaper for a Composer-driven job, reporting results as
 * integer codes. backupWallpaper checks for cancellation and saves a static wallpaper as a PNG to
 * the path plus ".backup". It then writes the single-wallpaper setting as one character to the
 * path itself. restoreWallpaper looks in the composer's output directory for a wallpaper file,
 * decodes it, sets it as the home-screen wallpaper and recycles the bitmap afterwards. The
 * composer is asked about cancellation between steps, so a cancel can stop either job midway.
 */
package com.braranor.backup.format.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class WallpaperBackup {

	private Context context;
	private Composer composer;

	public WallpaperBackup(Composer composer) {
		this.composer = composer;
		this.context = composer.getContext();
	}

	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * A null WallpaperInfo means no live wallpaper is set, so a static image wallpaper counts as
	 * default here; a null context returns false.
	 */
	public boolean isDefaultWallpaper() {
		if (context == null)
			return false;
		WallpaperManager mWallpaperManager = WallpaperManager.getInstance(context);
		WallpaperInfo wallPaper = mWallpaperManager.getWallpaperInfo();
		if (wallPaper != null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null for a missing file, an image that cannot be decoded, or when decoding runs out
	 * of memory.
	 */
	public Bitmap decodeBitmap(File file) {
		Bitmap mBitmap = null;
		if ((file == null) || !file.exists()) {
			return mBitmap;
		}

		try {
			mBitmap = BitmapFactory.decodeFile(file.getPath());
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		return mBitmap;
	}

	// Result codes: 8193 success, 8194 failure, 8195 cancelled
	private int backupWallpaperBitmap(String mPath) {
		String wallpaperPath = mPath + ".backup";
		boolean isCancelled;
		FileOutputStream out = null;
		try {
			// For a live wallpaper nothing is written, and the method still returns 8193.
			if (isDefaultWallpaper()) {
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
				Drawable mDrawable = wallpaperManager.getDrawable();
				ASlog.debugTagged("WallpaperBackup","WallpaperBackup backupWallpaper wide,high "
								+ mDrawable.getIntrinsicWidth() + ";"
								+ mDrawable.getIntrinsicHeight());
				// A drawable that is not a BitmapDrawable throws here and is caught below as 8194.
				BitmapDrawable bd = (BitmapDrawable) mDrawable;
				Bitmap bm = bd.getBitmap();
				File file = new File(wallpaperPath);
				out = new FileOutputStream(file);
				isCancelled = composer.isCancelled();
				// Cancellation is checked both before and after the PNG compression; the quality
				// value 100 has no effect on lossless PNG.
				if (!isCancelled) {
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					if (!composer.isCancelled()) {
						out.flush();
					} else {
						return 8195;
					}
				} else {
					return 8195;
				}
			}
		} catch (Exception e) {
			ASlog.errorTagged("WallpaperBackup","backupWallpapers copy Image failed " + e.getMessage());
			return 8194;
		} finally {
			// Closes the stream on every return, including the cancel returns inside the try.
			CloseOut(out);
		}
		return 8193;
	}

	public int getWallpaperStatus() {
		// 1 for a static, non-live wallpaper, 0 otherwise.
		int wallpaperIsDefault = 0;
		if (isDefaultWallpaper()) {
			wallpaperIsDefault = 1;
		}
		return wallpaperIsDefault;
	}

	private void writeSingleWallpaperState(String fileName) {
		// An absent setting gives null, which parseBoolean turns into false.
		String currentWallpaperState = Settings.System.getString(context.getContentResolver(), "SINGLE_WALLPAPER_KEY");
		writeWallpaperState(fileName, currentWallpaperState);
	}

	private void writeWallpaperState(String fileName, String singleWallpaperState) {
		boolean isTrue = false;
		File file = new File(fileName);
		OutputStreamWriter outputWriter = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			outputWriter = new OutputStreamWriter(new FileOutputStream(fileName));
			ASlog.debugTagged("WallpaperBackup"," WallpaperBackup backupWallpaperState is :" + singleWallpaperState);
			isTrue = Boolean.parseBoolean(singleWallpaperState);
			// write(int) emits a single character with code 0 or 1, not the digit characters '0'
			// or '1'.
			outputWriter.write(isTrue ? 1 : 0);
		} catch (FileNotFoundException e1) {
			ASlog.debugMsg(e1.getMessage());
		} catch (IOException e2) {
			ASlog.debugMsg(e2.getMessage());
		} finally {
			if (outputWriter != null) {
				try {
					outputWriter.close();
				} catch (IOException e) {
					ASlog.debugMsg(e.getMessage());
				}
			}
		}
	}

	public int backupWallpaper(String mPath) {
		if (composer.isCancelled()) {
			return 8195;
		} else {
			int resultType = backupWallpaperBitmap(mPath);
			// The state file is written only after the bitmap step returns 8193, which includes
			// the live-wallpaper case where no image was saved; failure or cancel codes pass
			// through unchanged.
			if (8193 != resultType) {
				return resultType;
			} else {
				// The state goes to mPath itself, while the image went to mPath + ".backup", so
				// the two files sit side by side.
				writeSingleWallpaperState(mPath);
				return 8193;
			}
		}
	}

	private void CloseOut(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefers .backup, then .png, then .jpg: with only wallpaper.png and wallpaper.jpg present the
	 * .png path is returned, and with none of the three present the result is null.
	 */
	private String findWallpaperFile(String fileName) {
		String wallpaperPath = fileName + ".png";
		String wallpaperPath2 = fileName + ".jpg";
		String wallpaperPath3 = fileName + ".backup";
		if ((new File(wallpaperPath3)).exists()) {
			wallpaperPath = wallpaperPath3;
		} else if (!(new File(wallpaperPath)).exists()) {
			if ((new File(wallpaperPath2)).exists()) {
				wallpaperPath = wallpaperPath2;
			} else {
				wallpaperPath = null;
			}
		}
		return wallpaperPath;
	}

	public int restoreWallpaper() {
		Bitmap oldBitmap = null;
		// getOutPath is concatenated without a separator, so it must already end with one for the
		// file to be looked up inside that directory.
		String wallpaperPath = composer.getOutPath() + "wallpaper";
		File backupPath = new File(composer.getOutPath());
		File[] file = backupPath.listFiles();
		// listFiles gives null when the output path is not a readable directory, and this case
		// gets its own code, 8197.
		if (file == null) {
			return 8197;
		} else {
			try {
				String fileName = findWallpaperFile(wallpaperPath);
				if (composer.isCancelled()) {
					return 8195;
				}
				if (fileName != null) {
					File f = new File(fileName);
					WallpaperManager momoManager = WallpaperManager.getInstance(context);
					Bitmap tmpBitmap = decodeBitmap(f);
					oldBitmap = tmpBitmap;
					// A file that fails to decode skips this block and ends at the final 8194.
					if (tmpBitmap != null) {
						if (composer.isCancelled()) {
							return 8195;
						} else {
							composer.incrementProgress();
							// FLAG_SYSTEM applies the image to the home screen only, and true
							// marks it as allowed to be backed up.
							momoManager.setBitmap(tmpBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
						}
						return 8193;
					}

				} else {
					return 8194;
				}
			} catch (Exception e) {
				ASlog.debugTagged("WallpaperBackup", "backupWallpapers failed " + e.getMessage());
				return 8194;
			} finally {
				// The decoded bitmap is recycled on every exit path, after setBitmap has finished
				// with it.
				if (oldBitmap != null) {
					recycleBitmap(oldBitmap);
				}
			}
		}
		return 8194;
	}

}

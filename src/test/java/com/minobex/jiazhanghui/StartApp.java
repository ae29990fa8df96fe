/*
 * Drives the app from its launcher through the guide to the main screen and captures each screen
 * it reaches. For each screen, show prints the visible non-empty texts of the view tree to
 * standard output, then draws the tree into a bitmap and writes it as a PNG under target/start.
 * The run passes guide, then index, and then, after waiting, any update dialog still showing.
 */
package com.minobex.jiazhanghui;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minobex.jiazhanghui.base.GuideActivity_;
import com.minobex.jiazhanghui.base.IndexActivity_;

/**
 * The start (README): not one of the tests. Starts the replacement server, launches the launcher
 * activity, follows the splash's hand-over, prints what each screen shows and saves pictures of them
 * in target/start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTestSupport {

	@Override
	protected boolean offersNewRelease() {
		// Returns true, as UpdateJobTest does, so the final dialog check in start has a release
		// offer to find.
		return true;
	}

	@Test
	public void start() throws Exception {
		launch();
		GuideActivity_ guide = next(GuideActivity_.class);
		show("guide", guide.getWindow().getDecorView());
		// Page 4 is the last of the guide's five pages; StartJobTest shows the action button turns
		// visible only there.
		guide.mViewPager.setCurrentItem(4);
		guide.mViewPagerAction.performClick();
		IndexActivity_ index = next(IndexActivity_.class);
		show("index", index.getWindow().getDecorView());
		// The waits give delayed work time to run, so a dialog it opens is already showing when
		// looked up below.
		idle(1100);
		settle(1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is null when none has shown in this run, and a dismissed one is skipped.
		if (dialog != null && dialog.isShowing())
			show("update", dialog.getWindow().getDecorView());
	}

	private static void show(String name, View root) throws Exception {
		System.out.println("== " + name + " ==");
		print(root);
		// Measuring with EXACTLY at the current width and height keeps the laid-out size for the
		// draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		// A zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// A hidden group returns before recursing, so none of its children print.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

/*
 * Lets the user pick one of two bundled default avatar images and hand the choice back to the
 * caller. Tapping an image toggles its selection marker and always hides the other one, so at most
 * one marker is visible. When the user leaves through the back key or the top-left button,
 * onBackPressed copies the chosen asset into a temp file and sets RESULT_OK with that file's
 * absolute path under "path". With nothing selected it only finishes.
 */
package com.eldalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.PhotoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SelectSystemHeadActivity extends Activity implements View.OnClickListener {
	TextView txtTitle;
	ImageView imgLeftMenu, imgMan, imgWoman, imgManSelect, imgWomanSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_selectsystemhead);

		initView();

		// Both previews are decoded from assets. An IOException is only logged and leaves the
		// remaining image views empty.
		try {
			InputStream inputStream;
			inputStream = this.getAssets().open("icon_man.jpg");
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			imgMan.setImageBitmap(bitmap);
			inputStream = this.getAssets().open("icon_woman.jpg");
			Bitmap bitmap2 = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			imgWoman.setImageBitmap(bitmap2);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("选择系统头像");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgLeftMenu.setOnClickListener(this);
		imgMan = (ImageView) findViewById(R.id.imgMan);
		imgMan.setOnClickListener(this);
		imgWoman = (ImageView) findViewById(R.id.imgWoman);
		imgWoman.setOnClickListener(this);

		imgManSelect = (ImageView) findViewById(R.id.imgManSelect);
		imgWomanSelect = (ImageView) findViewById(R.id.imgWomanSelect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeftMenu:
			// Goes through onBackPressed so that this button returns the selection in the same way
			// as the back key.
			onBackPressed();
			break;
		case R.id.imgMan:
			// A second tap on the selected man image clears both markers. Otherwise the man marker
			// is shown and the woman marker is hidden.
			if (imgManSelect.getVisibility() == View.VISIBLE) {
				imgWomanSelect.setVisibility(View.GONE);
				imgManSelect.setVisibility(View.GONE);
			} else {
				imgWomanSelect.setVisibility(View.GONE);
				imgManSelect.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.imgWoman:
			if (imgWomanSelect.getVisibility() == View.VISIBLE) {
				imgWomanSelect.setVisibility(View.GONE);
				imgManSelect.setVisibility(View.GONE);
			} else {
				imgWomanSelect.setVisibility(View.VISIBLE);
				imgManSelect.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With no marker visible no result is set, so the caller gets the activity's default
		// RESULT_CANCELED.
		if (imgManSelect.getVisibility() == View.VISIBLE|| imgWomanSelect.getVisibility() == View.VISIBLE) {
			File path = new File(EldaLinConstant.TempFilePath, EldaLinConstant.PHOTO_TEMP_FILE_1);
			// Any earlier temp file at the same path is removed before the new copy is written.
			if (path.exists()) {
				path.delete();
			}
			if (imgManSelect.getVisibility() == View.VISIBLE) {
				// Try-with-resources closes both streams. The result is set only after the copy
				// completes, so if an exception is thrown no result is set, but the screen still
				// finishes.
				try (InputStream inputStream = this.getAssets().open("icon_man.jpg");
						FileOutputStream fileOutputStream = new FileOutputStream(path)) {
					PhotoUtil.copyStream(inputStream, fileOutputStream);
					Intent intent = new Intent();
					intent.putExtra("path",path.getAbsolutePath());
					setResult(RESULT_OK, intent);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (imgWomanSelect.getVisibility() == View.VISIBLE) {
				try (InputStream inputStream = this.getAssets().open("icon_woman.jpg");
						FileOutputStream fileOutputStream = new FileOutputStream(path)) {
					PhotoUtil.copyStream(inputStream, fileOutputStream);
					Intent intent = new Intent();
					intent.putExtra("path",path.getAbsolutePath());
					setResult(RESULT_OK, intent);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs on every path, so leaving through back always closes this screen after any result
		// has been set.
		finish();
	}
}

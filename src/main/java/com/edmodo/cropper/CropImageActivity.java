package com.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪<br/>
 * Extras: input_image_path, out_image_path, aspectX, aspectY, outputX, outputY, scale. The largest
 * centred aspectX:aspectY rectangle of the input is shown and, on save, written as JPEG to
 * out_image_path (scaled to outputX x outputY when scale is set). Save returns RESULT_OK, discard
 * and back return RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/** 读入图片时最长边的上限，避免大图占满内存 */
	private static final int MAX_SIDE = 2048;

	private ImageView cropImageView;
	private TextView txtDiscard, txtSave;

	private String outImagePath;
	private boolean scale;
	private int outputX, outputY;
	/** 裁剪后的图片 */
	private Bitmap cropBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_crop_image);
		initView();

		Intent intent = getIntent();
		String inputImagePath = intent.getStringExtra("input_image_path");
		outImagePath = intent.getStringExtra("out_image_path");
		int aspectX = intent.getIntExtra("aspectX", 1);
		int aspectY = intent.getIntExtra("aspectY", 1);
		outputX = intent.getIntExtra("outputX", 0);
		outputY = intent.getIntExtra("outputY", 0);
		scale = intent.getBooleanExtra("scale", false);

		Bitmap bitmap = decodeImage(inputImagePath);
		if (bitmap == null) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropBitmap = cropCenter(bitmap, aspectX, aspectY);
		cropImageView.setImageBitmap(cropBitmap);
	}

	private void initView() {
		cropImageView = (ImageView) findViewById(R.id.cropImageView);
		txtDiscard = (TextView) findViewById(R.id.txtDiscard);
		txtSave = (TextView) findViewById(R.id.txtSave);
		txtDiscard.setOnClickListener(this);
		txtSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtDiscard:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.txtSave:
			if (saveImage()) {
				setResult(RESULT_OK);
			} else {
				Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 读入图片，最长边不超过MAX_SIDE
	 */
	private Bitmap decodeImage(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int max = Math.max(options.outWidth, options.outHeight);
		if (max <= 0) {
			return null;
		}
		int sample = 1;
		while (max / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 取图片中间最大的aspectX:aspectY区域
	 */
	private Bitmap cropCenter(Bitmap bitmap, int aspectX, int aspectY) {
		if (aspectX <= 0 || aspectY <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = (int) ((long) width * aspectY / aspectX);
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = (int) ((long) height * aspectX / aspectY);
		}
		cropWidth = Math.max(1, cropWidth);
		cropHeight = Math.max(1, cropHeight);
		if (cropWidth == width && cropHeight == height) {
			return bitmap;
		}
		Bitmap crop = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
				cropWidth, cropHeight);
		if (crop != bitmap) {
			bitmap.recycle();
		}
		return crop;
	}

	/**
	 * 按输出尺寸缩放并写入out_image_path
	 */
	private boolean saveImage() {
		if (outImagePath == null || cropBitmap == null) {
			return false;
		}
		Bitmap out = cropBitmap;
		if (scale && outputX > 0 && outputY > 0) {
			out = Bitmap.createScaledBitmap(cropBitmap, outputX, outputY, true);
		}
		File file = new File(outImagePath);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

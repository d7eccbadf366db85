package com.eldalin.customView;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话的录音按钮：按下开始录音，松开结束并回调文件路径和录音时长
 */
public class RecordButton extends Button
{
	/** 最短录音时间(毫秒) */
	private static final int MIN_INTERVAL_TIME = 1000;

	/** 录音保存路径 */
	private String mFileName;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;
	/** 按下时的事件时间 */
	private long startTime;
	/** 按下前的按钮文字 */
	private CharSequence normalText;

	public RecordButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSavePath(String path)
	{
		mFileName = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener)
	{
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startTime = event.getEventTime();
			setPressed(true);
			normalText = getText();
			setText("松开 结束");
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			// 时长取按下到松开两个触摸事件的时间差
			finishRecord(event.getEventTime() - startTime);
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelRecord();
			break;
		}
		return true;
	}

	/**
	 * 开始录音
	 */
	private void startRecording()
	{
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(mFileName);
		try
		{
			recorder.prepare();
			recorder.start();
		} catch (IOException e)
		{
			e.printStackTrace();
			releaseRecorder();
		} catch (RuntimeException e)
		{
			// 没有麦克风权限等情况
			e.printStackTrace();
			releaseRecorder();
		}
	}

	/**
	 * 停止录音
	 */
	private void stopRecording()
	{
		if (recorder != null)
		{
			try
			{
				recorder.stop();
			} catch (RuntimeException e)
			{
				// 录音太短时stop会抛出异常
				e.printStackTrace();
			}
			releaseRecorder();
		}
	}

	private void releaseRecorder()
	{
		if (recorder != null)
		{
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 松开：太短的录音删除，否则回调路径和时长
	 */
	private void finishRecord(long intervalTime)
	{
		boolean recording = recorder != null;
		stopRecording();
		resetButton();
		if (!recording)
		{
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
			finishedListener.onFinishedRecord(null, 0);
			return;
		}
		if (intervalTime < MIN_INTERVAL_TIME)
		{
			Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			new File(mFileName).delete();
			finishedListener.onFinishedRecord(null, intervalTime);
			return;
		}
		finishedListener.onFinishedRecord(mFileName, intervalTime);
	}

	/**
	 * 取消：删除录音文件
	 */
	private void cancelRecord()
	{
		stopRecording();
		resetButton();
		new File(mFileName).delete();
		finishedListener.onFinishedRecord(null, 0);
	}

	private void resetButton()
	{
		setPressed(false);
		setText(normalText);
	}

	/**
	 * 录音结束回调，audioPath为null表示没有保存录音
	 */
	public interface OnFinishedRecordListener
	{
		public void onFinishedRecord(String audioPath, long millisecond);
	}

}

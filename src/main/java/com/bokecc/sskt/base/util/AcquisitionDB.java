/*
 * Measures microphone loudness: a background thread reads 16-bit PCM from an AudioRecord, turns
 * each block into a decibel-style figure and passes it to the listener about every 100 ms.
 * startAcquisitionDB creates and starts the recorder once and spawns the reader thread.
 * setGetVoiceRun toggles the recording flag that the inner loop checks. destoryAudioRecord clears
 * both flags and releases the recorder. The buffer size is found in the constructor, before any
 * start.
 */
package com.bokecc.sskt.base.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * 采集音量分贝类
 */
public class AcquisitionDB {
	private AudioRecord audioRecord;
	private OnGetVoiceVolumeListener volumeListener;
	/**
	 * Static, so it is shared by all instances and each construction overwrites it; it keeps the
	 * last queried value, zero or negative, when no listed rate yields a positive size.
	 */
	private static int bufferSize = 0;
	private volatile boolean recording;
	private volatile boolean capturing = true;
	private Object volumeLock = new Object();

	public AcquisitionDB() {
		initBufferSize(); // 初始化buffer大小
	}

	/**
	 * 初始化 audiorecords的buffersize
	 */
	private void initBufferSize() {
		// Tries the rates in order and keeps the first positive minimum size, while the recorder
		// itself always opens at 44100.
		int bufferRates[] = { 44100, 22050, 11025, 16000, 8000 };
		for (int i = 0; i < bufferRates.length; i++) {
			bufferSize = AudioRecord.getMinBufferSize(bufferRates[i],
					AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize > 0) {
				return;
			}
		}
	}

	/**
	 * 开始采集麦克风音量
	 */
	public void startAcquisitionDB() {
		// 不能重复启动采集
		if (recording) {
			Log.e("AudioRecord", "还在录着呢");
			return;
		}
		if (audioRecord == null) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					44100, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
			try {
				audioRecord.startRecording();
			} catch (Exception e) {
				Log.e("AudioRecord", "startAcquisitionDB: ", e);
			}
		}
		recording = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				short[] buffer_bytes = new short[bufferSize];
				while (capturing) {
					// 读本地引用，销毁时字段可能已被置空
					AudioRecord record;
					// The outer loop keeps the thread alive until destroy clears capturing; the
					// inner loop runs only while recording is set and the recorder still exists.
					while (recording && (record = audioRecord) != null) {
						// r是实际读取的数据长度，一般而言r会小于buffersize
						int r = record.read(buffer_bytes, 0, bufferSize);
						long v = 0;
						// 将 buffer 内容取出，进行平方和运算
						for (int i = 0; i < buffer_bytes.length; i++) {
							v += buffer_bytes[i] * buffer_bytes[i];
						}
						// 平方和除以数据总长度，得到音量大小。
						double mean_v = 0.0;
						if (r != 0) {
							// Example: a squared sum of 1,000,000 over r = 100 gives a mean of
							// 10,000, and 10 times log10 of that is 40; a zero sum gives negative
							// infinity.
							mean_v = v / (double) r;
							mean_v = 10 * Math.log10(mean_v);
						}
						if (volumeListener != null) {
							volumeListener.OnGetVoiceVolume(mean_v);
						}
						synchronized (volumeLock) {
							try {
								volumeLock.wait(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}
		}).start();
	}

	public void setGetVoiceRun(boolean getVoiceRun) {
		recording = getVoiceRun;
	}

	/**
	 * 销毁采集
	 */
	public void destoryAudioRecord() {
		recording = false;
		capturing = false;
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	public void setOnGetVoiceVolumeListener(
			OnGetVoiceVolumeListener mOnGetVoiceVolumeListener) {
		this.volumeListener = mOnGetVoiceVolumeListener;
	}

	/**
	 * 获取音量分贝式的回调
	 */
	public interface OnGetVoiceVolumeListener {
		public void OnGetVoiceVolume(double volume);
	}
}

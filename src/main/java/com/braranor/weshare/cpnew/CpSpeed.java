/*
 * Estimates transfer speed from byte samples. addSample collects byte deltas with timestamps,
 * newest first and at most 20 of them. computeSpeed turns the stored window into a rate, and
 * averageSpeed smooths the last five rates into one value.
 */
package com.braranor.weshare.cpnew;

import java.util.ArrayList;
import java.util.List;

public class CpSpeed {
	private final int maxSamples = 20;
	private List byteDeltas = new ArrayList();
	private List timestamps = new ArrayList();
	private List speeds = new ArrayList();
	private long lastTime;
	private String tag = "CpSpeed";
	private int smoothCount = 5;
	private long accumBytes = 0;
	/**
	 * Sums all stored deltas and scales by 1000 over the span between the newest (index 0) and
	 * oldest timestamps. Example: 5,000 bytes over 500 gives 10,000. It returns 0 with no samples,
	 * with one sample, or when the result would be negative.
	 */
	public synchronized long computeSpeed(int sampleCount) {
		if (byteDeltas.size() == 0) {
			return 0;
		} else {
			long oldTime = (Long) timestamps.get(0);
			long newTime = (Long) timestamps.get(timestamps.size() - 1);
			if (oldTime == newTime) {
				return 0;
			} else {
				long deltas = 0;

				for (int i = 0; i < byteDeltas.size(); ++i) {
					deltas += (Long) byteDeltas.get(i);
				}

				long time = oldTime - newTime;
				long speed = deltas * 1000L / time;
				return speed >= 0 ? speed : 0;
			}
		}
	}

	/**
	 * Puts the new rate at the front, trims the list to smoothCount entries and returns their
	 * integer mean. Example: 100, 200 and 300 give 200. calcCount ends up as the trimmed size,
	 * which is at least 1.
	 */
	public synchronized long averageSpeed() {
		long speed = computeSpeed(maxSamples);
		speeds.add(0, speed);

		int calcCount;
		for (calcCount = speeds.size(); calcCount > smoothCount; speeds
				.remove(--calcCount)) {
			;
		}

		speed = 0;

		for (int i = 0; i < speeds.size(); ++i) {
			speed += (Long) speeds.get(i);
		}

		return speed / calcCount;
	}

	/**
	 * The first sample only sets the baseline time with a zero delta. After that, deltas
	 * accumulate and are stored as one sample once more than 10 timestamp units have passed.
	 * Negative deltas are dropped.
	 */
	public synchronized void addSample(long byteDelta, long timestamp) {
		if (byteDelta < 0) {
			return;
		}
		if (lastTime == 0) {
			lastTime = timestamp;
			accumBytes = 0;
			byteDeltas.add(0, 0l);
			timestamps.add(0, lastTime);
			return;
		} else {
			accumBytes += byteDelta;
			if (timestamp - lastTime > 10) {

				byteDeltas.add(0, accumBytes);
				timestamps.add(0, timestamp);
				accumBytes = 0;
				lastTime=timestamp;
				//删除多余的数据，只保存最近的记录
				for(int i=byteDeltas.size();i>maxSamples;--i){
					byteDeltas.remove(i-1);
					timestamps.remove(i-1);
				}
			}
		}
		
		
	}
}

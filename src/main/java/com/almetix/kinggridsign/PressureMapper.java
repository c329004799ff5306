/*
 * Scales a touch pressure to a 0 to 1 fraction of the largest touchscreen pressure that any input
 * device reports, found once in the constructor.
 */
package com.almetix.kinggridsign;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * 压感映射：把点携带的压感按触屏报告的最大压感换算为最大笔宽所占的比例（0 到 1）
 */
class PressureMapper {

	private float maxPressure = 1.0f;

	public PressureMapper(Context context) {
		InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
		for (int id : inputManager.getInputDeviceIds()) {
			InputDevice device = inputManager.getInputDevice(id);
			InputDevice.MotionRange range = device == null ? null
					: device.getMotionRange(MotionEvent.AXIS_PRESSURE, InputDevice.SOURCE_TOUCHSCREEN);
			if (range != null && range.getMax() > maxPressure) {
				maxPressure = range.getMax();
			}
		}
	}

	/**
	 * With maxPressure 4, a pressure of 2 maps to 0.5 and 5 maps to 1; with no range above 1, the
	 * pressure itself is clamped.
	 */
	public float map(float pressure) {
		return Math.max(0f, Math.min(1f, pressure / maxPressure));
	}
}

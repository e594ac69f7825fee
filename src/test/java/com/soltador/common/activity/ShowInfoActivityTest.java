/*
 * Robolectric tests of the info screen, which shows two measuring units and a list of instruction
 * videos. The screen is built from the intent that ShowInfoActivity.startActivity fires. Choosing
 * a video row is checked through the intent it starts, which carries the title, subtitle and
 * clip-name extras that VideoActivity reads.
 */
package com.soltador.common.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.service.DeviceType;
import com.soltador.instructions.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ShowInfoActivityTest {

	private ShowInfoActivity open() {
		// A plain Activity serves as the caller, so the intent startActivity fires can be read
		// back from its shadow and used to build ShowInfoActivity.
		Activity measure = Robolectric.buildActivity(Activity.class).setup().get();
		Demo s = new Demo(DeviceType.STATIONARY);
		s.setSerialNo("Demo 1");
		Demo m = new Demo(DeviceType.MOVABLE);
		m.setSerialNo("Demo 2");
		ShowInfoActivity.startActivity(measure, s, m);
		Intent intent = Shadows.shadowOf(measure).getNextStartedActivity();
		return Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
	}

	@Test
	public void showsDemoUnitsAndInstructions() {
		ShowInfoActivity info = open();
		assertEquals("Demo 1", ((TextView) info.findViewById(R.id.info_unit_s).findViewById(R.id.serial_no)).getText().toString());
		assertEquals("Demo 2", ((TextView) info.findViewById(R.id.info_unit_m).findViewById(R.id.serial_no)).getText().toString());
		ViewGroup list = info.findViewById(R.id.instruction_list);
		// The list holds one row per entry in the videoNames array, and row 1 is the measuring
		// video.
		assertEquals(info.getResources().getStringArray(R.array.videoNames).length, list.getChildCount());
		assertEquals(info.getString(R.string.VideoMeasuringKey), ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void choosingAnInstructionOpensItsVideo() {
		ShowInfoActivity info = open();
		((ViewGroup) info.findViewById(R.id.instruction_list)).getChildAt(1).performClick();
		Intent video = Shadows.shadowOf(info).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// Title and subtitle travel as string resource ids, and the clip travels as its raw
		// resource name.
		assertEquals(R.string.VideoMeasuringKey, video.getIntExtra("title", 0));
		assertEquals(R.string.VideoMeasuringTextKey, video.getIntExtra("subtitle", 0));
		assertEquals("measuring", video.getStringExtra("video"));
	}
}

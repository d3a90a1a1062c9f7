package com.melneto.ion.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.melneto.ion.setting.SettingJobsTest.find;
import static com.melneto.ion.setting.SettingJobsTest.selected;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.wifi.SettingInfo;
import com.action.wifi.SupportSetting;
import com.action.wifi.SupportSettingInfo;
import com.melneto.ion.Setting;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.jni.RemoteSpi;
import com.melneto.ion.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the Setting tab's jobs rest on: setting conversions, SPI setting records, the dynamic rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

	@Before
	public void fresh() {
		Dashboard.settingInfo = new SettingInfo();
		Dashboard.supportSettingInfo = new SupportSettingInfo();
		Const.batteryName = "iON Air Pro";
	}

	/** The camera's packed date both ways, what makes a settings read complete, the option lists' split. */
	@Test
	public void settingInfoConversions() {
		SettingInfo info = new SettingInfo();
		info.setDate("560311143005");
		assertEquals("2026-03-11 14:30:05", info.getDateStr());
		// DateSettingActivity packs its zero-based month and day back into the camera's form
		info.setDate(new DateSettingActivity().getDateStr(56, 2, 10, 14, 30));
		assertEquals("2026-03-11 14:30:00", info.getDateStr());

		info.setTvType("NTSC");
		info.setAutoPowerDown("0");
		info.setAutoRotate("Off");
		info.setPhotoResolution("5MP");
		info.setPhotoMode("single");
		info.setVideoFhdResolution("1080P30");
		assertFalse(info.checkDataRight());
		info.setVideoHdResolution("720P30");
		assertTrue(info.checkDataRight());
		Const.batteryName = "iON Adventure"; // the car camera needs its sensitivity and split time too
		assertFalse(info.checkDataRight());
		info.setSensitivity("Low");
		info.setVideoSplitTime("3");
		assertTrue(info.checkDataRight());

		Dashboard.supportSettingInfo.setTvType("NTSC PAL");
		Dashboard.supportSettingInfo.setAutoRotate("");
		SupportSetting lists = new SupportSetting();
		assertArrayEquals(new String[] { "NTSC", "PAL" }, lists.getTvType());
		assertNull(lists.getAutoRotate());
		Dashboard.supportSettingInfo.setAutoRotate("Off On"); // taken when built, not later
		assertNull(lists.getAutoRotate());
	}

	/**
	 * The set-settings program's records read back by the get-settings parser give the same values:
	 * a timed photo mode as mode 3 with its interval, the date one-based on the wire; the car camera
	 * adds video length and sensitivity. The save's answer fails on one failed line.
	 */
	@Test
	public void remoteSpiSettingsRecordsBothWays() {
		int[] written = { 4, 5, 2, 1, 2, 3, 5, 2, 56, 14, 30, 5, 2, 2, 3 };
		setSettings(written);
		byte[] program = RemoteSpi.remote_spi_set_settings();
		assertEquals(15 * 32 + 16, program.length);
		setSettings(new int[written.length]);
		byte[] reply = readBack(program, 15);
		RemoteSpi.remote_spi_get_settings_ret(reply.length, reply);
		int[] dv = written.clone();
		dv[13] = dv[14] = 0; // no video length or sensitivity for a DV camera
		assertArrayEquals(dv, settings());

		Const.batteryName = "iON Adventure";
		setSettings(written);
		program = RemoteSpi.remote_spi_set_settings();
		assertEquals(17 * 32 + 16, program.length);
		setSettings(new int[written.length]);
		reply = readBack(program, 17);
		assertEquals(0, RemoteSpi.remote_spi_get_settings_ret(reply.length, reply));
		assertArrayEquals(written, settings());

		assertEquals(0, RemoteSpi.remote_spi_set_settings_ret(program.length, program));
		program[16 * 3 + 12] = (byte) 0xFE;
		program[16 * 3 + 13] = program[16 * 3 + 14] = program[16 * 3 + 15] = (byte) 0xFF;
		assertEquals(-1, RemoteSpi.remote_spi_set_settings_ret(program.length, program));

		byte[] video = RemoteSpi.remote_spi_video_start();
		video[28] = (byte) 0xFE; // line 1's status: failed
		video[29] = video[30] = video[31] = (byte) 0xFF;
		assertEquals(-1, RemoteSpi.remote_spi_video_start_ret(video.length, video));
	}

	/** A get-settings answer carrying the records of the program's write lines, as the camera keeps them. */
	private static byte[] readBack(byte[] program, int records) {
		byte[] reply = new byte[96 + 16 * records];
		System.arraycopy(RemoteSpi.remote_spi_get_settings(), 0, reply, 0, 80);
		reply[28] = (byte) records;
		for (int i = 0; i < records; i++) {
			System.arraycopy(program, 32 * i + 4, reply, 80 + 16 * i + 12, 4);
		}
		return reply;
	}

	private static void setSettings(int[] v) {
		Setting.photo_resolution = v[0];
		Setting.photo_mode = v[1];
		Setting.video_fhd_resolution = v[2];
		Setting.video_hd_resolution = v[3];
		Setting.general_tv_type = v[4];
		Setting.auto_power_down = v[5];
		Setting.day = v[6];
		Setting.month = v[7];
		Setting.year = v[8];
		Setting.hour = v[9];
		Setting.min = v[10];
		Setting.sec = v[11];
		Setting.auto_rotate = v[12];
		Setting.video_length = v[13];
		Setting.gsensor_sensitivity = v[14];
	}

	private static int[] settings() {
		return new int[] { Setting.photo_resolution, Setting.photo_mode, Setting.video_fhd_resolution,
				Setting.video_hd_resolution, Setting.general_tv_type, Setting.auto_power_down, Setting.day,
				Setting.month, Setting.year, Setting.hour, Setting.min, Setting.sec, Setting.auto_rotate,
				Setting.video_length, Setting.gsensor_sensitivity };
	}

	/**
	 * The dynamic builders' rows for a support list: one button per option with the camera's value
	 * chosen ("0" shown as Off, "time" as Time Lapse), a lone option always chosen, no row without a
	 * current value; the car's fixed lengths (5min off at 1080P30); the ION3 rows follow the TV
	 * system, and switching it relabels the rows and moves the stored rate to the new family.
	 */
	@Test
	public void dynamicBuildersRowsForASupportList() {
		SupportSettingInfo lists = Dashboard.supportSettingInfo;
		lists.setAutoPowerDown("0 1min 3min");
		lists.setPhotoMode("single time");
		lists.setTvType("NTSC");
		lists.setAutoRotate("Off On");
		lists.setTvSystem("NTSC PAL");
		lists.setVideoFhdResolution("1080P60 1080P30");
		SettingInfo current = Dashboard.settingInfo;
		current.setAutoPowerDown("1min");
		current.setPhotoMode("single");
		current.setTvType("PAL");
		current.setAutoRotate("");
		current.setVideoHdResolution("1080P30");
		current.setTvSystem("PAL");
		current.setVideoFhdResolution("1080P25");
		DynamicCreateSettingActivity screen = Robolectric.buildActivity(DynamicCreateSettingActivity.class).setup().get();
		screen.context = screen;
		SupportSetting support = new SupportSetting();

		LinearLayout rows = new LinearLayout(screen);
		screen.addAutoPowerDownRelativeLayout(support, rows);
		assertEquals("Off 1min 3min", texts(rows.getChildAt(1)));
		assertTrue(selected(find(rows, "1min")));
		find(rows, "Off").performClick();
		assertEquals("0", current.getAutoPowerDown());
		screen.addPhotoModeRelativeLayout(support, rows);
		assertEquals("single Time Lapse", texts(rows.getChildAt(3)));
		screen.addTvTypeRelativeLayout(support, rows);
		assertTrue(selected(find(rows, "NTSC")));
		int before = rows.getChildCount();
		screen.addAutoRotateRelativeLayout(support, rows);
		assertEquals(before, rows.getChildCount());
		screen.addVideoLengthRelativeLayout(support, rows);
		View lengths = rows.getChildAt(rows.getChildCount() - 1);
		assertTrue(selected(find(lengths, "3min")));
		assertFalse(find(lengths, "5min").isEnabled());

		LinearLayout ion3 = new LinearLayout(screen);
		screen.addTvSystemRelativeLayoutION3(support, ion3);
		screen.addVideoFhdResolutionRelativeLayoutION3(support, ion3);
		assertEquals("1080P50 1080P25", texts(ion3.getChildAt(3)));
		assertTrue(selected(find(ion3, "1080P25")));
		find(ion3, "NTSC").performClick();
		assertEquals("NTSC", current.getTvSystem());
		assertEquals("1080P30", current.getVideoFhdResolution());
		assertEquals("1080P60 1080P30", texts(ion3.getChildAt(3)));
	}

	private static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}

package com.melneto.ion.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.melneto.ion.Phone;
import com.melneto.ion.Setting;
import com.melneto.ion.ion.ION;
import com.melneto.ion.standin.CameraStandIn;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WiFiOldOrNew;
import com.melneto.ion.utils.WifiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The rules J2/J3/J5/J7 rest on, fed by the camera stand-in's real replies. */
@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {

	@Test
	public void versionAndHostFlagPickWhatIsReadAndHowItIsParsed() throws Exception {
		IonUtil util = new IonUtil();
		Calendar now = Calendar.getInstance();

		// WiFiJNI: name, host version and battery from the camera's host info
		Phone.play(Phone.camera(10, 1).model("iON The Game").hostVersion("V1.0.2"));
		// `getVersion` sets both `ION.version` and `ION.hostFlag`; the kind built with `camera(10,
		// 1)` is expected to give version 10 and host flag 1.
		util.getVersion();
		assertEquals(10, ION.version);
		assertEquals(1, ION.hostFlag);
		WiFiOldOrNew.getInfoWithV10();
		assertEquals("iON The Game", Const.batteryName);
		assertEquals("V1.0.2", Const.hostVersion);
		assertEquals(100, Const.batteryValue);

		// SPI: the settings records (1-based values, day and month stored 0-based) name the model
		Phone.play(Phone.camera(10, 0).model("iON The Game").hostVersion("V1.3.0"));
		util.getVersion();
		assertEquals(0, ION.hostFlag);
		// Cleared so that the 100 asserted below comes from `getInfoWithV9` and not from the
		// WiFiJNI read above.
		Const.batteryValue = 0;
		WiFiOldOrNew.getInfoWithV9();
		assertEquals("iON The Game", Const.batteryName);
		assertEquals(0x103, Setting.version);
		assertEquals(2, Setting.general_tv_type);
		assertEquals(3, Setting.auto_power_down);
		// Day is stored one lower than the calendar day; on the 5th, for example, `Setting.day` is
		// 4. `Calendar.MONTH` is already 0-based, so the two are compared directly.
		assertEquals(now.get(Calendar.DAY_OF_MONTH) - 1, Setting.day);
		assertEquals(now.get(Calendar.MONTH), Setting.month);
		assertEquals(now.get(Calendar.YEAR) - 1970, Setting.year);
		assertEquals(100, Const.batteryValue);

		// old camera: ver.html names it and gives the Wi-Fi firmware; 0x51's year bit 7 marks the Pro2
		Phone.play(Phone.camera(8, 0).model("iON Air Pro2").wifiVersion("3.0.00.036"));
		util.getVersion();
		assertEquals(8, ION.version);
		// Emptied so that the name asserted below must come from `getInfoWithV8` itself.
		Const.batteryName = "";
		WiFiOldOrNew.getInfoWithV8();
		assertEquals("3.0.00.036", Const.wifiVesion);
		assertEquals("iON Air Pro2", Const.batteryName);
		assertEquals(now.get(Calendar.YEAR) - 1970, Setting.year);
		// The old camera gives TV type 1, while the SPI camera above gave 2.
		assertEquals(1, Setting.general_tv_type);
		assertEquals(100, Const.batteryValue);
	}

	@Test
	public void batteryRawValuesMapToPercentages() throws Exception {
		IonUtil util = new IonUtil();
		// 0x24: bands open below, closed above
		CameraStandIn old = Phone.play(Phone.camera(8, 0));
		// Reading the pairs together: 949 still gives 100 but 948 gives 66, 919 gives 66 and 918
		// gives 33, and 828 gives 0. The value 1025, just above the top entry, also gives 0.
		int[] raw = { 1024, 949, 948, 919, 918, 879, 878, 829, 828, 1025 };
		int[] percent = { 100, 100, 66, 66, 33, 33, 5, 5, 0, 0 };
		for (int i = 0; i < raw.length; i++) {
			old.setBatteryRaw(raw[i]);
			util.getBattery();
			assertEquals("raw " + raw[i], percent[i], Const.batteryValue);
		}
		// SPI: the car camera has its own table; out of it the value stays
		CameraStandIn spi = Phone.play(Phone.camera(10, 0));
		// The same raw value of 880 gives 33 with the `"iON Air Pro2"` name and 66 with the `"iON
		// Adventure"` name.
		spi.setBatteryRaw(880);
		Const.batteryName = "iON Air Pro2";
		util.getBatterySPI();
		assertEquals(33, Const.batteryValue);
		Const.batteryName = "iON Adventure";
		util.getBatterySPI();
		assertEquals(66, Const.batteryValue);
		// The value 783 is outside the car camera's table, so the 66 from the previous read is
		// expected to stay unchanged.
		spi.setBatteryRaw(783);
		util.getBatterySPI();
		assertEquals(66, Const.batteryValue);
	}

	@Test
	public void photoAndVideoResultCodesTellCardFullAndNoCard() throws Exception {
		IonUtil util = new IonUtil();
		CameraStandIn spi = Phone.play(Phone.camera(10, 0));
		int[] shot = util.cameraShotSPI();
		assertArrayEquals(new int[] { 1, spi.freeCount() }, shot);
		// Starting and stopping video return 0 when the card is ready. With a full card the start
		// returns 0x81, and with no card it returns 0x82.
		assertEquals(0, util.cameraStartVideoSPI());
		assertEquals(0, util.cameraStopVideoSPI());
		spi.setCard("full");
		assertArrayEquals(new int[] { 0, 0x81 }, util.cameraShotSPI());
		assertEquals(0x81, util.cameraStartVideoSPI());
		spi.setCard("none");
		assertArrayEquals(new int[] { 0, 0x82 }, util.cameraShotSPI());
		assertEquals(0x82, util.cameraStartVideoSPI());
	}

	@Test
	public void wifiUtilJoinsAndChecksSsids() {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiUtil wifi = new WifiUtil(app);
		// The first SSID is the network joined. The asserts below expect `"iON"` to count as
		// present and `"iON-old"` not.
		Phone.wifi("HomeWiFi", "iON");
		assertEquals("HomeWiFi", wifi.getSSID());
		assertTrue(wifi.checkWifiSSID("iON"));
		assertFalse(wifi.checkWifiSSID("iON-old"));
		assertTrue(WifiUtil.isWiFiActive(app));
		assertFalse(WifiUtil.isConnectMobile(app));

		// joining twice keeps one entry for the network, with the last password
		assertTrue(wifi.connectWifi(app, "iON", "first1234", null));
		assertTrue(wifi.connectWifi(app, "iON", "second1234", null));
		assertEquals("iON", wifi.getSSID());
		// an open network: no key
		assertTrue(wifi.connectWifi(app, "HomeWiFi", "", null));
		assertEquals("HomeWiFi", wifi.getSSID());
		int entries = 0;
		for (WifiConfiguration c : manager.getConfiguredNetworks()) {
			// Configured SSIDs, like pre-shared keys, are held in double quotes, so the match
			// includes the quote characters.
			if (c.SSID.equals("\"iON\"")) {
				entries++;
				assertEquals("\"second1234\"", c.preSharedKey);
			} else {
				// Every other entry here is the home network joined with an empty password, which
				// is expected to have no key management.
				assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
			}
		}
		assertEquals(1, entries);

		// Once adding a network fails, `connectWifi` must report false, even for a network that
		// was joined before.
		shadowOf(manager).setAddNetworkFailure();
		assertFalse(wifi.connectWifi(app, "iON", "second1234", null));
		wifi.closeWifi();
		// After Wi-Fi is turned off there is no current SSID, so `getSSID` is expected to give
		// null.
		assertNull(wifi.getSSID());
	}
}

/*
 * Checks CommonUtil's email and mobile-number tests against valid and malformed input, and checks
 * isDownloadImage against the net_work_tag setting and the active network.
 */
package com.aldazo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules RegisterActivity's checks and the image lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void emailMobileAndImageRules() {
		assertTrue(CommonUtil.isEmail("amy.li+news@mail.example.cn"));
		// Each bad input is passed as the assertion message, so a failure names the input that
		// caused it.
		for (String bad : new String[] { "", "amy", "amy@", "@example.com", "amy@example", "a b@example.com" }) {
			assertFalse(bad, CommonUtil.isEmail(bad));
		}
		assertTrue(CommonUtil.isMobileNO("13800138000"));
		assertTrue(CommonUtil.isMobileNO("19912345678"));
		// The rejected inputs are ten digits, twelve digits, a second digit of 2, a first digit of
		// 2, and a trailing letter.
		for (String bad : new String[] { "", "1380013800", "138001380001", "12800138000", "23800138000", "1380013800a" }) {
			assertFalse(bad, CommonUtil.isMobileNO(bad));
		}

		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With net_work_tag unset, images are allowed.
		assertTrue(CommonUtil.isDownloadImage(context));
		context.getSharedPreferences("setting_tag", Context.MODE_PRIVATE).edit().putBoolean("net_work_tag", true).commit();
		// With the flag set, this default network gives false, but Wi-Fi gives true, and so does
		// having no active network.
		assertFalse(CommonUtil.isDownloadImage(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(CommonUtil.isDownloadImage(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(CommonUtil.isDownloadImage(context));
	}
}

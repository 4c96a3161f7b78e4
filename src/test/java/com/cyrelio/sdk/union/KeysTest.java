package com.cyrelio.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeysTest {

	@Test
	public void onlyListedModelsWith3DesKeys() {
		Keys.KeyFactory keys = new Keys.KeyFactory();
		assertEquals(24, keys.getKey("KR300").getKey().length);
		assertEquals(24, keys.getKey("KR300").getKey()[23]);
		assertNull(keys.getKey("KR301"));
		assertNull(keys.getKey("KR999"));
	}
}

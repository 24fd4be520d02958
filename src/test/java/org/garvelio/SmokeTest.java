package org.garvelio;

import static org.junit.Assert.*;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launches() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("Log in", ((Button) a.findViewById(R.id.login_button)).getText().toString());
	}
}

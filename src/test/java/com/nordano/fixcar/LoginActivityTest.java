package com.nordano.fixcar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.nordano.common.UserData;

import org.junit.Test;

public class LoginActivityTest extends AppTest {
	@Test
	public void loginFillsUserDataAndOpensHome() {
		Intent next = login("13800000001", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, UserData.userId);
		assertEquals("张伟", UserData.userName);
	}
}

package com.galdeza.ichat.db;

import static org.junit.Assert.assertEquals;

import com.galdeza.ichat.bean.Advert;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The DAO's rules that the managers rest on: insert fails on a taken key, where-maps select rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBManagerTest {

	@Test
	public void savingATakenKeyUpdatesTheRow() {
		SysConfigDBManager configs = SysConfigDBManager.getManager();
		configs.saveConfig("lastUser", "alice");
		configs.saveConfig("lastUser", "bob");
		configs.saveConfig("lastUserId", "7");
		assertEquals("bob", configs.queryValue("lastUser"));
		assertEquals(2, configs.queryConfigs().size());
	}

	@Test
	public void whereMapSelectsMatchingRows() {
		AdvertDBManager adverts = AdvertDBManager.getManager();
		adverts.insert(advert("a.png", 1));
		adverts.insert(advert("b.png", 2));
		adverts.insert(advert("c.png", 1));
		List<Advert> conversation = adverts.queryConversationAd();
		assertEquals(2, conversation.size());
		assertEquals("c.png", conversation.get(1).getAdPic());
		assertEquals("b.png", adverts.queryGiftSendAd().get(0).getAdPic());
		assertEquals(0, adverts.queryWealthManagerAd().size());
	}

	private static Advert advert(String pic, int location) {
		Advert advert = new Advert();
		advert.setAdPic(pic);
		advert.setAdLocation(location);
		return advert;
	}
}

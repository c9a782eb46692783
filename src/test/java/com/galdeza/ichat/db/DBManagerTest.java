/*
 * Checks the database managers' rules through their singleton getManager() instances. Config saves
 * act as upserts, and advert queries select by location. Region lookups read a shipped database
 * that has to be copied in first. The current user decides which per-user database
 * UserConfigDBManager sees, and a partial user update keeps the fields it does not carry. The
 * exact counts depend on each test starting with empty tables.
 */
package com.galdeza.ichat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdeza.ichat.bean.Advert;
import com.galdeza.ichat.bean.RegionCity;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.util.FileUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The DAO's rules that the managers rest on: insert fails on a taken key, where-maps select rows; the
 * per-user database follows the user that logs in; partial profile updates keep the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBManagerTest {

	@Test
	public void savingATakenKeyUpdatesTheRow() {
		SysConfigDBManager configs = SysConfigDBManager.getManager();
		// The second save under "lastUser" replaces the first value instead of adding a row, so
		// the table ends with two rows: lastUser and lastUserId.
		configs.saveConfig("lastUser", "alice");
		configs.saveConfig("lastUser", "bob");
		configs.saveConfig("lastUserId", "7");
		assertEquals("bob", configs.queryValue("lastUser"));
		assertEquals(2, configs.queryConfigs().size());
	}

	@Test
	public void whereMapSelectsMatchingRows() {
		AdvertDBManager adverts = AdvertDBManager.getManager();
		// a.png and c.png share location 1, which the test expects queryConversationAd to return
		// in insertion order; b.png at location 2 is the gift-send advert. No advert matches
		// queryWealthManagerAd.
		adverts.insert(advert("a.png", 1));
		adverts.insert(advert("b.png", 2));
		adverts.insert(advert("c.png", 1));
		List<Advert> conversation = adverts.queryConversationAd();
		assertEquals(2, conversation.size());
		assertEquals("c.png", conversation.get(1).getAdPic());
		assertEquals("b.png", adverts.queryGiftSendAd().get(0).getAdPic());
		assertEquals(0, adverts.queryWealthManagerAd().size());
	}

	@Test
	public void regionsComeFromTheShippedAreaDb() {
		// The region managers read area.db, so it must be copied into place before any query; the
		// test expects four cities under province 440000.
		FileUtil.copyDB("area.db", "area.db");
		List<RegionCity> cities = RegionCityDBManager.getManager().queryListByProvinceId("440000");
		assertEquals(4, cities.size());
		RegionCity city = RegionCityDBManager.getManager().queryById("440300");
		assertEquals("深圳市", city.getCity());
		assertEquals("广东省", RegionProvinceDBManager.getManager().queryById(city.getProvinceId()).getProvince());
	}

	@Test
	public void loginSwitchesToThatUsersDatabase() {
		UserDBManager users = UserDBManager.getManager();
		// Inserting a user makes that user current, and the config saved next goes to that user's
		// database.
		users.insert(user("1001", "secret1"));
		UserConfigDBManager.getManager().saveConfig("ignore9", "1");
		// After clear() the flag is gone. User 1002 gets its own database without the flag, and
		// logging 1001 back in finds the "1" that was saved for it.
		users.clear();
		assertNull(UserConfigDBManager.getManager().queryValue("ignore9"));
		users.insert(user("1002", "secret2"));
		assertNull(UserConfigDBManager.getManager().queryValue("ignore9"));
		users.insert(user("1001", "secret1"));
		assertEquals("1", UserConfigDBManager.getManager().queryValue("ignore9"));
	}

	@Test
	public void accountUpdateKeepsTheStoredPassword() {
		UserDBManager users = UserDBManager.getManager();
		users.insert(user("1001", "secret1"));
		User account = new User();
		account.keyId = "1001";
		account.usableGold = 12.5;
		// The update carries only keyId and usableGold. The stored password must survive while the
		// gold changes to 12.5.
		users.modifyLocation(account);
		User self = users.getCurrentUser();
		assertEquals("secret1", self.getPassword());
		assertEquals(12.5, self.getUsableGold(), 0);
	}

	/**
	 * Builds a minimal user whose account is "user" plus the keyId, for example "user1001".
	 */
	private static User user(String keyId, String password) {
		User user = new User();
		user.keyId = keyId;
		user.account = "user" + keyId;
		user.setPassword(password);
		return user;
	}

	private static Advert advert(String pic, int location) {
		Advert advert = new Advert();
		advert.setAdPic(pic);
		advert.setAdLocation(location);
		return advert;
	}
}

/*
 * Tracks the gifts the user holds as rows addressed by giftId with a num count, and links each row
 * to the Gift catalogue in GiftDBManager. Reads attach the catalogue Gift to any row whose type is
 * null, and the filtered lists choose rows by type after that step. Writes either insert a row or
 * raise or lower num with a SQL update on t_galdeza_my_gift.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.Gift;
import com.galdeza.ichat.bean.MyGift;

import java.util.ArrayList;
import java.util.List;

public class MyGiftDBManager extends BaseDBManager<MyGift>
{

	private static MyGiftDBManager manager;

	public MyGiftDBManager()
	{
		super(MyGift.class);
	}

	public static MyGiftDBManager getManager()
	{
		if (manager == null)
		{
			manager = new MyGiftDBManager();
		}
		return manager;
	}

	public List<MyGift> queryList()
	{
		List<MyGift> gift = mBeanDao.queryList();
		for (MyGift myGift : gift)
		{
			if (myGift.getType() == null)
			{
				myGift.setGift(GiftDBManager.getManager().queryById(myGift.getGiftId()));
			}
		}
		return gift;
	}

	public List<Gift> queryGiftList()
	{
		List<Gift> list = new ArrayList<Gift>();
		List<MyGift> myGifts = queryList();
		for (MyGift myGift : myGifts)
		{
			if (myGift.getType() == null)
			{
				myGift.setGift(GiftDBManager.getManager().queryById(myGift.getGiftId()));
			}
			// Builds one Gift per held record through the Gift(MyGift) constructor, keeping query
			// order.
			list.add(new Gift(myGift));
		}
		myGifts.clear();
		return list;
	}

	public List<MyGift> queryGBGiftList()
	{
		List<MyGift> list = new ArrayList<MyGift>();
		List<MyGift> myGifts = queryList();
		for (MyGift myGift : myGifts)
		{
			if (myGift.getType() == null)
			{
				myGift.setGift(GiftDBManager.getManager().queryById(myGift.getGiftId()));
			}
			// Keeps type "1" rows here; querySilverGiftList keeps "2" and queryCharmGiftList keeps
			// "3". A row whose type is still null after the attach step appears in none of the
			// three lists.
			if (myGift != null && myGift.getType() != null && myGift.getType().equals("1"))
			{
				list.add(myGift);
			}
		}
		myGifts.clear();
		return list;
	}
	
	public List<MyGift> querySilverGiftList()
	{
		List<MyGift> list = new ArrayList<MyGift>();
		List<MyGift> myGifts = queryList();
		for (MyGift myGift : myGifts)
		{
			if (myGift.getType() == null)
			{
				myGift.setGift(GiftDBManager.getManager().queryById(myGift.getGiftId()));
			}
			if(myGift != null && myGift.getType() != null && myGift.getType().equals("2"))
			{
				list.add(myGift);
			}
		}
		myGifts.clear();
		return list;
	}
	
	public List<MyGift> queryCharmGiftList()
	{
		List<MyGift> list = new ArrayList<MyGift>();
		List<MyGift> myGifts = queryList();
		for (MyGift myGift : myGifts)
		{
			if (myGift.getType() == null)
			{
				myGift.setGift(GiftDBManager.getManager().queryById(myGift.getGiftId()));
			}
			if(myGift != null && myGift.getType() != null && myGift.getType().equals("3"))
			{
				list.add(myGift);
			}
		}
		myGifts.clear();
		return list;
	}
	
	public MyGift queryById(String keyId)
	{
		MyGift myGift = mBeanDao.get(keyId);
		if (myGift != null && myGift.getType() == null)
		{
			myGift.setGift(GiftDBManager.getManager().queryById(myGift.getGiftId()));
		}
		
		return myGift;
	}

	public void insert(List<MyGift> list)
	{
		for (MyGift u : list)
		{
			insert(u);
		}
	}

	/**
	 * When the DAO insert returns a negative value, the count is added to the existing row
	 * instead. For example, holding 3 and inserting num 2 leaves num 5.
	 */
	public void insert(MyGift myGift)
	{
		if (mBeanDao.insert(myGift) < 0)
		{
			mBeanDao.execute("UPDATE t_galdeza_my_gift SET num = num +  ? where giftId = ?", new String[] { String.valueOf(myGift.getNum()), myGift.getGiftId() });
		}
	}

	public void reduceGiftNum(String giftId, int number)
	{
		MyGift gift = mBeanDao.get(giftId);
		if (gift != null)
		{
			// Removing exactly the held count deletes the row; otherwise num is lowered in SQL, so
			// 5 held minus 2 leaves 3. An unknown giftId changes nothing.
			if (gift.getNum() == number)
			{
				mBeanDao.delete(giftId);
			}
			else
			{
				mBeanDao.execute("UPDATE t_galdeza_my_gift SET num = num -  ? where giftId = ?", new String[] { String.valueOf(number), giftId });
			}
		}
	}

	public void addGiftNum(String giftId, int num)
	{
		MyGift myGift = mBeanDao.get(giftId);
		// With no row yet, inserts a new record carrying the count and, when one is found, the
		// catalogue Gift; otherwise num is raised in place.
		if(myGift == null){
			MyGift tmpGift = new MyGift();
			tmpGift.setGiftId(giftId);
			tmpGift.setNum(num);
			Gift gift = GiftDBManager.getManager().queryById(giftId);
			if(gift != null)
			{
				tmpGift.setGift(gift);
			}
			getManager().insert(tmpGift);
		}else{
			mBeanDao.execute("UPDATE t_galdeza_my_gift SET num = num +  ? where giftId = ?", new String[] { String.valueOf(num), giftId });
		}
	}

	public void clear()
	{
		mBeanDao.truncate();
	}

	public static void destory()
	{
		if (manager != null)
		{
			manager.close();
			manager = null;
		}
	}

}

package com.galdeza.ichat.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Contact search matches the typed letters against the pinyin first letters of a name. */
public class CharacterParserTest {

	@Test
	public void firstLettersOfChineseLettersLoweredOthersKept() {
		CharacterParser p = CharacterParser.getInstance();
		assertEquals("zs", p.getSelling("张三"));
		assertEquals("lxm", p.getSelling("李小明"));
		assertEquals("awzy", p.getSelling("阿王赵杨"));
		assertEquals("tom_l1", p.getSelling("Tom_刘1"));
		assertEquals("", p.getSelling(null));
	}
}

/*
 * Turns a name into lower-case pinyin initials through one lazily created shared instance.
 */
package com.gartezo.easyweb.office.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字拼音工具
 */
public class WordUtil {
	private static WordUtil instance;

	public static WordUtil getInstance() {
		if (instance == null) {
			instance = new WordUtil();
		}
		return instance;
	}

	/**
	 * 取汉字拼音首字母（小写），非汉字原样保留
	 */
	public String getSimpleSpelling(String name) {
		StringBuilder b = new StringBuilder();
		for (char c : name.toCharArray()) {
			// pinyin4j returns null for characters that have no pinyin, and these are kept
			// lower-cased. For a character with several readings, only the first is used. For
			// example, "张三" gives "zs" and "A1" gives "a1".
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyins != null && pinyins.length > 0) {
				b.append(pinyins[0].charAt(0));
			} else {
				b.append(Character.toLowerCase(c));
			}
		}
		return b.toString();
	}
}

/*
 * Sorts family members by the pinyin of their names: first by index letter A–Z with # last, then
 * by the full uppercase pinyin string. The switch-person adapter picks its header rows with the
 * same getSortLetter, so headers agree with the order only while both use this rule.
 */
package cn.sellevel.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;
import java.util.Locale;

import cn.sellevel.model.FamilyPersonalInfo;

/**
 * 按姓名拼音排序：A-Z，非字母开头的排在最后（#）
 */
public class PinyinComparatorForSwicthPerson implements Comparator<FamilyPersonalInfo> {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	/** 姓名的拼音（大写），非汉字原样保留 */
	private static String getPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Characters without pinyin, such as Latin letters or digits, are kept as they are. A
			// character with several readings takes the first one the library returns.
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString().toUpperCase(Locale.ROOT);
	}

	/** 索引字母 A-Z，否则 # */
	public static char getSortLetter(String name) {
		String pinyin = getPinyin(name);
		char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
		// Only A–Z count after uppercasing, so a name that starts with a digit, or an empty name,
		// gives #.
		return first >= 'A' && first <= 'Z' ? first : '#';
	}

	@Override
	public int compare(FamilyPersonalInfo o1, FamilyPersonalInfo o2) {
		char l1 = getSortLetter(o1.getName());
		char l2 = getSortLetter(o2.getName());
		if (l1 != l2) {
			// # goes after every letter whichever side it is on, so # names always sort last.
			if (l1 == '#') {
				return 1;
			}
			if (l2 == '#') {
				return -1;
			}
			// The letter difference orders the groups. For example, 'B' minus 'A' is 1, so B sorts
			// after A.
			return l1 - l2;
		}
		// Within one letter, full pinyin strings decide the order, compared character by
		// character.
		return getPinyin(o1.getName()).compareTo(getPinyin(o2.getName()));
	}
}

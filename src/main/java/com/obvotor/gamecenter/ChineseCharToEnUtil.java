/*
 * Builds an initials string from text by replacing each character that pinyin4j can read with the
 * first letter of its first reading.
 */
package com.obvotor.gamecenter;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音首字母
 */
public class ChineseCharToEnUtil {

    /**
     * 每个汉字取拼音首字母，其他字符原样保留，如"测试游戏"得到"csyx"
     */
    public static String getAllFirstLetter(String str) {
        // Null gives an empty string instead of an exception.
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            // Characters with no reading get null and are kept as they are; a character with
            // several readings uses only the first.
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

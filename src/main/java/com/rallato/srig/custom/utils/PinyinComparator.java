package com.rallato.srig.custom.utils;

import com.zaldara.epic.yixin.data.dto.model.Member;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * Orders members by their full pinyin (PYQuanPin): names starting with a letter come first in
 * alphabetical order, the rest (filed under "#") after them, members without pinyin last. Also
 * converts Chinese names to full pinyin and to initials; other characters are kept as they are.
 */
public class PinyinComparator implements Comparator<Member> {

    @Override
    public int compare(Member m1, Member m2) {
        String p1 = m1.PYQuanPin;
        String p2 = m2.PYQuanPin;
        if (p1 == null || p1.length() == 0) {
            return (p2 == null || p2.length() == 0) ? 0 : 1;
        }
        if (p2 == null || p2.length() == 0) {
            return -1;
        }
        boolean l1 = isAsciiLetter(p1.charAt(0));
        boolean l2 = isAsciiLetter(p2.charAt(0));
        if (l1 != l2) {
            return l1 ? -1 : 1;
        }
        return p1.compareToIgnoreCase(p2);
    }

    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /** Full pinyin of every Chinese character, e.g. "张三" gives "zhangsan". */
    public static String getPingYin(String src) {
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String[] py = toPinyin(c, format);
            sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
        }
        return sb.toString();
    }

    /** First letter of the pinyin of every Chinese character, e.g. "张三" gives "zs". */
    public static String converterToFirstSpell(String chines) {
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] py = toPinyin(c, format);
            sb.append(py != null && py.length > 0 ? py[0].charAt(0) : c);
        }
        return sb.toString();
    }

    private static String[] toPinyin(char c, HanyuPinyinOutputFormat format) {
        if (c < 0x80) {
            return null;
        }
        try {
            return PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}

/*
 * Orders people and index headers into one list. Entries with a non-empty pinyin come first,
 * sorted by the first character of that pinyin: letters, then "#", then any other character. Two
 * entries starting with letters, or two starting with "#", compare by their uppercased pinyin. An
 * empty pinyin is first filled from py, and this changes the entity itself.
 */
package com.prirator.android.mt.teacher.chooseRec.biz;

import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;

import java.util.Comparator;

public class LetterComparator implements Comparator<RecPersonEntity> {
    @Override
    public int compare(RecPersonEntity lhs, RecPersonEntity rhs) {
        // This value stays 1 only when lhs still has an empty pinyin and rhs does not, which sends
        // empty entries to the end.
        int result = 1;
        if (lhs.getPinyin().length() == 0) {
            lhs.setPinyin(lhs.getPy());
        }
        if (rhs.getPinyin().length() == 0) {
            rhs.setPinyin(rhs.getPy());
        }
        // If both pinyins are still empty after the fill, the two compare as equal.
        if (lhs.getPinyin().length() == 0 && rhs.getPinyin().length() == 0) {
            return 0;
        }
        if (lhs.getPinyin().length() != 0) {
            if (rhs.getPinyin().length() == 0) {
                result = -1;
            } else {
                String lFirstS = lhs.getPinyin().substring(0, 1);
                String rFirstS = rhs.getPinyin().substring(0, 1);
                if (lFirstS.equals("#")) {
                    if ((rFirstS.compareTo("A") >= 0 && rFirstS.compareTo("Z") <= 0)
                        || (rFirstS.compareTo("a") >= 0 && rFirstS.compareTo("z") <= 0)) {
                        result = 1;
                    } else if (rFirstS.equals("#")) {
                        // Two "#" entries compare by text, so the "#" header sorts before any
                        // longer "#…" pinyin.
                        result = lhs.getPinyin().toUpperCase().compareTo(rhs.getPinyin().toUpperCase());
                    } else {
                        // A "#" entry sorts before an entry whose first character is neither a
                        // letter nor "#".
                        result = -1;
                    }
                } else if (rFirstS.equals("#")) {
                    if ((lFirstS.compareTo("A") >= 0 && lFirstS.compareTo("Z") <= 0)
                        || (lFirstS.compareTo("a") >= 0 && lFirstS.compareTo("z") <= 0)) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                } else if ((lFirstS.compareTo("A") >= 0 && lFirstS.compareTo("Z") <= 0) || (lFirstS.compareTo("a") >= 0 && lFirstS.compareTo("z") <= 0)) {
                    if ((rFirstS.compareTo("A") >= 0 && rFirstS.compareTo("Z") <= 0)
                        || (rFirstS.compareTo("a") >= 0 && rFirstS.compareTo("z") <= 0)) {
                        // Uppercasing lets header "L" sort before a person with pinyin "li", since
                        // "L" is a prefix of "LI".
                        result = lhs.getPinyin().toUpperCase().compareTo(rhs.getPinyin().toUpperCase());
                        if (result == 0) {
                            // On a tie, any side whose py is longer than its pinyin is compared by
                            // py instead. For example, pinyins "LI" and "LI" with py "liming" and
                            // "lixiao" order by those py strings. If neither py is longer, the tie
                            // stays 0.
                            if (lhs.getPy().length() > lhs.getPinyin().length() && rhs.getPy().length() > rhs.getPinyin().length()) {
                                result = lhs.getPy().toUpperCase().compareTo(rhs.getPy().toUpperCase());
                            } else if (lhs.getPy().length() > lhs.getPinyin().length() && rhs.getPy().length() <= rhs.getPinyin().length()) {
                                result = lhs.getPy().toUpperCase().compareTo(rhs.getPinyin().toUpperCase());
                            } else if (lhs.getPy().length() <= lhs.getPinyin().length() && rhs.getPy().length() > rhs.getPinyin().length()) {
                                result = lhs.getPinyin().toUpperCase().compareTo(rhs.getPy().toUpperCase());
                            }
                        }
                    } else if (lFirstS.compareTo("A") >= 0 && lFirstS.compareTo("Z") <= 0 || lFirstS.compareTo("a") >= 0 && lFirstS.compareTo("z") <= 0) {
                        // A letter entry sorts before an entry starting with any other non-"#"
                        // character.
                        result = -1;
                    } else {
                        result = lhs.getPinyin().toUpperCase().compareTo(rhs.getPinyin().toUpperCase());
                    }
                } else if ((rFirstS.compareTo("A") >= 0 && rFirstS.compareTo("Z") <= 0) ||
                    (rFirstS.compareTo("a") >= 0 && rFirstS.compareTo("z") <= 0)) {
                    result = 1;
                } else {
                    result = lhs.getPinyin().toUpperCase().compareTo(rhs.getPinyin().toUpperCase());
                }
            }
        }
        return result;
    }
}

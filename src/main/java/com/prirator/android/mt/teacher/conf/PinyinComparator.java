/*
 * Sorts friends A to Z by the pinyin of their user's display name, looking each user up in the
 * application's IM model. Friends are treated as equal when no model is loaded.
 */
package com.prirator.android.mt.teacher.conf;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.model.IMModel;

import java.util.Comparator;

/**
 * 好友根据A-Z排序
 */
public class PinyinComparator implements Comparator<FriendBase> {
    private CharacterParser characterParser = CharacterParser.getInstance();

    /**
     * Friends whose user is unknown sort before those whose user is known.
     */
    @Override
    public int compare(FriendBase o1, FriendBase o2) {
        // With no model loaded every pair compares equal, so a stable sort keeps the input order.
        if (MTApplication.getModel() != null) {
            IMModel model = MTApplication.getModel();
            UserBase c1 = model.getUser(o1.getFriendUserId());
            UserBase c2 = model.getUser(o2.getFriendUserId());

            if (c1 == null || c2 == null) return c1 == c2 ? 0 : (c1 == null ? -1 : 1);

            String str1 = "";
            String str2 = "";

            // A null display name is converted as an empty string instead.
            if (c1.getDisplayName() != null) {
                str1 = c1.getDisplayName();
            }
            if (c2.getDisplayName() != null) {
                str2 = c2.getDisplayName();
            }
            String pinyin1 = characterParser.getSelling(str1);
            String pinyin2 = characterParser.getSelling(str2);
            // compareTo is case-sensitive, so uppercase pinyin letters sort before lowercase ones.
            return pinyin1.compareTo(pinyin2);
        }
        return 0;
    }

}

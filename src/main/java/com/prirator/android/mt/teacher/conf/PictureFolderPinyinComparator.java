/*
 * Orders photo folders: the folder whose name matches the localized recent-pictures string comes
 * first, then names starting with a multi-byte character come before the rest. Folders in the same
 * group are ordered by case-insensitive pinyin from CharacterParser.
 */
package com.prirator.android.mt.teacher.conf;

import android.content.Context;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.PhotoFolder;

import java.util.Comparator;

public class PictureFolderPinyinComparator implements Comparator<PhotoFolder>{

    private CharacterParser characterParser = CharacterParser.getInstance();
    
    private Context context;
    
    public PictureFolderPinyinComparator(Context context) {
        this.context = context;
    }
    @Override
    public int compare(PhotoFolder lhs, PhotoFolder rhs) {
            // The recent-pictures label is looked up through the context on each comparison, so it
            // follows the current locale.
            int temp = 0;
            // 标题第一位是“最近照片”，排在前面
            if (lhs.getBucketName().equals(getString(R.string.recent_pictures))) {
                temp = -1;
            } else if (rhs.getBucketName().equals(getString(R.string.recent_pictures))) {
                temp = 1;
            } else {
                // 判断是否是中文
                temp = compareChineseWithEnglish(lhs, rhs);
                if (temp == 0) { // 同类标题按拼音排序
                    temp = characterParser.getSelling(lhs.getBucketName()).compareToIgnoreCase(
                            characterParser.getSelling(rhs.getBucketName()));
                } 
            }
            return temp;
    }
    
    private String getString(int Rid) {
        return context.getResources().getString(Rid);
    }
    
    private int compareChineseWithEnglish(PhotoFolder lhs, PhotoFolder rhs) {
        int temp = 0;
        // substring(0, 1) throws for an empty bucket name.
        String firstLhs = lhs.getBucketName().substring(0, 1);
        String fisrtRhs = rhs.getBucketName().substring(0, 1);
        if (isCharacter(firstLhs) && !isCharacter(fisrtRhs)) {
            temp = -1;
        } else if (!isCharacter(firstLhs) && isCharacter(fisrtRhs)) {
            temp = 1;
        }
        
        return temp;
    }
    
    private boolean isCharacter(String chr) {
        // A first character counts when it encodes to two or more bytes in the default charset;
        // under UTF-8 that is any non-ASCII character, Chinese included.
        return chr.getBytes().length >= 2;
    }
}

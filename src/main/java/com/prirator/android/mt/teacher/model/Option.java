/*
 * Describes one answer option of a question: id, text, an optional image id with its pixel width
 * and height, position and type. equals and hashCode cover all seven fields together, so two
 * options match only when every field matches, and instances can serve as keys in hash-based
 * collections. optionId, optionContent and optionFileId start as empty strings, while optionIndex
 * and optionType start null.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

public class Option implements Serializable {

    /**
     * These hold the same strings as OptionType.NORMAL and OptionType.CUSTOM, so either can be
     * compared against optionType.
     */
    public static String NORMAL_OPTION = "1";//普通选项
    public static String OTHER_INPUT_OPTION = "2";//自定义选项

    /**
     * 选项ID
     */
    private String optionId = "";
    /**
     * 选项内容
     */
    private String optionContent = "";
    /**
     * 选项图片ID
     */
    private String optionFileId = "";
    /**
     * 选项顺序位置
     */
    private String optionIndex;
    /**
     * 选项类型
     */
    private String optionType;
    /**
     * 图片宽高
     */
    private int width;
    /**
     * width and height stay 0 when no image size is set.
     */
    private int height;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionContent() {
        return optionContent;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    public String getOptionFileId() {
        return optionFileId;
    }

    public void setOptionFileId(String optionFileId) {
        this.optionFileId = optionFileId;
    }

    public String getOptionIndex() {
        return optionIndex;
    }

    public void setOptionIndex(String optionIndex) {
        this.optionIndex = optionIndex;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Option option = (Option) o;

        if (width != option.width) return false;
        if (height != option.height) return false;
        // Each string field is compared null-safely: two nulls match, but a null and a non-null do
        // not.
        if (optionId != null ? !optionId.equals(option.optionId) : option.optionId != null)
            return false;
        if (optionContent != null ? !optionContent.equals(option.optionContent) : option.optionContent != null)
            return false;
        if (optionFileId != null ? !optionFileId.equals(option.optionFileId) : option.optionFileId != null)
            return false;
        if (optionIndex != null ? !optionIndex.equals(option.optionIndex) : option.optionIndex != null)
            return false;
        return optionType != null ? optionType.equals(option.optionType) : option.optionType == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the multiply-by-31 scheme, using 0 for a null
        // string, so equal options always produce the same hash.
        int result = optionId != null ? optionId.hashCode() : 0;
        result = 31 * result + (optionContent != null ? optionContent.hashCode() : 0);
        result = 31 * result + (optionFileId != null ? optionFileId.hashCode() : 0);
        result = 31 * result + (optionIndex != null ? optionIndex.hashCode() : 0);
        result = 31 * result + (optionType != null ? optionType.hashCode() : 0);
        // width and height are added as raw ints; any overflow in these steps wraps silently under
        // Java int arithmetic.
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "NoticeAnswer{" +
                "optionId='" + optionId + '\'' +
                ", optionContent='" + optionContent + '\'' +
                ", optionFileId='" + optionFileId + '\'' +
                ", optionIndex='" + optionIndex + '\'' +
                ", optionType='" + optionType + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}

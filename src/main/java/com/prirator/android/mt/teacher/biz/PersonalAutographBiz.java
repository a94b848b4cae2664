/*
 * Keeps a signature text field within a weighted length of 120, shows the running count, strips
 * emoji, and sends the text to the SDK service. The watcher from getTextWatcher trims over-long
 * edits and restores the cursor through the mouse field. It relies on its own setText calls
 * re-entering the watcher to finish each correction. updateAutograph submits the current text.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.EmojiFilter;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;

import java.util.regex.Pattern;

public class PersonalAutographBiz {
    private Activity activity;
    private EditText etInput;
    private TextView tvInputLength;
    /**
     * Cursor position to restore after the watcher rewrites the text; it is non-zero only between
     * a trimming setText and the re-entered onTextChanged that applies and resets it.
     */
    private int mouse = 0;

    public PersonalAutographBiz(Activity activity, EditText etInput, TextView tvInputLength) {
        super();
        this.activity = activity;
        this.etInput = etInput;
        this.tvInputLength = tvInputLength;
    }

    /**
     * Weighted length: each character in U+4E00 to U+9FA5 counts 3 and any other counts 1; e.g.
     * "ab中" gives 1 + 1 + 3 = 5.
     */
    public int getStrLength(String temp) {
        int length = 0;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        String[] strs = temp.split("");
        for (int i = 0; i < strs.length; i++) {
            // Skips the empty leading string that some String.split("") implementations return
            // (current ones do not, so element 0 is a character).
            if (!strs[i].isEmpty()) {
                if (p.matcher(strs[i]).matches()) {
                    length = length + 3;
                } else {
                    ++length;
                }
            }
        }

        return length;
    }

    public TextWatcher getTextWatcher() {
        TextWatcher tw = new TextWatcher() {
            private int start = 0;
            private boolean isEmoji = false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                System.out.println();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String temp = s.toString();
                int length = getStrLength(temp);

                // Over 120, the text is rebuilt from the unchanged prefix and tail plus as many
                // newly inserted characters, left to right, as still fit. A character that does
                // not fit is skipped, but later lighter ones may still go in; e.g. at 118, pasting
                // "中a" drops 中 (it would make 121) and keeps a, showing 119.
                if (length > 120) {
                    mouse = start;
                    // start and count give the inserted span within the new text, so these
                    // substring bounds lie inside it.
                    String bHead = temp.substring(start, start + count);
                    String sHead = temp.substring(0, start);
                    String sTail = temp.substring(start + count, temp.length());
                    //向后遍历字符串
                    int slength = getStrLength(sHead + sTail);
                    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                    String[] bHeadStrs = bHead.split("");
                    for (int i = 0; i < bHeadStrs.length; i++) {
                        if (!bHeadStrs[i].isEmpty()) {
                            if (p.matcher(bHeadStrs[i]).matches()) {
                                slength = slength + 3;
                                if (slength <= 120) {
                                    sHead = sHead + bHeadStrs[i];
                                    // mouse ends at start plus the number of accepted characters,
                                    // just after the last kept one.
                                    ++mouse;
                                } else {
                                    slength = slength - 3;
                                }
                            } else {
                                if (++slength <= 120) {
                                    sHead = sHead + bHeadStrs[i];
                                    ++mouse;
                                } else {
                                    --slength;
                                }
                            }
                        }
                    }


                    tvInputLength.setText(slength + "");
                    etInput.setSelection(mouse);
                    // setText re-enters onTextChanged with the trimmed text. That call takes the
                    // else branch and moves the cursor to mouse, which is why the position is kept
                    // in a field.
                    etInput.setText(sHead + sTail);
                } else {
                    if (mouse > 0) {
                        etInput.setSelection(mouse);
                        mouse = 0;
                    }
                    tvInputLength.setText(length + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char codePoint = s.charAt(i);
                        // 判断是否为表情
                        if (EmojiFilter.isEmojiCharacter(codePoint)) {
                            // start records the first emoji's index. The setText below re-enters
                            // this method with the filtered text, which contains no emoji, so the
                            // isEmoji branch then runs.
                            start = i;
                            isEmoji = true;
                            etInput.setText(EmojiFilter.filterEmoji(s.toString()));
                            return;
                        }
                    }
                    // 将光标放回表情被过滤的位置
                    if (isEmoji) {
                        Selection.setSelection(s, start);
                        isEmoji = false;
                    }
                }
            }
        };

        return tw;
    }

    /**
     * Without a network it shows the connection-failure toast and hides the progress indicator.
     * Otherwise it sends the field's full text asynchronously, and a RemoteException is only
     * printed.
     */
    public void updateAutograph() {
        if (!NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            DialogMessage.showToast(activity,
                    activity.getString(R.string.connect_service_fail));
            TurnMessageUtil.hideTurnMessage();
        } else {
            try {
                MTApplication.getSdkService()
                        .asyncUpdateMySignature(
                                etInput.getText().toString());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}

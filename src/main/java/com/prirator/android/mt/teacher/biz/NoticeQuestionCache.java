/*
 * Process-wide static store for a list of notice questions and their reply-file attachments, keyed
 * first by question number and then by option number. Question-list methods lock the class, while
 * attachment methods lock attachmentLock. init and clear take the class lock and then
 * attachmentLock, so any new path that holds both locks must keep that order. init replaces all
 * contents, and the remove methods renumber the entries after a removed question or option so the
 * numbers stay contiguous. get and attachments return the stored containers themselves rather than
 * copies.
 */
package com.prirator.android.mt.teacher.biz;

import android.util.Log;
import android.util.SparseArray;

import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.model.Option;
import com.prirator.android.mt.teacher.model.ReplyFile;

import java.util.ArrayList;
import java.util.List;

public class NoticeQuestionCache {
    private static final String TAG = NoticeQuestionCache.class.getSimpleName();

    /**
     * Questions in display order; list position n is the question number removeQuestion takes, and
     * each question's index text is kept as n+1.
     */
    private static List<NoticeQuestion> mQuestions = new ArrayList<NoticeQuestion>();
    /**
     * Outer key is the question number and inner key the option number; SparseArray keeps keys
     * sorted ascending, which sets the order getAttachments returns.
     */
    private static SparseArray<SparseArray<ReplyFile>> questionAttachments = new SparseArray<SparseArray<ReplyFile>>();
    private static final Object attachmentLock = new Object();

    public static synchronized void init(List<NoticeQuestion> list, SparseArray<SparseArray<ReplyFile>> array) {
        // Clearing first keeps entries from an earlier init from mixing with the new ones.
        clear();
        if ((list != null) && (list.size() > 0)) {
            mQuestions.addAll(list);
        }

        // The caller's array becomes the store itself, not a copy, so later changes on either side
        // are shared; a null or empty array leaves the empty store that clear() just produced.
        if ((array != null) && (array.size() > 0)) {
            synchronized (attachmentLock) {
                questionAttachments = array;
            }
        }
    }

    public static synchronized void clear() {
        mQuestions.clear();
        synchronized (attachmentLock) {
            // Empties the current array in place, so if init adopted a caller's array, that
            // caller's array is emptied too.
            questionAttachments.clear();
        }
    }

    public static synchronized List<NoticeQuestion> get() {
        // The lock covers only reading the reference; the returned list is the stored one.
        return mQuestions;
    }

    public static SparseArray<SparseArray<ReplyFile>> attachments() {
        synchronized (attachmentLock) {
            return questionAttachments;
        }
    }

    public static synchronized int count() {
        return mQuestions.size();
    }

    public static synchronized void clearAllOptionFileId() {
        for (int i = 0; i < mQuestions.size(); i++) {
            NoticeQuestion question = mQuestions.get(i);
            // Null questions, null option lists and null options are skipped rather than failing.
            if ((question != null) && (question.getOptions() != null)) {
                for (int j = 0; j < question.getOptions().size(); j++) {
                    // The cast implies getOptions returns an untyped list.
                    Option option = (Option) question.getOptions().get(j);
                    if (option != null) {
                        option.setOptionFileId("");
                    }
                }
            }
        }
    }

    public static void addAttachment(int questionNo, int optionNo, ReplyFile replyFile) {
        synchronized (attachmentLock) {
            SparseArray<ReplyFile> array = questionAttachments.get(questionNo);
            // The inner array is created on the first attachment for a question.
            if (array == null) {
                array = new SparseArray<ReplyFile>();
                questionAttachments.append(questionNo, array);
            }

            // Together these act as a put: a new option number is added and an existing one has
            // its file replaced. append stays correct for out-of-order keys because SparseArray
            // falls back to a sorted insert.
            if (array.get(optionNo) == null) {
                array.append(optionNo, replyFile);
            } else {
                array.setValueAt(array.indexOfKey(optionNo), replyFile);
            }
        }
    }

    public static void removeAttachment(int questionNo, int optionNo, boolean resort) {
        synchronized (attachmentLock) {
            SparseArray<ReplyFile> array = questionAttachments.get(questionNo);
            // With no attachments for the question, nothing is removed or logged.
            if (array != null) {
                array.remove(optionNo);
                Log.i(TAG, "remove Attachment optionNo=" + optionNo);

                // With resort set, each option number above the removed one is re-keyed one lower;
                // e.g. options 0,1,2 with 1 removed end as 0,1, with the old 2 now under key 1.
                if (resort) {
                    Log.i(TAG, "before size=" + array.size());

                    for (int i = 0; i < array.size(); i++) {
                        int ono = array.keyAt(i);
                        if (ono > optionNo) {
                            ReplyFile file = array.get(ono);
                            if (file != null) {
                                array.remove(ono);
                                array.append(ono - 1, file);
                            }
                        }
                    }

                    Log.i(TAG, "after size=" + array.size());
                }
            }
        }
    }

    public static ReplyFile getAttachment(int questionNo, int optionNo) {
        synchronized (attachmentLock) {
            SparseArray<ReplyFile> array = questionAttachments.get(questionNo);
            // Returns null when either the question or the option has no entry.
            return array != null ? array.get(optionNo) : null;
        }
    }

    public static List<ReplyFile> getAttachments(int questionNo) {
        synchronized (attachmentLock) {
            SparseArray<ReplyFile> array = questionAttachments.get(questionNo);
            // A fresh list on each call, empty when the question has nothing, with entries in
            // ascending option number.
            List<ReplyFile> files = new ArrayList<ReplyFile>();
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    int optionNo = array.keyAt(i);
                    files.add(array.get(optionNo));
                }
            }
            return files;
        }
    }

    public static void removeAttachments(int questionNo) {
        synchronized (attachmentLock) {
            questionAttachments.remove(questionNo);

            // Every later question's attachments move down one key, mirroring how removeQuestion
            // shifts list positions; e.g. questions 0,1,2 with 0 removed leave the old 1 and 2
            // under keys 0 and 1.
            for (int i = 0; i < questionAttachments.size(); i++) {
                int qno = questionAttachments.keyAt(i);
                if (qno > questionNo) {
                    SparseArray<ReplyFile> array = questionAttachments.get(qno);
                    if (array != null) {
                        questionAttachments.remove(qno);
                        questionAttachments.append(qno - 1, array);
                    }
                }
            }
        }
    }

    public static synchronized void removeQuestion(int questionNo) {
        // Only indices below the list size are handled; a larger one is logged as an error and
        // ignored.
        if (questionNo < mQuestions.size()) {
            NoticeQuestion question = mQuestions.get(questionNo);
            if (question != null) {
                mQuestions.remove(question);
                Log.i(TAG, "remove Question questionNo=" + questionNo);

                // Renumbers the 1-based index text of each question that moved up; e.g. removing
                // position 1 from four questions sets the last two to "2" and "3".
                for (int i = questionNo; i < mQuestions.size(); i++) {
                    question = mQuestions.get(i);
                    question.setQuestionIndex(String.valueOf(i + 1));
                }
            }
        } else {
            Log.e(TAG, "remove Question failed questionNo=" + questionNo + ", size=" + mQuestions.size());
        }
    }
}

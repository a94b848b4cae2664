/*
 * Builds a voice-type ReplyFile for a path, using the current time in milliseconds as its task id.
 */
package com.prirator.android.mt.teacher.util;

import com.prirator.android.mt.teacher.model.ReplyFile;

import java.util.Date;

public class ReplyFileCreator {
	
	public static ReplyFile createReplyVoice(String filePath) {
		ReplyFile replyFile = new ReplyFile();
		replyFile.setTaskId(new Date().getTime());
		replyFile.setFileType(ReplyFile.TYPE_VOICE);
		replyFile.setFilePath(filePath);
		return replyFile;
	}

}

/*
 * Carries a list of question answers and an int response type to an event handler; both are fixed
 * at construction and read back through getters.
 */
package com.prirator.android.mt.teacher.event;

import com.prirator.android.mt.teacher.model.QuestionAnswer;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 提问回复中分别获取直系亲属、非直系亲属的回执情况
 * 
 */
@SuppressWarnings("serial")
public class QuesAnswerRateEvent implements Serializable {

	private List<QuestionAnswer> questionAnswers;

	/**
	 * 提问题回复中，回复的共分为几个身份的用户
	 */
	private int respType;

	public QuesAnswerRateEvent(List<QuestionAnswer> questionAnswers, int respType) {
		this.questionAnswers = questionAnswers;
		this.respType = respType;
	}

	public List<QuestionAnswer> getQuestionAnswer() {
		// Returns the stored list itself, not a copy.
		return questionAnswers;
	}

	public int getRespType() {
		return this.respType;
	}
}

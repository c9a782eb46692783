/*
 * Carries one answer option as public fields, its value, option id, subject id and icon address,
 * and is Serializable for Java serialization.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

public class TaskAnswerInfo implements Serializable {

	private static final long serialVersionUID = 7568684807829051772L;
	
	public String optionValue;
	public String subjectId;
	public String optionId;
	public String icon;//图标地址
	
	@Override
	public String toString() {
		return "TaskAnswerInfo [optionValue=" + optionValue + ", subjectId="
				+ subjectId + ", optionId=" + optionId + ", icon=" + icon + "]";
	}

}

package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 新手任务的一道题（GetStartTaskList.subjectList 的一项）。
 */
public class GetStartTaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/* 题目 */
	public String content;
	/* 选项列表 JSON（TaskAnswerInfo） */
	public String subjectOptionList;
	/* 题目图片 */
	public String icon;
	/* 正确选项的 optionId */
	public String optionId;
}

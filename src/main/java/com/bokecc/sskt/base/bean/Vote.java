/*
 * Mutable bean holding one vote's id, publisher id, type and count, filled through setters and
 * read through getters with no checks; voteType is meant to carry SINGLE or Multiple.
 */
package com.bokecc.sskt.base.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 
 * 签到数据模型
 *
 */
public class Vote {
	/**
	 * SOURCE retention drops this marker from class files, so it constrains nothing at run time
	 * and setVoteType stores any int.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface VoteType{};
	public static final int SINGLE = 0; // 单选
	public static final int Multiple = 1; // 多选
	
	private String voteId;
	private String publisherId;
	@VoteType
	private int voteType;
	private int voteCount;
	public String getPublisherId() {
		return publisherId;
	}
	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}
	public int getVoteCount() {
		return voteCount;
	}
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
	public String getVoteId() {
		return voteId;
	}
	public void setVoteId(String voteId) {
		this.voteId = voteId;
	}
	
	public int getVoteType() {
		return voteType;
	}
	public void setVoteType(int voteType) {
		this.voteType = voteType;
	}
}

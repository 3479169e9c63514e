/*
 * Mutable result bean for one vote: totals, per-option tallies as a list of Statisic entries, and
 * the correct answer kept either as one int or as an int array. Every accessor stores or returns
 * its field as-is, with no checks or copying.
 */
package com.bokecc.sskt.base.bean;

import java.util.List;

/**
 * 
 * 投票结果model
 *
 */
public class VoteResult {
	private String voteId;
	
	private int voteCount;
	
	/**
	 * Null until setStatisics runs; the list passed in is kept by reference, so later changes to
	 * it show through getStatisics.
	 */
	private List<Statisic> statisics;
	
	private int answerCount;

	private int correctOptionSingle;	//单选正确答案
	
	private int[] correctOptionMul;	//多选正确答案

	private int voteType;
	
	/**
	 * Starts true and stays so until setSet(false) is called.
	 */
	private boolean set = true;
	
	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}
	
	public int getCorrectOptionSingle() {
		return correctOptionSingle;
	}

	public void setCorrectOptionSingle(int correctOptionSingle) {
		this.correctOptionSingle = correctOptionSingle;
	}

	public int[] getCorrectOptionMul() {
		return correctOptionMul;
	}

	public void setCorrectOptionMul(int[] correctOptionMul) {
		this.correctOptionMul = correctOptionMul;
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

	public List<Statisic> getStatisics() {
		return statisics;
	}

	public void setStatisics(List<Statisic> statisics) {
		this.statisics = statisics;
	}

	public boolean isSet() {
		return set;
	}

	public void setSet(boolean set) {
		this.set = set;
	}

	/**
	 * One option's tally: the option number, its count and a ready-made percentage string, all set
	 * by the caller.
	 */
	public static class Statisic{
		private int option;
		private int count;
		private String percent;
		public int getOption() {
			return option;
		}
		public void setOption(int option) {
			this.option = option;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public String getPercent() {
			return percent;
		}
		public void setPercent(String percent) {
			this.percent = percent;
		}
	}
}

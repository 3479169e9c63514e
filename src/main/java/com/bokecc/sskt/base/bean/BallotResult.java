/*
 * Carries a ballot result: an id string, an int count, and a list of choices entries that each
 * wrap one string, all exposed through plain getters and setters with no validation.
 */
package com.bokecc.sskt.base.bean;

import java.util.List;

public class BallotResult {
    private String ballotResultId;
    private int ballotResultNum;
    private List<choices> content;

    public int getBallotResultNum() {
        return ballotResultNum;
    }

    public void setBallotResultNum(int ballotResultNum) {
        this.ballotResultNum = ballotResultNum;
    }

    public String getBallotResultId() {
        return ballotResultId;
    }

    /**
     * Stores the given id in ballotResultId, the same field that getBallotResultId returns.
     */
    public void setBallotResultId(String ballotId) {
        this.ballotResultId = ballotId;
    }

    public List<choices> getContent() {
        return content;
    }

    /**
     * Keeps the list reference as passed rather than copying it.
     */
    public void setContent(List<choices> choices) {
        this.content = choices;
    }


    /**
     * One entry of the result, with its text in a single string field.
     */
    public static class choices {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }


}

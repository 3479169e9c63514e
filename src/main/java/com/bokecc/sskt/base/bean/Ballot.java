/*
 * Holds one ballot as a mutable object: who published it, its id, an int type code, a title, and a
 * list of option entries, where each entry is a Statisic wrapping one string. Every accessor reads
 * or writes its own field directly, with no checks and no copies.
 */
package com.bokecc.sskt.base.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Ballot {
    // 单选
    public static final int SINGLE = 0;
    // 多选
    public static final int Multiple = 1;
    /**
     * Retained only in source, so this marker is absent from class files and has no runtime
     * effect; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BallotType {
    }
    private String publisherId;
    private String ballotId;
    /**
     * Meant to hold SINGLE (0) or Multiple (1), but setBallotType stores any int unchanged, and
     * the field reads 0 until set.
     */
    private int ballotType;
    /**
     * setContent stores the list reference as given, so later edits by the caller show through
     * getContent.
     */
    private List<Statisic> content;
    private String publishName;
    //标题
    private String tileName = null;


    /**
     * The title stays null until this is called.
     */
    public void  setTileName(String tileName){
        this.tileName = tileName;
    }
    public String getTileName(){
        return tileName;
    }
    public void setPublishName(String name){
        publishName = name;
    }

    public String getPublishName(){
        return publishName;
    }
    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getBallotId() {
        return ballotId;
    }

    public void setBallotId(String ballotId) {
        this.ballotId = ballotId;
    }

    public int getBallotType() {
        return ballotType;
    }

    public void setBallotType(int ballotType) {
        this.ballotType = ballotType;
    }

    public List<Statisic> getContent() {
        return content;
    }

    public void setContent(List<Statisic> statisics) {
        this.content = statisics;
    }


    /**
     * One ballot option, holding its text as a single string.
     */
    public static class Statisic {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}

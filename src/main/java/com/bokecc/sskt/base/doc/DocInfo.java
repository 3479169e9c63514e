/*
 * Serializable, mutable record of one document: identity, name, checksum, page count, room, size,
 * thumbnail and page image URLs, plus display state such as position, step, mode, dimensions and
 * status. Accessors store and return values with no checks or copies, so callers share the same
 * ArrayList of image URLs.
 */
package com.bokecc.sskt.base.doc;

import java.io.Serializable;
import java.util.ArrayList;

public class DocInfo implements Serializable{
	private String name;
	private String docId;
	private String md5;
	private int pageTotalNum;
	private String roomId;
	private boolean useSDK;
	private long size;
	private String thumbnailsUrl;//缩略图
	private ArrayList<String> allImgUrls;
	/**
	 * Stays -1 until setPosition is called, which lets callers tell an unset position from 0.
	 */
	private int position = -1; // 文档的位置
	/**
	 * Also -1 by default, so an unset step differs from step 0.
	 */
	private int step = -1; //动画进度

	private boolean setupTeacher = false; //是否授权老师

	/**
	 * docMode and docStatus default to 0 until set, and no value is checked against any list.
	 */
	private int docMode ;	//文档类型
	
	/**
	 * Width is read back through getWith and height through getHeight.
	 */
	private int mWidth;
	private int mHeight;
	
	private int docStatus  ;//文档状态
	

	public void setStep(int step){
		this.step = step;
	}

	public int getStep() {
		return step;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * These MD5 accessors wrap the md5 field; the value is stored as given, not computed here.
	 */
	public String getMD5() {
		return md5;
	}
	public void setMD5(String MD5) {
		this.md5 = MD5;
	}
	public int getPageTotalNum() {
		return pageTotalNum;
	}
	public void setPageTotalNum(int pageTotalNum) {
		this.pageTotalNum = pageTotalNum;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public boolean isUseSDK() {
		return useSDK;
	}
	public void setUseSDK(boolean useSDK) {
		this.useSDK = useSDK;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getThumbnailsUrl() {
		return thumbnailsUrl;
	}

	public void setThumbnailsUrl(String thumbnailsUrl) {
		this.thumbnailsUrl = thumbnailsUrl;
	}

	public ArrayList<String> getAllImgUrls() {
		return allImgUrls;
	}

	public void setAllImgUrls(ArrayList<String> allImgUrls) {
		this.allImgUrls = allImgUrls;
	}

    public boolean isSetupTeacher() {
        return setupTeacher;
    }

    public void setSetupTeacher(boolean allowSetupTeacher) {
        this.setupTeacher = allowSetupTeacher;
    }

	public void setDocMode(int mode){
    	docMode = mode;
    }
    
    public int getDocMode(){
    	return docMode;
    }

    public void setWidth(int width){
    	mWidth = width;
    }
    
    public int getWith(){
    	return mWidth;
    }
    
    public void setHeight(int height){
    	mHeight = height;
    }
    
    public int getHeight(){
    	return mHeight;
    }
    
    public void setDocStatus(int status){
    	docStatus = status;
    }
    
    public int getDocStatus(){
    	return docStatus;
    }
}

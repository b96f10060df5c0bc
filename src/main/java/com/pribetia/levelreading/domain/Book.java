package com.pribetia.levelreading.domain;

import java.io.Serializable;

/**
 * 图书实体对象
 * 
 */
public class Book implements Serializable{

	/**
	 * Fixed so serialized Book objects stay readable while the field set keeps the same types.
	 */
	private static final long serialVersionUID = 1L;

	/** 图书ID */
    private long bookId;
    /** 分类ID */
    private long catId;
    /** 图书名称 */
    private String bookName;
    /** 图书简介 */
    private String bookDesc;
    /** 蓝思值 */
    private String lexileLevel;
    /** 图书关键词 */
    private String bookKeyWord;
    /** GRL等级 */
    private String grlLevel;
    /** 图书封面 */
    private String bookCover;
    /** 图书内容 */
    private String bookContent;
    /** 上传用户 */
    private String createUser;
    /** 上传时间 */
    private long createDate;
    /** 下载数 */
    private int downloadCount;
    /** 分享数 */
    private int shareCount;
    /** 免费标记 */
    private int freeTag;
    /** 推荐标记 */
    private int recommendTag;
    /** 单词数 */
    private int wordCount;
    /**
     * Holds the value the book list is ordered by; the class itself does no sorting.
     */
    private int bookOrder;
    //图书价格
    private int price;
    //图书上架状态
    private String auditTag;
    //用户名字
    private String userName;
    //图书的标签ID
    private String bookTags;
    //图书的标签名字
    private String bookTagNames;

    
	/**
	 * @return the bookId
	 */
	public long getBookId() {
		return bookId;
	}
	/**
	 * @param bookId the bookId to set
	 */
	public void setBookId(long bookId) {
		this.bookId = bookId;
	}
	/**
	 * @return the catId
	 */
	public long getCatId() {
		return catId;
	}
	/**
	 * @param catId the catId to set
	 */
	public void setCatId(long catId) {
		this.catId = catId;
	}
	
	/**
	 * @return the bookName
	 */
	public String getBookName() {
		return bookName;
	}
	/**
	 * @param bookName the bookName to set
	 */
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	
	/**
	 * @return the bookDesc
	 */
	public String getBookDesc() {
		return bookDesc;
	}
	/**
	 * @param bookDesc the bookDesc to set
	 */
	public void setBookDesc(String bookDesc) {
		this.bookDesc = bookDesc;
	}
	
	/**
	 * @return the lexileLevel
	 */
	public String getLexileLevel() {
		return lexileLevel;
	}
	/**
	 * @param lexileLevel the lexileLevel to set
	 */
	public void setLexileLevel(String lexileLevel) {
		this.lexileLevel = lexileLevel;
	}
	
	/**
	 * @return the bookKeyWord
	 */
	public String getBookKeyWord() {
		return bookKeyWord;
	}
	/**
	 * @param bookKeyWord the bookKeyWord to set
	 */
	public void setBookKeyWord(String bookKeyWord) {
		this.bookKeyWord = bookKeyWord;
	}
	
	/**
	 * @return the grlLevel
	 */
	public String getGrlLevel() {
		return grlLevel;
	}
	/**
	 * @param grlLevel the grlLevel to set
	 */
	public void setGrlLevel(String grlLevel) {
		this.grlLevel = grlLevel;
	}
	
	/**
	 * @return the bookCover
	 */
	public String getBookCover() {
		return bookCover;
	}
	/**
	 * @param bookCover the bookCover to set
	 */
	public void setBookCover(String bookCover) {
		this.bookCover = bookCover;
	}
	
	/**
	 * @return the bookContent
	 */
	public String getBookContent() {
		return bookContent;
	}
	/**
	 * @param bookContent the bookContent to set
	 */
	public void setBookContent(String bookContent) {
		this.bookContent = bookContent;
	}
	
	/**
	 * @return the createUser
	 */
	public String getCreateUser() {
		return createUser;
	}
	/**
	 * @param createUser the createUser to set
	 */
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	
	/**
	 * @return the createDate
	 */
	public long getCreateDate() {
		return createDate;
	}
	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	
	/**
	 * @return the downloadCount
	 */
	public int getDownloadCount() {
		return downloadCount;
	}
	/**
	 * @param downloadCount the downloadCount to set
	 */
	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}
	
	/**
	 * @return the shareCount
	 */
	public int getShareCount() {
		return shareCount;
	}
	/**
	 * @param shareCount the shareCount to set
	 */
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	
	/**
	 * @return the freeTag
	 */
	public int getFreeTag() {
		return freeTag;
	}
	/**
	 * @param freeTag the freeTag to set
	 */
	public void setFreeTag(int freeTag) {
		this.freeTag = freeTag;
	}
	
	/**
	 * @return the recommendTag
	 */
	public int getRecommendTag() {
		return recommendTag;
	}
	/**
	 * @param recommendTag the recommendTag to set
	 */
	public void setRecommendTag(int recommendTag) {
		this.recommendTag = recommendTag;
	}
	
	/**
	 * @return the wordCount
	 */
	public int getWordCount() {
		return wordCount;
	}
	/**
	 * @param wordCount the wordCount to set
	 */
	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	/**
	 * @return the bookOrder
	 */
	public int getBookOrder() {
		return bookOrder;
	}
	/**
	 * @param bookOrder the bookOrder to set
	 */
	public void setBookOrder(int bookOrder) {
		this.bookOrder = bookOrder;
	}
	
	/**
	 * @return the price
	 */
	public int getPrice() {
		return price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(int price) {
		this.price = price;
	}
	/**
	 * @return the auditTag
	 */
	public String getAuditTag() {
		return auditTag;
	}
	/**
	 * @param auditTag the auditTag to set
	 */
	public void setAuditTag(String auditTag) {
		this.auditTag = auditTag;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the bookTags
	 */
	public String getBookTags() {
		return bookTags;
	}
	/**
	 * @param bookTags the bookTags to set
	 */
	public void setBookTags(String bookTags) {
		this.bookTags = bookTags;
	}
	/**
	 * @return the bookTagNames
	 */
	public String getBookTagNames() {
		return bookTagNames;
	}
	/**
	 * @param bookTagNames the bookTagNames to set
	 */
	public void setBookTagNames(String bookTagNames) {
		this.bookTagNames = bookTagNames;
	}
    
}

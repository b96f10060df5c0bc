package com.pribetia.levelreading.domain;

/**
 * 用户实体对象
 * 
 */
public class User {

	/** 用户ID */
	private long userId;
	/** 系统用户名 */
	private String userName;
	/** 系统用户密码 */
	private String passWord;
	/** 用户经验 */
	private String exp;
	/** 用户的单词数 */
	private String wordCount;
	/** 一天的课程单词数量 */
	private int wordPlanCount;
	/** 用户称号 */
	private String title;
	/** 用户排名 */
	private String gradeRaking;
	/** 看图书的数量 */
	private String readedCount;
	/**昵称*/
	private String userNickName;
	//判断是否已经登录
	private boolean isLogined=false;
	
	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}	
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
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
	 * @return the passWord
	 */
	public String getPassWord() {
		// Returns the password exactly as it is stored in the object.
		return passWord;
	}
	/**
	 * @param passWord the passWord to set
	 */
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	/**
	 * @return the exp
	 */
	public String getExp() {
		return exp;
	}
	/**
	 * @param exp the exp to set
	 */
	public void setExp(String exp) {
		this.exp = exp;
	}
	/**
	 * @return the wordPlanCount
	 */
	public int getWordPlanCount() {
		// Daily word-plan size as an int, while WordPlanListActivity saves the count through Utils
		// as a string.
		return wordPlanCount;
	}
	/**
	 * @param wordPlanCount the wordPlanCount to set
	 */
	public void setWordPlanCount(int wordPlanCount) {
		this.wordPlanCount = wordPlanCount;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the gradeRaking
	 */
	public String getGradeRaking() {
		return gradeRaking;
	}
	/**
	 * @param gradeRaking the gradeRaking to set
	 */
	public void setGradeRaking(String gradeRaking) {
		this.gradeRaking = gradeRaking;
	}
	/**
	 * @return the wordCount
	 */
	public String getWordCount() {
		// Stored as a String, unlike wordPlanCount, so it must be parsed before any arithmetic.
		return wordCount;
	}
	/**
	 * @param wordCount the wordCount to set
	 */
	public void setWordCount(String wordCount) {
		this.wordCount = wordCount;
	}
	/**
	 * @return the readedCount
	 */
	public String getReadedCount() {
		// Held as text; parse it before any comparison or sum.
		return readedCount;
	}
	/**
	 * @param readedCount the readedCount to set
	 */
	public void setReadedCount(String readedCount) {
		this.readedCount = readedCount;
	}
	public String getUserNickName() {
		return userNickName;
	}
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}
	public boolean isLogined() {
		return isLogined;
	}
	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}
}

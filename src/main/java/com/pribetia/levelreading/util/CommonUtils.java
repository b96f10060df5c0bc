/*
 * Converts org.json objects into Book, Words and Translation beans, with one static method per
 * type. Each method reads named keys with the throwing getters, so a missing or mistyped key
 * raises JSONException. The methods keep no state.
 */
package com.pribetia.levelreading.util;

import com.pribetia.levelreading.domain.Book;
import com.pribetia.levelreading.domain.Translation;
import com.pribetia.levelreading.domain.Words;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * jsonObject to bean
 * 
 *
 */
public class CommonUtils {
	
	/**
	 * A single bad key aborts the whole conversion, so a caller gets either a fully filled Book or
	 * an exception, never a partial one.
	 */
	public static Book jsonToBook(JSONObject jsonObject)throws JSONException{
		Book book=new Book();
		book.setBookId(jsonObject.getLong("bookId"));
		book.setCatId(jsonObject.getLong("catId"));
		book.setBookName(jsonObject.getString("bookName"));
		// A value that StringUtils.isEmpty flags is stored as null rather than kept. userName,
		// bookTags and bookTagNames below follow the same pattern.
		book.setBookDesc(StringUtils.isEmpty(jsonObject.getString("bookDesc"))?null:jsonObject.getString("bookDesc"));
		book.setLexileLevel(jsonObject.getString("lexileLevel"));
		book.setBookKeyWord(jsonObject.getString("bookKeyWord"));
		book.setGrlLevel(jsonObject.getString("grlLevel"));
		book.setBookCover(jsonObject.getString("bookCover"));
		book.setBookContent(jsonObject.getString("bookContent"));
		book.setCreateUser(jsonObject.getString("createUser"));
		book.setCreateDate(jsonObject.getLong("createDate"));
		book.setDownloadCount(jsonObject.getInt("downloadCount"));
		book.setShareCount(jsonObject.getInt("shareCount"));
		book.setFreeTag(jsonObject.getInt("freeTag"));
		book.setRecommendTag(jsonObject.getInt("recommendTag"));
		book.setWordCount(jsonObject.getInt("wordCount"));
		book.setBookOrder(jsonObject.getInt("bookOrder"));
		book.setPrice(jsonObject.getInt("price"));
		book.setAuditTag(jsonObject.getString("auditTag"));
		book.setUserName(StringUtils.isEmpty(jsonObject.getString("userName"))?null:jsonObject.getString("userName"));
		book.setBookTags(StringUtils.isEmpty(jsonObject.getString("bookTags"))?null:jsonObject.getString("bookTags"));
		book.setBookTagNames(StringUtils.isEmpty(jsonObject.getString("bookTagNames"))?null:jsonObject.getString("bookTagNames"));
		
		return book;
	}
	
	/**
	 * Reads the totals, the sync date and the hasNew flag directly, while newWords is flattened
	 * from its array text form.
	 */
	public static Words jsonToWord(JSONObject jsonObject)throws JSONException{
		Words word = new Words();
		word.setTotal(jsonObject.getInt("total"));
		word.setLastSynchroDate(jsonObject.getString("lastSynchroDate"));
		word.setRemember(jsonObject.getInt("remember"));
		word.setNotRemember(jsonObject.getInt("notRemember"));
		word.setHasNew(jsonObject.getBoolean("hasNew"));
		// Every '[', ']' and '"' character is stripped, so ["cat","dog"] becomes cat,dog. A word
		// that itself contains one of these characters loses it too.
		word.setNewWords(jsonObject.getString("newWords").replace("[", "").replace("]", "").replace("\"", ""));
		return word;
	}
	
	/**
	 * The Translation keys read here are enVoice, usVoice, stat, translate and isExists.
	 */
	public static Translation jsonToTranslation(JSONObject jsonObject)throws JSONException{
		Translation translation =new Translation();
		translation.setEnVoice(jsonObject.getString("enVoice"));
		translation.setUsVoice(jsonObject.getString("usVoice"));
		translation.setStat(jsonObject.getInt("stat"));
		translation.setTranslate(jsonObject.getString("translate"));
		// The JSON key "isExists" feeds setExists.
		translation.setExists(jsonObject.getBoolean("isExists"));
		return translation;
	}

}

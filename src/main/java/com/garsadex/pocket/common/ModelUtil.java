/*
 * Helpers for ORMLite models and for contact name indexes. getTableName resolves a table name from
 * annotations. fillSpellAndAcronym and fillSpellFromWords derive a contact's full pinyin spelling
 * and its initials, and initContact runs the pinyin-based fill. queryFirst limits a query to one
 * row.
 */
package com.garsadex.pocket.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.j256.ormlite.misc.JavaxPersistenceImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 模型相关的工具方法
 */
@SuppressLint("DefaultLocale")
public class ModelUtil {

	private static String TAG = "ModelUtil";
	
	/**
	 * 获得一个表的真实名字
	 * @param clazz
	 * @return
	 */
	public static <T> String getTableName(Class<T> clazz) {
	    String name = null;
	    DatabaseTable tableInfo = clazz.getAnnotation(DatabaseTable.class);
	    // Resolution order: a non-empty DatabaseTable tableName, then the javax persistence entity
	    // name, then the lower-cased simple class name.
	    if (tableInfo != null && tableInfo.tableName() != null && tableInfo.tableName().length() > 0) {
	        name = tableInfo.tableName();
	    }else {
	            name = new JavaxPersistenceImpl().getEntityName(clazz);
	            if (name == null)
	                name = clazz.getSimpleName().toLowerCase();
	    }
	    return name;
	}

	/**
	 * 填充一个联系人的名称，名称全拼，名称缩写
	 *
	 * @param contact
	 */
	public static void fillSpellAndAcronym(Contact contact) {
		try {
			String name = contact.getName();
			if (TextUtils.isEmpty(name)) {
				contact.spell = "";
				contact.nameAcronym = "";
			} else {
				// Each character becomes a list of candidate readings, and toPinyinString joins
				// every combination of readings, with commas between syllables and a dash closing
				// each combination.
				List<List<PinyinUtils.PinyinToken>> pinyinTokens = PinyinUtils.toPinyinTokens(name);

				//名称缩写
				String acronMyms = ""; // 名字的缩写
				String pinyin = PinyinUtils.toPinyinString(pinyinTokens);
				// Splitting on comma-dash yields one group per combination and drops the trailing
				// empty piece. Example: zhang,san,-chang,san,- gives groups zhang,san and
				// chang,san, so the acronym is zs-cs- and the spell is zhangsan-changsan-.
				String[] pinyinGroups = pinyin.split(",-");
				for (String pinyinGroup : pinyinGroups) {
					if (TextUtils.isEmpty(pinyinGroup)) {
						continue;
					}
					String[] pinyins = pinyinGroup.split(",");
					StringBuilder buff = new StringBuilder("");
					for (String s : pinyins) {
						if (TextUtils.isEmpty(s)) continue;
						buff.append(s.charAt(0));
					}
					acronMyms += buff + "-";
				}

				// Only commas are removed, so the dashes keep each alternative reading apart in
				// spell.
				contact.spell = pinyin.replaceAll(",", "");
				contact.nameAcronym = acronMyms;
			}
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
	}

	/**
	 * 填充一个联系人的名称，名称全拼，名称缩写
	 * @param contact
	 */
	public static void fillSpellFromWords(Contact contact){
		if(contact == null) return;
    	List<String> words = contact.saWords;
    	if(words == null){
    		AppLogger.error(TAG, "Contact saWords is empty");
    		return;
    	}
		// saWords is split at its midpoint, with initials in the first half and full spellings in
		// the second, and each word is followed by a dash. Example: words a, b, c, d give acronym
		// a-b- and spell c-d-. With five words mid is 2, so the extra word goes to the spell.
		int size = words.size();
    	if (size > 1) {
    		int startAcronymIndex = 0;
    		int mid = size/2;
    		StringBuilder acronymString = new StringBuilder();
    		StringBuilder spellString = new StringBuilder();
			//sa words 、相隔0-mid 中间是名字的简拼，在中间到结尾是名字的全拼
    		for(int i = startAcronymIndex; i < size;i++){
    			String word = words.get(i)+"-";
				if(i<mid){
					acronymString.append(word);
				}
				else{
					spellString.append(word);
				}
			}
			//判断是否中文
    		if(!(contact.name == null || new CharacterUtils().isChinese(contact.name))){
                contact.nameAcronym = acronymString.toString();
    		}
    		contact.spell = spellString.toString();
		}
		else if(size == 1){
			contact.nameAcronym = words.get(0);
			contact.spell = words.get(0);
		}
    }

	/**
	 * 得到首条记录
	 *
	 * @param qb
	 * @param <T>
	 * @return
	 * @throws SQLException
	 */
	public static <T> T queryFirst(QueryBuilder<T, Integer> qb) throws SQLException {
		// This sets the limit on the caller's builder, so a reused builder keeps returning at most
		// one row.
		qb.limit(1l);
		List<T> result = qb.query();
		T ret = null;
		if (CollectionUtils.isNotEmpty(result)) {
			ret = result.get(0);
		}
		return ret;
	}

	public static <T> T queryForFirst(QueryBuilder<T, Integer> qb) throws SQLException {
		return queryFirst(qb);
	}

	/** Fills the derived fields of a contact (spelling and acronym of the name). */
	public static void initContact(Contact contact) {
		if (contact != null) {
			fillSpellAndAcronym(contact);
		}
	}
}

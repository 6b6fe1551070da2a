/*
 * Helpers shared by the DAO classes. They append ORMLite where-clauses that limit rows to the
 * current owner id and client id. They build escaped LIKE conditions, convert attachment, template
 * and coupon fields to and from Gson JSON, and test whether a SENDING record has timed out.
 * Methods whose names start with "append" or "add" and that begin with and() must follow a clause
 * the caller has already added. restrictToOwnerClient instead opens the where-clause itself.
 */
package com.garsadex.pocket.common.dao;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.business.template.ComTemplate;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.CouponCondition;
import com.garsadex.pocket.store.entity.CouponRules;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问帮助类
 */
public class DaoUtils {

	/**
	 * Log tag passed to AppLogger by the methods in this class.
	 */
	public static String TAG = "DaoUtils";


	/**
	 * A null list gives null and an empty list gives "[]"; a serialization error is logged and
	 * also gives null.
	 */
	public static String attachmentsToJson(List<Attachment> attachments) {
		try {
			if (attachments == null) {
				return null;
			}

			Gson gson = new Gson();
			return gson.toJson(attachments);
		} catch (Exception e) {
			AppLogger.info(TAG, Log.getStackTraceString(e));
		}

		return null;
	}

	/**
	 * 从json中反序列化为附件列表<br>
	 * 结果为空会返回null,请自行确认
	 */
	public static List<Attachment> parseAttachments(String jsonAttachments) {
		try {
			List<Attachment> attachments = null;

			// A null or empty string skips parsing and returns null, not an empty list.
			if (!TextUtils.isEmpty(jsonAttachments)) {
				Gson gson = new Gson();

				Type listType = new TypeToken<List<Attachment>>() {
				}.getType();
				attachments = gson.fromJson(jsonAttachments, listType);

			}

			return attachments;
		} catch (Exception e) {
			// Malformed JSON is logged and turned into null, so callers must check for null on
			// both the empty and the error path.
			AppLogger.info(TAG, Log.getStackTraceString(e));
		}

		return null;
	}

	/**
	 * 填充BaseModel中用户和客户端id相关的字段
	 */
	public static void setOwnerFields(BaseModel model) {
		// Only positive ids are written, so when the server id or did is not set the model keeps
		// whatever values it already had.
		long ownerId = ApplicationUtils.getServerId();
		if (ownerId > 0) {
			model.ownId = ownerId;
		}
		long clientId = ApplicationUtils.getDid();
		if (clientId > 0) {
			model.clientId = clientId;
		}
	}

	/**
	 * 追加客户端id作为查询过滤条件
	 */
	public static void appendClientFilter(Where<?, Integer> where) throws SQLException {
		where.and();
		where.eq("client_id", ApplicationUtils.getDid());
	}

	/**
	 * 添加客户端过滤条件
	 */
	public static void addClientFilter(Where<?, Integer> where) throws SQLException {
		where.eq("client_id", ApplicationUtils.getDid());
	}

	/**
	 * 添加创建人为自己的过滤条件
	 */
	public static void addCreatedByFilter(Where<?, Integer> where) throws SQLException {
		where.eq("created_by", String.valueOf(ApplicationUtils.getServerId()));
	}

	/**
	 * 追加用户和客户端id过滤条件
	 */
	public static void addOwnerClientFilter(Where<?, Integer> where) throws SQLException {
		// Begins with and(), so the where must already hold a clause. For example, eq(module)
		// followed by this call gives module AND own_id AND client_id.
		long ownerId = ApplicationUtils.getServerId();
		where.and();
		where.eq("own_id", ownerId);
		where.and();
		where.eq("client_id", ApplicationUtils.getDid());
	}

	/**
	 * 追加查询非删除数据的过滤条件
	 */
	public static void addActiveFilter(Where<?, Integer> where) throws SQLException {
		// Same owner and client chain as addOwnerClientFilter, plus is_delete <> YES so
		// soft-deleted rows are skipped.
		long ownerId = ApplicationUtils.getServerId();
		where.and();
		where.eq("own_id", ownerId);
		where.and();
		where.eq("client_id", ApplicationUtils.getDid());
		where.and();
		where.ne("is_delete", IsDelete.YES);
	}

	/**
	 * 限制在本地数据间访问，where语句后添加 用户id 和 客户端id字段过滤条件
	 */
	public static Where<?, Integer> restrictToOwnerClient(Where<?, Integer> where)
			throws SQLException {
		where.eq("own_id", ApplicationUtils.getServerId());
		where.and();
		where.eq("client_id", ApplicationUtils.getDid());
		// Starts with eq and no leading and(), so it must be the first clause. It returns the same
		// where so the caller can keep chaining.
		return where;
	}

	/**
	 * 把单引号转义为两个单引号
	 */
	public static String escapeSql(String likeStr){
		// likeStr must not be null. Each quote is doubled, so "it's" becomes "it''s".
		return likeStr.replaceAll("'", "''");
	}

	/**
	 * 自动添加like语句到Where中，使用原始的参数。
	 * 
	 * @param column
	 *            数据库字段名
	 * @param arg
	 *            参数，可以是普通类型，也可以是Date类型等，如果是字符串，会进行sql注入保护处理
	 */
	public static Where addLike(Where where, String column, Object arg) throws SQLException {
		// arg is passed on as is, so the caller must add % wildcards to get a partial match.
		return addLikeAny(where, new String[] { column }, arg);
	}

	/**
	 * 自动添加若干字段like语句到Where中
	 * 
	 * @param columns
	 *            数据库字段名数组
	 * @param arg
	 *            参数，可以是普通类型，也可以是Date类型等，如果是字符串，会进行sql注入保护处理
	 */
	public static Where addLikeAny(Where where, String[] columns, Object arg) throws SQLException {
		if (columns != null) {
			int idx = 0;
			// Columns are joined with or(). For {"a","b"} the sequence is like(a), or(), like(b).
			// A null array adds nothing and returns where unchanged.
			for (String columnTmp : columns) {
				if (idx > 0){
					where.or();
				}

				// Only String arguments are quote-escaped; Dates and other types go to like()
				// unchanged.
				if (arg != null && arg instanceof String){
					where.like(columnTmp, escapeSql((String) arg));
				}
				else{
					where.like(columnTmp, arg);
				}
				
				++idx;
			}
		}
		return where;
	}

	/**
	 * 自动添加like语句到Where中，使用and逻辑，使用原始的参数。
	 * 
	 * 
	 * @param column
	 *            数据库字段名
	 * @param arg
	 *            参数，可以是普通类型，也可以是Date类型等，如果是字符串，会进行sql注入保护处理
	 */
	public static Where addAndLike(Where<?, Integer> where, String column, Object arg)
			throws SQLException {
		where.and();
		// Calls and() first, so it needs an existing clause before the LIKE.
		return addLike(where, column, arg);
	}

	/**
	 * 发送状态已过超时时长
	 * 
	 * @param sendStartTime
	 *            开始发送时间
	 */
	public static boolean isSendExpired(SendStatus status, long sendStartTime) {
		boolean isExpired = false;
		// Any status other than SENDING is never expired.
		if (status == SendStatus.SENDING) {
			long curTime = System.currentTimeMillis();
			// Both a non-positive elapsed time and one above 60,000 ms count as expired. With a
			// start of 10,000 and a now of 70,001, the gap is 60,001, so the record is expired. A
			// start equal to or later than now is also expired.
			if (curTime - sendStartTime <= 0 || curTime - sendStartTime > 60 * 1000) {
				isExpired = true;
			}
		}
		return isExpired;
	}

	/**
	 * 服务器发送状态已过超时时长
	 * 
	 * @param sendStartTime
	 *            开始发送时间
	 */
	public static boolean isServerSendExpired(SendStatus status, long sendStartTime) {
		boolean isExpired = false;
		if (status == SendStatus.SENDING) {
			// Uses ApplicationUtils.getCurrentTime instead of the device clock and allows 65,000
			// ms before expiry. The same non-positive rule applies.
			long curTime = ApplicationUtils.getCurrentTime();
			if (curTime - sendStartTime <= 0 || curTime - sendStartTime > (60 + 5) * 1000) {
				isExpired = true;
			}
		}
		return isExpired;
	}

	/**
	 * 把template多种属性序列化 jsonGids:{jsonGids:时间颗粒ids} {jsonAttachment:批注图片}
	 */
	public static void serializeTemplate(ComTemplate template) {

		if (template != null) {
			Gson gson = new Gson();
			// Each JSON field is overwritten only when its source is non-null, so a null source
			// keeps the old JSON.
			if (template.groupIds != null)
				template.jsonGids = gson.toJson(template.groupIds);
			if (template.attachment != null) {
				template.jsonAttachment = gson.toJson(template.attachment);
			}
		}
	}

	/**
	 * 把template多种属性从jsonGids中反序列化出来 gids和jsonGids:{gids:时间颗粒ids}
	 * jsonAttachment{attachment:html模板中的图片}
	 */
	public static void deserializeTemplate(ComTemplate template) {
		if (null != template) {
			Gson gson = new Gson();
			if (!TextUtils.isEmpty(template.jsonGids)) {
				// Each field is parsed on its own. Bad JSON is printed, and the target field keeps
				// its previous value.
				try {
					template.groupIds = gson.fromJson(template.jsonGids, new TypeToken<List<Long>>() {
					}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}// if

			// 获取html的图片内容
			if (!TextUtils.isEmpty(template.jsonAttachment)) {
				try {
					template.attachment = gson.fromJson(template.jsonAttachment, Attachment.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}// if
	}// deserializeTemplate

	/**
	 * 优惠券子项中条件序列化
	 */
	public static void serializeCouponConditions(Coupon coupon, Gson gson) {
		if (coupon != null) {
			if (gson == null)
				gson = new Gson();
			try {
				// Serializes only while conditionsJson is empty, so JSON that is already present
				// is never replaced. Pass the same Gson instance when looping to avoid creating
				// one per call.
				if (coupon.conditions != null && TextUtils.isEmpty(coupon.conditionsJson)) {
					Type listType = new TypeToken<List<CouponCondition>>() {
					}.getType();
					coupon.conditionsJson = gson.toJson(coupon.conditions, listType);
				}
			} catch (Exception e) {
				AppLogger.info(TAG, Log.getStackTraceString(e));
			}
		}// if coupon !=null

	}

	/**
	 * 解析优惠券的规则描述及条件
	 */
	public static void parseCouponRules(List<Coupon> coupons, Gson gson) {
		if (coupons != null && !coupons.isEmpty()) {
			if (gson == null)
				gson = new Gson();
			// The type token is built once and reused for every coupon.
			Type listType = new TypeToken<ArrayList<CouponCondition>>() {
			}.getType();
			for (Coupon coupon : coupons) {
				// The try is per coupon, so one coupon with bad JSON is logged and the rest are
				// still parsed.
				try {
					if (coupon.couponDesc != null) {
						coupon.rules = gson.fromJson(coupon.couponDesc, CouponRules.class);
						// name, type and num are copied from the parsed rules. A null couponDesc
						// leaves rules and these fields untouched.
						if (coupon.rules != null) {
							coupon.name = coupon.rules.name;
							coupon.type = coupon.rules.type;
							coupon.num = coupon.rules.num;
						}
					}
					// Stored conditionsJson takes precedence. Otherwise the conditions come from
					// rules.condition, which is also copied into conditionsJson so that
					// serializeCouponConditions will then skip this coupon.
					if (coupon.conditionsJson != null) {
						coupon.conditions = (List<CouponCondition>) gson.fromJson(
								coupon.conditionsJson, listType);
					} else if (coupon.rules != null && coupon.rules.condition != null) {
						coupon.rules.conditions = (List<CouponCondition>) gson.fromJson(
								coupon.rules.condition, listType);
						coupon.conditions = coupon.rules.conditions;
						coupon.conditionsJson = coupon.rules.condition;
					}
				} catch (Exception e) {
					AppLogger.info(TAG, Log.getStackTraceString(e));
				}
			}// for
		}// if coupons !=null

	}// parseCouponRules

}

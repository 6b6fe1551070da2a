/*
 * ORMLite maps App to the t_app table; only fields with @DatabaseField are columns, so attachment,
 * the four info objects, isSelected and appConfig exist only in memory. appType is stored by
 * constant name, so renaming a constant breaks reading existing rows. AppType numbers are the type
 * numbers the server messages carry.
 */
package com.garsadex.pocket.app.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;

/**
 * app和appInfo组成完整的APP，数据库中只有一张APP表，
 * 各类appInfo以序列化后的byte[]保存至表中（所以appInfo类需要重载readObject和writeObject方法，和serialVersionUID）
 */
@DatabaseTable(tableName = "t_app")
public class App extends BaseModel {

	public enum AppType {
		/**
		 * Each constant's value equals its ordinal, which AppConverter relies on when it sends
		 * ordinal() as the protobuf type.
		 */
		BUILTIN(0), WEBAPP(1), H5APP(2), THIRD(3);
		private int value = 0;

		private AppType(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}

		/**
		 * Unknown numbers return null instead of throwing; this int overload sits beside the
		 * built-in valueOf(String), which still throws on unknown names.
		 */
		public static AppType valueOf(int value) {
			switch (value) {
			case 0:
				return BUILTIN;
			case 1:
				return WEBAPP;
			case 2:
				return H5APP;
			case 3:
				return THIRD;
			default:
				return null;
			}
		}
	}

	/**
	 * 应用id
	 */
	@DatabaseField(columnName = "app_id", canBeNull = false)
	public long appID;

	/**
	 * 应用描述信息
	 */
	@DatabaseField(columnName = "app_desc")
	public String appDesc;

	/**
	 * 应用图标信息
	 */
	public Attachment attachment;

	/** 把attachment的byte字节数组数据保存到数据库 */
	@DatabaseField(columnName = "app_icon", dataType = DataType.BYTE_ARRAY)
	public byte[] bAppIcon;

	/**
	 * 应用名称
	 */
	@DatabaseField(columnName = "app_name")
	public String appName;

	/**
	 * 应用类型
	 */
	@DatabaseField(columnName = "app_type", dataType = DataType.ENUM_STRING)
	public AppType appType;

	/**
	 * 公司ID
	 */
	@DatabaseField(columnName = "did")
	public long companyID = 0;

	/**
	 * 排序用序号
	 */
	@DatabaseField(columnName = "no")
	public long no;

	/**
	 * 内置应用独有信息
	 */
	public BuiltInAppInfo builtInAppInfo;

	/**
	 * 将内置应用独有信息以byte[]保存到数据库
	 */
	@DatabaseField(columnName = "builtinAppInfo", dataType = DataType.BYTE_ARRAY)
	public byte[] bBuiltInAppInfo;

	/**
	 * web应用独有信息
	 */
	public WebAppInfo webAppInfo;

	/**
	 * 将web应用独有信息以byte[]保存到数据库
	 */
	@DatabaseField(columnName = "webAppInfo", dataType = DataType.BYTE_ARRAY)
	public byte[] bWebAppInfo;

	/**
	 * h5应用独有信息
	 */
	public H5AppInfo h5AppInfo;

	/**
	 * 将h5应用独有信息以byte[]保存到t_app表中
	 */
	@DatabaseField(columnName = "h5AppInfo", dataType = DataType.BYTE_ARRAY)
	public byte[] bH5AppInfo;

	/**
	 * 第三方应用独有信息
	 */
	public ThirdAppInfo thirdAppInfo;

	/**
	 * 将第三方应用独有信息以byte[]保存到t_app表中
	 */
	@DatabaseField(columnName = "thirdAppInfo", dataType = DataType.BYTE_ARRAY)
	public byte[] bThirdAppInfo;

	/**
	 * 分类
	 */
	@DatabaseField(columnName = "classname")
	public String className;

	/**
	 * APP是否打开了
	 */
	@DatabaseField(columnName = "IsOpen")
	public boolean isOpened = false;

	/**
	 * APP是否已添加到我的应用中
	 */
	@DatabaseField(columnName = "isAdd")
	public boolean isAdd = false;

	/**
	 * 应用选择状态
	 */
	public boolean isSelected;

	/**
	 * app需处理的任务数
	 */
	@DatabaseField(columnName = "handle_count")
	public int needHandleCount;

	/**
	 * Not a column, so an App loaded from the database carries its configuration only in
	 * jsonAppConfig.
	 */
	public AppConfig appConfig;

	/**
	 * Gson text of appConfig written by AppConverter.toApp, with AppConfig's key names such as
	 * function.
	 */
	@DatabaseField(columnName = "json_app_config")
	public String jsonAppConfig;

	@Override
	public String toString() {
		return "App{" + ", appID=" + appID + ", appName='" + appName + '\'' + ", builtInAppInfo=" + builtInAppInfo
				+ ", webAppInfo=" + webAppInfo + ", h5AppInfo=" + h5AppInfo + ", thirdAppInfo=" + thirdAppInfo
				+ ", appConfig=" + appConfig + "}";
	}

	/**
	 * Equality depends only on appID, so Apps with the same id but different names or types
	 * compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || !(o instanceof App)) {
			return false;
		}
		App app = (App) o;
		return appID == app.appID;
	}

}

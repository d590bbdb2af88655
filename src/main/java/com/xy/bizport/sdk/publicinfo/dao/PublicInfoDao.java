/*
 * Declares the SQLite table tb_public_info, which holds one row per public account keyed by rid.
 * The constants name its columns. createTable registers every column on the inherited table
 * builder and then issues the CREATE statement. The database is the shared SDKDatabaseManager
 * instance.
 */
package com.xy.bizport.sdk.publicinfo.dao;

import com.xy.bizport.androidcommon.db.BaseDao;
import com.xy.bizport.androidcommon.db.DatabaseManager;
import com.xy.bizport.androidcommon.db.generator.IntegerColumn;
import com.xy.bizport.androidcommon.db.generator.TextColumn;
import com.xy.bizport.sdk.internal.SDKDatabaseManager;

// Schema version code: 1
public class PublicInfoDao extends BaseDao {

	/**
	 * Primary key and required; apart from pubName, every other column may be left empty.
	 */
	public static final String RID = "rid";
	public static final String PUB_ID = "pubId";
	public static final String PUB_NAME = "pubName";
	public static final String PUB_TYPE = "pubType";
	public static final String PUB_TYPE_CODE = "pubTypeCode";
	public static final String WEI_XIN = "weiXin";
	public static final String WEI_BO_NAME = "weiBoName";
	public static final String WEI_BO_URL = "weiBoUrl";
	public static final String INTRODUCE = "introduce";
	public static final String ADDRESS = "address";
	public static final String FAX_NUM = "faxNum";
	public static final String WEB_SITE = "webSite";
	public static final String VERSION_CODE = "versionCode";
	public static final String EMAIL = "email";
	public static final String PARENT_PUB_ID = "parentPubId";
	public static final String SLOGAN = "slogan";
	public static final String RECT_LOGO_NAME = "rectLogoName";
	public static final String CIRCLE_LOGO_NAME = "circleLogoName";
	public static final String CORP_LEVEL = "corpLevel";
	public static final String BACK_COLOR = "backColor";
	public static final String BACK_COLOR_END = "backColorEnd";
	public static final String SCALE = "scale";
    public static final String IS_FOLLOWED = "isFollowed";
	public static final String EXTEND = "extend";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String MENU_START_TIME = "menuStartTime";
	public static final String MENU_END_TIME = "menuEndTime";

	public PublicInfoDao() {
		// Every instance uses the single SDK database instance and the table name tb_public_info.
		super(SDKDatabaseManager.getInstance(), "tb_public_info");
	}

	@Override
	protected int getTableVersion() {
		// Reports schema version 1 to BaseDao.
		return 1;
	}

	/**
	 * Columns are added to the table builder on every call, but SQL runs only when oldVersion is
	 * 0. Any other oldVersion creates or alters nothing here.
	 */
	@Override
	protected void createTable(DatabaseManager db, int oldVersion)
			throws Exception {
		table.addColumn(new TextColumn(RID).primaryKey().notNull());
		table.addColumn(new TextColumn(PUB_ID));
		table.addColumn(new TextColumn(PUB_NAME).notNull());
		table.addColumn(new TextColumn(PUB_TYPE));
		table.addColumn(new TextColumn(PUB_TYPE_CODE));
		table.addColumn(new TextColumn(WEI_XIN));
		table.addColumn(new TextColumn(WEI_BO_NAME));
		table.addColumn(new TextColumn(WEI_BO_URL));
		table.addColumn(new TextColumn(INTRODUCE));
		table.addColumn(new TextColumn(ADDRESS));
		table.addColumn(new TextColumn(FAX_NUM));
		table.addColumn(new TextColumn(WEB_SITE));
		table.addColumn(new TextColumn(VERSION_CODE));
		table.addColumn(new TextColumn(EMAIL));
		// parentPubId is an integer column, although pubId itself is stored as text.
		table.addColumn(new IntegerColumn(PARENT_PUB_ID));
		table.addColumn(new TextColumn(SLOGAN));
		table.addColumn(new TextColumn(RECT_LOGO_NAME));
		table.addColumn(new TextColumn(CIRCLE_LOGO_NAME));
		table.addColumn(new TextColumn(EXTEND));
		// corpLevel and scale default to 0 when an insert omits them.
		table.addColumn(new IntegerColumn(CORP_LEVEL).defaultValue(0L));
		table.addColumn(new IntegerColumn(SCALE).defaultValue(0L));
		// isFollowed is the only column here that defaults to -1 instead of 0.
		table.addColumn(new IntegerColumn(IS_FOLLOWED).defaultValue(-1L));
		table.addColumn(new TextColumn(BACK_COLOR));
		table.addColumn(new TextColumn(BACK_COLOR_END));
		// All four time columns default to 0.
		table.addColumn(new IntegerColumn(START_TIME).defaultValue(0L));
		table.addColumn(new IntegerColumn(END_TIME).defaultValue(0L));
		table.addColumn(new IntegerColumn(MENU_START_TIME).defaultValue(0L));
		table.addColumn(new IntegerColumn(MENU_END_TIME).defaultValue(0L));

		// Only oldVersion 0 issues the CREATE statement built from the columns registered above.
		if (oldVersion == 0) {
			db.execSQL(table.buildTableSQL());
		}
	}

}

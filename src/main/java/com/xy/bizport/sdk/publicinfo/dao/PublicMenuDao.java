/*
 * Declares the SQLite table tb_public_menu for menu entries. Its column names double as the JSON
 * keys Menu uses in its record. Rows get an autoincrement integer id, and createTable registers
 * the columns but runs CREATE only when oldVersion is 0.
 */
package com.xy.bizport.sdk.publicinfo.dao;

import com.xy.bizport.androidcommon.db.BaseDao;
import com.xy.bizport.androidcommon.db.DatabaseManager;
import com.xy.bizport.androidcommon.db.generator.IntegerColumn;
import com.xy.bizport.androidcommon.db.generator.TextColumn;
import com.xy.bizport.sdk.internal.SDKDatabaseManager;

// Schema version code: 1
public class PublicMenuDao extends BaseDao {

	/**
	 * Spelled rId, unlike the info table's rid column; Menu.setRId and getRId read and write this
	 * exact key.
	 */
	public static final String RID = "rId";
	public static final String PUB_ID = "pubId";
	public static final String MENU_CODE = "menuCode";
	public static final String MENU_NAME = "menuName";
	public static final String MENU_TYPE = "menuType";
	public static final String MENU_DESC = "menuDesc";
	public static final String SEND_TO = "sendTo";
	public static final String SP = "sp";
	public static final String SMS = "sms";
	public static final String URL = "url";
	public static final String PHONE_NUM = "phoneNum";
	public static final String EXTEND = "extend";
	public static final String EXTEND_VAL = "extendVal";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String ACTION_DATA = "actionData";

	public PublicMenuDao() {
		super(SDKDatabaseManager.getInstance(), "tb_public_menu");
	}

	@Override
	protected int getTableVersion() {
		return 1;
	}

	@Override
	protected void createTable(DatabaseManager db, int oldVersion)
			throws Exception {
		// This is a surrogate key, and no uniqueness is declared on rId or menuCode, so the table
		// itself does not reject repeated menus.
		table.addColumn(new IntegerColumn("id").autoIncrement().primaryKey());
		table.addColumn(new TextColumn(RID));
		table.addColumn(new TextColumn(PUB_ID));
		// Code, name and type are required on every row; in Menu, a four-character menuCode marks
		// a submenu.
		table.addColumn(new TextColumn(MENU_CODE).notNull());
		table.addColumn(new TextColumn(MENU_NAME).notNull());
		table.addColumn(new TextColumn(MENU_TYPE).notNull());

		table.addColumn(new TextColumn(SEND_TO));
		table.addColumn(new TextColumn(SP));
		table.addColumn(new TextColumn(MENU_DESC));
		table.addColumn(new TextColumn(SMS));
		table.addColumn(new TextColumn(URL));
		table.addColumn(new TextColumn(PHONE_NUM));

		// Holds the JSON string built by Menu.buildActionIfNeeded.
		table.addColumn(new TextColumn(ACTION_DATA));
		table.addColumn(new TextColumn(EXTEND));
		table.addColumn(new TextColumn(EXTEND_VAL));

		table.addColumn(new IntegerColumn(START_TIME).defaultValue(0L));
		table.addColumn(new IntegerColumn(END_TIME).defaultValue(0L));

		if (oldVersion == 0) {
			db.execSQL(table.buildTableSQL());
		}
	}

}

package com.prirator.android.mt.teacher.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * <p>Description: 数据库升级工具类 </p>
 */
public abstract class AbstractMigratorHelper {
	/**
	 * <p>Description: 升级时需执行的数据库操作</p>
	 * 
	 * @param db 操作的sqlite实例
	 */
	public abstract void onUpgrade(SQLiteDatabase db);

}

package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens cloud.db at schema version 1 with a single table.
 */
public class CloudItemDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "cloud.db";
	private static final int VERSION = 1;
	private static final String TABLE_NAME = "item";

	public CloudItemDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names must match the KEY_ constants in CloudDBOperator, or getColumnIndexOrThrow
		// fails there. The id column is never read by that class.
		final StringBuilder sqlSB = new StringBuilder()
				.append("create table ")
				.append(TABLE_NAME)
				.append(" (id integer primary key autoincrement,")
				// Column: cloudId int id
				.append("imageCloudId int,")
				// Column: imageUrl string, the full address the cloud serves the file at (the image loader
				// needs a scheme), e.g. http://files.example/32766/name.jps
				.append("imagePath varchar(100),")
				.append("imageThum varchar(100),").append("uploadtime varchar(30), ")
				// Column: selected int 1 0
				.append("selected int, video int)");
		db.execSQL(sqlSB.toString());

	}

	/**
	 * Empty, so raising VERSION leaves an existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public String getTableName() {
		return TABLE_NAME;
	}

}

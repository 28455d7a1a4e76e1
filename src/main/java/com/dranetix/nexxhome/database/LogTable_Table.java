/*
 * Maps LogTable objects to the LogTable SQLite table with twelve columns: the auto-increment id,
 * ten TEXT fields and the INTEGER logMilliSeconds. The static Property fields name the columns for
 * typed queries. The bind methods copy getters into statement slots or ContentValues in the same
 * order as the SQL strings, and loadFromCursor reads them back through setters. deviceType is the
 * one column with a default: every path that writes it replaces null with "Android", and reading
 * falls back to "Android", so a null device type saved here reloads as Android.
 */
package com.dranetix.nexxhome.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * The adapter keeps only static column descriptors and no per-row state.
 */
public final class LogTable_Table extends ModelAdapter<LogTable> {
  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(LogTable.class, "id");

  public static final Property<String> deviceType = new Property<String>(LogTable.class, "deviceType");

  public static final Property<String> deviceId = new Property<String>(LogTable.class, "deviceId");

  public static final Property<String> userId = new Property<String>(LogTable.class, "userId");

  public static final Property<String> screenName = new Property<String>(LogTable.class, "screenName");

  public static final Property<String> activityType = new Property<String>(LogTable.class, "activityType");

  public static final Property<String> activityName = new Property<String>(LogTable.class, "activityName");

  public static final Property<String> exceptionDetail = new Property<String>(LogTable.class, "exceptionDetail");

  public static final Property<String> remarks = new Property<String>(LogTable.class, "remarks");

  public static final Property<String> timeElapsed = new Property<String>(LogTable.class, "timeElapsed");

  public static final Property<String> logTimeStamp = new Property<String>(LogTable.class, "logTimeStamp");

  public static final Property<Long> logMilliSeconds = new Property<Long>(LogTable.class, "logMilliSeconds");

  /**
   * The order matches getCreationQuery and the compiled insert. The same array is returned by
   * getAllColumnProperties.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,deviceType,deviceId,userId,screenName,activityType,activityName,exceptionDetail,remarks,timeElapsed,logTimeStamp,logMilliSeconds};

  public LogTable_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LogTable model) {
    OperatorGroup clause = OperatorGroup.clause();
    // A row is found only by id, and exists, update and delete all use this clause.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Property getProperty(String columnName) {
    // A bare name such as logTimeStamp becomes `logTimeStamp`, so quoted and unquoted names match
    // the same case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`deviceType`": {
        return deviceType;
      }
      case "`deviceId`": {
        return deviceId;
      }
      case "`userId`": {
        return userId;
      }
      case "`screenName`": {
        return screenName;
      }
      case "`activityType`": {
        return activityType;
      }
      case "`activityName`": {
        return activityName;
      }
      case "`exceptionDetail`": {
        return exceptionDetail;
      }
      case "`remarks`": {
        return remarks;
      }
      case "`timeElapsed`": {
        return timeElapsed;
      }
      case "`logTimeStamp`": {
        return logTimeStamp;
      }
      case "`logMilliSeconds`": {
        return logMilliSeconds;
      }
      // Any name outside these twelve throws instead of returning null.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // This insert has twelve slots including id. bindToStatement fills it with id first and the
    // rest shifted by one.
    return "INSERT INTO `LogTable`(`id`,`deviceType`,`deviceId`,`userId`,`screenName`,`activityType`,`activityName`,`exceptionDetail`,`remarks`,`timeElapsed`,`logTimeStamp`,`logMilliSeconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final boolean exists(LogTable model, DatabaseWrapper wrapper) {
    // An id of zero or less means the row was never saved, so no count query runs.
    long hasId = model.getId();
    return hasId > 0 && SQLite.selectCountOf().from(LogTable.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LogTable model, int start) {
    // A null device type becomes "Android", which is why bindString is used here while the other
    // strings use bindStringOrNull.
    String deviceTypeName1;
    if (model.getDeviceType() != null) {
      deviceTypeName1 =model.getDeviceType();
    } else {
      deviceTypeName1 ="Android";
    }
    statement.bindString(1 + start, deviceTypeName1);
    // Slots are offset by start. With 0, deviceType is slot 1 and logMilliSeconds slot 11,
    // matching getInsertStatementQuery. With 1, they fill slots 2-12 after id.
    statement.bindStringOrNull(2 + start, model.getDeviceId());
    statement.bindStringOrNull(3 + start, model.getUserId());
    statement.bindStringOrNull(4 + start, model.getScreenName());
    statement.bindStringOrNull(5 + start, model.getActivityType());
    statement.bindStringOrNull(6 + start, model.getActivityName());
    statement.bindStringOrNull(7 + start, model.getExceptionDetail());
    statement.bindStringOrNull(8 + start, model.getRemarks());
    statement.bindStringOrNull(9 + start, model.getTimeElapsed());
    statement.bindStringOrNull(10 + start, model.getLogTimeStamp());
    // logMilliSeconds is bound as a long to match its INTEGER column.
    statement.bindLong(11 + start, model.getLogMilliSeconds());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, LogTable model) {
    // id goes in slot 1 before the shifted fields, matching the compiled insert's column list.
    statement.bindLong(1 , model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LogTable model) {
    // Thirteen slots are used: 1-12 follow the SET list and 13 is the WHERE id. The same id goes
    // in both, so a row with id 7 is rewritten as id 7.
    statement.bindLong(1 , model.getId());
    // This uses the same Android default as the insert path, so an update cannot turn deviceType
    // into NULL.
    String deviceTypeName2;
    if (model.getDeviceType() != null) {
      deviceTypeName2 =model.getDeviceType();
    } else {
      deviceTypeName2 ="Android";
    }
    statement.bindString(2 , deviceTypeName2);
    statement.bindStringOrNull(3 , model.getDeviceId());
    statement.bindStringOrNull(4 , model.getUserId());
    statement.bindStringOrNull(5 , model.getScreenName());
    statement.bindStringOrNull(6 , model.getActivityType());
    statement.bindStringOrNull(7 , model.getActivityName());
    statement.bindStringOrNull(8 , model.getExceptionDetail());
    statement.bindStringOrNull(9 , model.getRemarks());
    statement.bindStringOrNull(10 , model.getTimeElapsed());
    statement.bindStringOrNull(11 , model.getLogTimeStamp());
    statement.bindLong(12 , model.getLogMilliSeconds());
    statement.bindLong(13 , model.getId());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, LogTable model) {
    // ContentValues get the same Android fallback as the statement binders, so both insert paths
    // store the same value.
    String deviceTypeName3;
    if (model.getDeviceType() != null) {
      deviceTypeName3 =model.getDeviceType();
    } else {
      deviceTypeName3 ="Android";
    }
    values.put("`deviceType`", deviceTypeName3);
    values.put("`deviceId`", model.getDeviceId());
    values.put("`userId`", model.getUserId());
    values.put("`screenName`", model.getScreenName());
    values.put("`activityType`", model.getActivityType());
    values.put("`activityName`", model.getActivityName());
    values.put("`exceptionDetail`", model.getExceptionDetail());
    values.put("`remarks`", model.getRemarks());
    values.put("`timeElapsed`", model.getTimeElapsed());
    values.put("`logTimeStamp`", model.getLogTimeStamp());
    // The long goes in as is, and the keys are backtick-quoted like the SQL column names.
    values.put("`logMilliSeconds`", model.getLogMilliSeconds());
  }

  @Override
  public final void bindToContentValues(ContentValues values, LogTable model) {
    // id is added before the insert values for paths that write every column.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LogTable model) {
    // This fills the one placeholder of getDeleteStatementQuery.
    statement.bindLong(1 , model.getId());
  }

  @Override
  public final void updateAutoIncrement(LogTable model, Number id) {
    // The key from the insert is stored so later update, delete and exists calls can address the
    // row.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(LogTable model) {
    return model.getId();
  }

  @Override
  public final String getTableName() {
    return "`LogTable`";
  }

  @Override
  public final String getInsertStatementQuery() {
    // id is omitted, so SQLite's AUTOINCREMENT assigns it. There are eleven placeholders for
    // bindToInsertStatement at start 0.
    return "INSERT INTO `LogTable`(`deviceType`,`deviceId`,`userId`,`screenName`,`activityType`,`activityName`,`exceptionDetail`,`remarks`,`timeElapsed`,`logTimeStamp`,`logMilliSeconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `LogTable` SET `id`=?,`deviceType`=?,`deviceId`=?,`userId`=?,`screenName`=?,`activityType`=?,`activityName`=?,`exceptionDetail`=?,`remarks`=?,`timeElapsed`=?,`logTimeStamp`=?,`logMilliSeconds`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LogTable` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run again without error. AUTOINCREMENT keeps SQLite from reusing ids
    // of deleted rows.
    return "CREATE TABLE IF NOT EXISTS `LogTable`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `deviceType` TEXT, `deviceId` TEXT, `userId` TEXT, `screenName` TEXT, `activityType` TEXT, `activityName` TEXT, `exceptionDetail` TEXT, `remarks` TEXT, `timeElapsed` TEXT, `logTimeStamp` TEXT, `logMilliSeconds` INTEGER)";
  }

  @Override
  public final Class<LogTable> getModelClass() {
    return LogTable.class;
  }

  @Override
  public final LogTable newInstance() {
    return new LogTable();
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LogTable model) {
    // Columns are read by name, and the OrDefault getters give a default when a value is absent or
    // NULL.
    model.setId(cursor.getLongOrDefault("id"));
    // The explicit Android default mirrors the write side, so the value round-trips even when the
    // stored column is NULL.
    model.setDeviceType(cursor.getStringOrDefault("deviceType","Android"));
    model.setDeviceId(cursor.getStringOrDefault("deviceId"));
    model.setUserId(cursor.getStringOrDefault("userId"));
    model.setScreenName(cursor.getStringOrDefault("screenName"));
    model.setActivityType(cursor.getStringOrDefault("activityType"));
    model.setActivityName(cursor.getStringOrDefault("activityName"));
    model.setExceptionDetail(cursor.getStringOrDefault("exceptionDetail"));
    model.setRemarks(cursor.getStringOrDefault("remarks"));
    model.setTimeElapsed(cursor.getStringOrDefault("timeElapsed"));
    model.setLogTimeStamp(cursor.getStringOrDefault("logTimeStamp"));
    model.setLogMilliSeconds(cursor.getLongOrDefault("logMilliSeconds"));
  }

  @Override
  public final ModelSaver<LogTable> createSingleModelSaver() {
    // The auto-increment saver pairs with getAutoIncrementingId and updateAutoIncrement to handle
    // the id column.
    return new AutoIncrementModelSaver<LogTable>();
  }
}

/*
 * Maps DeltaLocation objects to the DeltaLocation SQLite table through DBFlow's ModelAdapter, with
 * six columns and id as the auto-increment primary key. The static Property fields name the
 * columns for typed queries. The bind methods copy model getters into statement slots or
 * ContentValues in the same column order as the SQL strings, and loadFromCursor copies columns
 * back through setters. The insert path leaves id to SQLite, and updateAutoIncrement writes the
 * new key back so update, delete and exists can find the row by id.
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
 * Every Property is static, so one adapter instance holds no per-row state and serves every
 * DeltaLocation passed to it.
 */
public final class DeltaLocation_Table extends ModelAdapter<DeltaLocation> {
  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(DeltaLocation.class, "id");

  public static final Property<String> deviceId = new Property<String>(DeltaLocation.class, "deviceId");

  public static final Property<String> deviceName = new Property<String>(DeltaLocation.class, "deviceName");

  public static final Property<Double> latitude = new Property<Double>(DeltaLocation.class, "latitude");

  public static final Property<Double> longitude = new Property<Double>(DeltaLocation.class, "longitude");

  public static final Property<Double> deltaDistance = new Property<Double>(DeltaLocation.class, "deltaDistance");

  /**
   * The order matches getCreationQuery and the compiled insert. getAllColumnProperties hands out
   * this shared array itself, not a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,deviceId,deviceName,latitude,longitude,deltaDistance};

  public DeltaLocation_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DeltaLocation model) {
    // Rows are matched by id alone, and exists, update and delete all key on this same column.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Property getProperty(String columnName) {
    // A bare name such as latitude is wrapped to `latitude`, so quoted and unquoted names reach
    // the same case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`deviceId`": {
        return deviceId;
      }
      case "`deviceName`": {
        return deviceName;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`deltaDistance`": {
        return deltaDistance;
      }
      // Any other name, including a column of another table, throws rather than returning null.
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
    // This insert writes id explicitly, and bindToStatement fills its six slots with id first.
    return "INSERT INTO `DeltaLocation`(`id`,`deviceId`,`deviceName`,`latitude`,`longitude`,`deltaDistance`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final boolean exists(DeltaLocation model, DatabaseWrapper wrapper) {
    // An id of zero or less counts as not yet saved, so false is returned without running the
    // count query.
    long hasId = model.getId();
    return hasId > 0 && SQLite.selectCountOf().from(DeltaLocation.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DeltaLocation model,
      int start) {
    // start shifts every slot. With 0 the five values fill slots 1-5 of getInsertStatementQuery,
    // and with 1 (from bindToStatement) they fill 2-6 after id. A null name is bound as SQL NULL.
    statement.bindStringOrNull(1 + start, model.getDeviceId());
    statement.bindStringOrNull(2 + start, model.getDeviceName());
    // The coordinates and distance go through bindDouble, which has no NULL branch like the string
    // columns.
    statement.bindDouble(3 + start, model.getLatitude());
    statement.bindDouble(4 + start, model.getLongitude());
    statement.bindDouble(5 + start, model.getDeltaDistance());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DeltaLocation model) {
    // id takes slot 1, so the remaining fields are bound with offset 1 to line up with the
    // compiled insert.
    statement.bindLong(1 , model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, DeltaLocation model) {
    // Slots 1-6 follow the SET list and slot 7 the WHERE clause. Binding the same id to both keeps
    // the key, so id 42 becomes SET `id`=42 … WHERE `id`=42.
    statement.bindLong(1 , model.getId());
    statement.bindStringOrNull(2 , model.getDeviceId());
    statement.bindStringOrNull(3 , model.getDeviceName());
    statement.bindDouble(4 , model.getLatitude());
    statement.bindDouble(5 , model.getLongitude());
    statement.bindDouble(6 , model.getDeltaDistance());
    statement.bindLong(7 , model.getId());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DeltaLocation model) {
    // The keys carry backticks to match the quoted column names. id is left out so an insert
    // through these values lets SQLite assign it.
    values.put("`deviceId`", model.getDeviceId());
    values.put("`deviceName`", model.getDeviceName());
    values.put("`latitude`", model.getLatitude());
    values.put("`longitude`", model.getLongitude());
    values.put("`deltaDistance`", model.getDeltaDistance());
  }

  @Override
  public final void bindToContentValues(ContentValues values, DeltaLocation model) {
    // id is put first and then the insert values are added, giving every column for paths that
    // write the whole row.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, DeltaLocation model) {
    // This fills the single placeholder of getDeleteStatementQuery.
    statement.bindLong(1 , model.getId());
  }

  @Override
  public final void updateAutoIncrement(DeltaLocation model, Number id) {
    // This receives the key assigned by an insert. longValue turns any Number type into the long
    // id.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(DeltaLocation model) {
    return model.getId();
  }

  @Override
  public final String getTableName() {
    return "`DeltaLocation`";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Without id, SQLite's AUTOINCREMENT picks the key. This query pairs with
    // bindToInsertStatement at start 0.
    return "INSERT INTO `DeltaLocation`(`deviceId`,`deviceName`,`latitude`,`longitude`,`deltaDistance`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `DeltaLocation` SET `id`=?,`deviceId`=?,`deviceName`=?,`latitude`=?,`longitude`=?,`deltaDistance`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `DeltaLocation` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeating this statement harmless. With AUTOINCREMENT, SQLite does not
    // reuse the ids of deleted rows.
    return "CREATE TABLE IF NOT EXISTS `DeltaLocation`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `deviceId` TEXT, `deviceName` TEXT, `latitude` REAL, `longitude` REAL, `deltaDistance` REAL)";
  }

  @Override
  public final Class<DeltaLocation> getModelClass() {
    return DeltaLocation.class;
  }

  @Override
  public final DeltaLocation newInstance() {
    return new DeltaLocation();
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, DeltaLocation model) {
    // Columns are read by name, so this order need not follow the table. The OrDefault getters
    // return a default instead of failing when a column is absent or NULL.
    model.setId(cursor.getLongOrDefault("id"));
    model.setDeviceId(cursor.getStringOrDefault("deviceId"));
    model.setDeviceName(cursor.getStringOrDefault("deviceName"));
    model.setLatitude(cursor.getDoubleOrDefault("latitude"));
    model.setLongitude(cursor.getDoubleOrDefault("longitude"));
    model.setDeltaDistance(cursor.getDoubleOrDefault("deltaDistance"));
  }

  @Override
  public final ModelSaver<DeltaLocation> createSingleModelSaver() {
    // The auto-increment saver works with getAutoIncrementingId and updateAutoIncrement to read
    // and store the row key.
    return new AutoIncrementModelSaver<DeltaLocation>();
  }
}

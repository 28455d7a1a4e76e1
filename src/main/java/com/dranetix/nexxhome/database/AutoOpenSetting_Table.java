/*
 * Maps AutoOpenSetting to the SQLite table `AutoOpenSetting` for DBFlow's ModelAdapter. It does
 * this with one Property per column, fixed SQL for create, insert, update and delete, binding
 * methods that copy the model's getters into statement slots or ContentValues, and loadFromCursor,
 * which fills a model through its setters. All of these use the same sixteen columns in the same
 * order. deviceId is the primary key and forms the WHERE clause for update, delete and exists.
 * Every write path swaps a null radius for 150, and the read path uses 150 as its fallback.
 */
package com.dranetix.nexxhome.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class AutoOpenSetting_Table extends ModelAdapter<AutoOpenSetting> {
  /**
   * Each Property ties a column name to the model class for building queries; the name must match
   * the column in the creation query exactly.
   */
  public static final Property<String> deviceId = new Property<String>(AutoOpenSetting.class, "deviceId");

  public static final Property<String> deviceName = new Property<String>(AutoOpenSetting.class, "deviceName");

  public static final Property<Boolean> isAutoOpenEnable = new Property<Boolean>(AutoOpenSetting.class, "isAutoOpenEnable");

  public static final Property<Boolean> isAutoCloseEnable = new Property<Boolean>(AutoOpenSetting.class, "isAutoCloseEnable");

  public static final Property<Double> latitude = new Property<Double>(AutoOpenSetting.class, "latitude");

  public static final Property<Double> longitude = new Property<Double>(AutoOpenSetting.class, "longitude");

  public static final Property<Integer> radius = new Property<Integer>(AutoOpenSetting.class, "radius");

  public static final Property<String> activeTimeStart = new Property<String>(AutoOpenSetting.class, "activeTimeStart");

  public static final Property<String> activeTimeEnd = new Property<String>(AutoOpenSetting.class, "activeTimeEnd");

  public static final Property<Integer> maxRadius = new Property<Integer>(AutoOpenSetting.class, "maxRadius");

  public static final Property<String> productCode = new Property<String>(AutoOpenSetting.class, "productCode");

  public static final Property<String> deviceType = new Property<String>(AutoOpenSetting.class, "deviceType");

  public static final Property<String> connectionInfo = new Property<String>(AutoOpenSetting.class, "connectionInfo");

  public static final Property<String> onEnterActivationType = new Property<String>(AutoOpenSetting.class, "onEnterActivationType");

  public static final Property<String> onExitActivationType = new Property<String>(AutoOpenSetting.class, "onExitActivationType");

  public static final Property<String> activationOption = new Property<String>(AutoOpenSetting.class, "activationOption");

  /**
   * The order here matches the column order of the insert, update and create queries and the bind
   * indexes 1 to 16, so a new column must be added at the same position in all of them.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{deviceId,deviceName,isAutoOpenEnable,isAutoCloseEnable,latitude,longitude,radius,activeTimeStart,activeTimeEnd,maxRadius,productCode,deviceType,connectionInfo,onEnterActivationType,onExitActivationType,activationOption};

  public AutoOpenSetting_Table(DatabaseDefinition definition) {
    super(definition);
  }

  @Override
  public final Class<AutoOpenSetting> getModelClass() {
    return AutoOpenSetting.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(AutoOpenSetting model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(deviceId.eq(model.getDeviceId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Sixteen placeholders in column order; bindToInsertStatement fills them, shifted by its start
    // offset.
    return "INSERT INTO `AutoOpenSetting`(`deviceId`,`deviceName`,`isAutoOpenEnable`,`isAutoCloseEnable`,`latitude`,`longitude`,`radius`,`activeTimeStart`,`activeTimeEnd`,`maxRadius`,`productCode`,`deviceType`,`connectionInfo`,`onEnterActivationType`,`onExitActivationType`,`activationOption`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Seventeen placeholders: the sixteen SET columns, then `deviceId` in the WHERE clause at
    // position 17. Both take the model's current deviceId, so the update targets the row whose key
    // equals that id.
    return "UPDATE `AutoOpenSetting` SET `deviceId`=?,`deviceName`=?,`isAutoOpenEnable`=?,`isAutoCloseEnable`=?,`latitude`=?,`longitude`=?,`radius`=?,`activeTimeStart`=?,`activeTimeEnd`=?,`maxRadius`=?,`productCode`=?,`deviceType`=?,`connectionInfo`=?,`onEnterActivationType`=?,`onExitActivationType`=?,`activationOption`=? WHERE `deviceId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `AutoOpenSetting` WHERE `deviceId`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Booleans are stored as INTEGER and coordinates as REAL. PRIMARY KEY(`deviceId`) makes a
    // second insert with the same id conflict, and IF NOT EXISTS lets the statement run again on a
    // database that already has the table.
    return "CREATE TABLE IF NOT EXISTS `AutoOpenSetting`(`deviceId` TEXT, `deviceName` TEXT, `isAutoOpenEnable` INTEGER, `isAutoCloseEnable` INTEGER, `latitude` REAL, `longitude` REAL, `radius` INTEGER, `activeTimeStart` TEXT, `activeTimeEnd` TEXT, `maxRadius` INTEGER, `productCode` TEXT, `deviceType` TEXT, `connectionInfo` TEXT, `onEnterActivationType` TEXT, `onExitActivationType` TEXT, `activationOption` TEXT, PRIMARY KEY(`deviceId`))";
  }

  @Override
  public final String getTableName() {
    // Returned quoted with backticks, the same way the table name appears in the SQL strings.
    return "`AutoOpenSetting`";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AutoOpenSetting model,
      int start) {
    statement.bindStringOrNull(1 + start, model.getDeviceId());
    statement.bindStringOrNull(2 + start, model.getDeviceName());
    // SQLite has no boolean type, so the flags are written as 1L or 0L; loadFromCursor turns them
    // back with getBoolean.
    statement.bindLong(3 + start, model.isAutoOpenEnable() ? 1L : 0L);
    statement.bindLong(4 + start, model.isAutoCloseEnable() ? 1L : 0L);
    statement.bindDouble(5 + start, model.getLatitude());
    statement.bindDouble(6 + start, model.getLongitude());
    // A null radius is bound as 150 instead of NULL, so a model inserted with radius null is
    // stored as 150.
    if (model.getRadius() != null) {
      statement.bindNumber(7 + start, model.getRadius());
    } else {
      statement.bindLong(7 + start, 150L);
    }
    statement.bindStringOrNull(8 + start, model.getActiveTimeStart());
    statement.bindStringOrNull(9 + start, model.getActiveTimeEnd());
    statement.bindLong(10 + start, model.getMaxRadius());
    statement.bindStringOrNull(11 + start, model.getProductCode());
    statement.bindStringOrNull(12 + start, model.getDeviceType());
    statement.bindStringOrNull(13 + start, model.getConnectionInfo());
    statement.bindStringOrNull(14 + start, model.getOnEnterActivationType());
    statement.bindStringOrNull(15 + start, model.getOnExitActivationType());
    statement.bindStringOrNull(16 + start, model.getActivationOption());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, AutoOpenSetting model) {
    statement.bindStringOrNull(1, model.getDeviceId());
    statement.bindStringOrNull(2, model.getDeviceName());
    statement.bindLong(3, model.isAutoOpenEnable() ? 1L : 0L);
    statement.bindLong(4, model.isAutoCloseEnable() ? 1L : 0L);
    statement.bindDouble(5, model.getLatitude());
    statement.bindDouble(6, model.getLongitude());
    if (model.getRadius() != null) {
      statement.bindNumber(7, model.getRadius());
    } else {
      statement.bindLong(7, 150L);
    }
    statement.bindStringOrNull(8, model.getActiveTimeStart());
    statement.bindStringOrNull(9, model.getActiveTimeEnd());
    statement.bindLong(10, model.getMaxRadius());
    statement.bindStringOrNull(11, model.getProductCode());
    statement.bindStringOrNull(12, model.getDeviceType());
    statement.bindStringOrNull(13, model.getConnectionInfo());
    statement.bindStringOrNull(14, model.getOnEnterActivationType());
    statement.bindStringOrNull(15, model.getOnExitActivationType());
    statement.bindStringOrNull(16, model.getActivationOption());
    // Binds the WHERE `deviceId`=? placeholder, the seventeenth in the update query.
    statement.bindStringOrNull(17, model.getDeviceId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, AutoOpenSetting model) {
    // The delete query has a single placeholder, so only the key is bound.
    statement.bindStringOrNull(1, model.getDeviceId());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, AutoOpenSetting model) {
    values.put("`deviceId`", model.getDeviceId());
    values.put("`deviceName`", model.getDeviceName());
    values.put("`isAutoOpenEnable`", model.isAutoOpenEnable() ? 1 : 0);
    values.put("`isAutoCloseEnable`", model.isAutoCloseEnable() ? 1 : 0);
    values.put("`latitude`", model.getLatitude());
    values.put("`longitude`", model.getLongitude());
    if (model.getRadius() != null) {
      values.put("`radius`", model.getRadius());
    } else {
      values.put("`radius`", 150);
    }
    values.put("`activeTimeStart`", model.getActiveTimeStart());
    values.put("`activeTimeEnd`", model.getActiveTimeEnd());
    values.put("`maxRadius`", model.getMaxRadius());
    values.put("`productCode`", model.getProductCode());
    values.put("`deviceType`", model.getDeviceType());
    values.put("`connectionInfo`", model.getConnectionInfo());
    values.put("`onEnterActivationType`", model.getOnEnterActivationType());
    values.put("`onExitActivationType`", model.getOnExitActivationType());
    values.put("`activationOption`", model.getActivationOption());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, AutoOpenSetting model) {
    // Columns are read by name, so the order of columns in the cursor does not matter here.
    model.setDeviceId(cursor.getStringOrDefault("deviceId"));
    model.setDeviceName(cursor.getStringOrDefault("deviceName"));
    // An index of -1 means the cursor has no such column; an absent column or a NULL value both
    // leave the flag false.
    int index_IsAutoOpenEnable = cursor.getColumnIndex("isAutoOpenEnable");
    if (index_IsAutoOpenEnable != -1 && !cursor.isNull(index_IsAutoOpenEnable)) {
      model.setAutoOpenEnable(cursor.getBoolean(index_IsAutoOpenEnable));
    } else {
      model.setAutoOpenEnable(false);
    }
    int index_IsAutoCloseEnable = cursor.getColumnIndex("isAutoCloseEnable");
    if (index_IsAutoCloseEnable != -1 && !cursor.isNull(index_IsAutoCloseEnable)) {
      model.setAutoCloseEnable(cursor.getBoolean(index_IsAutoCloseEnable));
    } else {
      model.setAutoCloseEnable(false);
    }
    model.setLatitude(cursor.getDoubleOrDefault("latitude"));
    model.setLongitude(cursor.getDoubleOrDefault("longitude"));
    // Falls back to 150, the same value the write paths store for a null radius, so a stored null
    // always comes back as 150 and never as null.
    model.setRadius(cursor.getIntOrDefault("radius",150));
    model.setActiveTimeStart(cursor.getStringOrDefault("activeTimeStart"));
    model.setActiveTimeEnd(cursor.getStringOrDefault("activeTimeEnd"));
    // maxRadius is a primitive, so a missing or NULL value becomes 0 instead of null.
    model.setMaxRadius(cursor.getIntOrDefault("maxRadius", 0));
    model.setProductCode(cursor.getStringOrDefault("productCode"));
    model.setDeviceType(cursor.getStringOrDefault("deviceType"));
    model.setConnectionInfo(cursor.getStringOrDefault("connectionInfo"));
    model.setOnEnterActivationType(cursor.getStringOrDefault("onEnterActivationType"));
    model.setOnExitActivationType(cursor.getStringOrDefault("onExitActivationType"));
    model.setActivationOption(cursor.getStringOrDefault("activationOption"));
  }

  @Override
  public final boolean exists(AutoOpenSetting model, DatabaseWrapper wrapper) {
    // Runs a COUNT query restricted by the primary clause; hasData is true when a row with this
    // model's deviceId exists.
    return SQLite.selectCountOf()
    .from(AutoOpenSetting.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final AutoOpenSetting newInstance() {
    // Gives a blank model: radius and the strings null, flags false, numbers 0.
    return new AutoOpenSetting();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks to a bare name, so "radius" and "`radius`" both reach the same
    // case; any name not listed here goes to the default branch.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`deviceId`": {
        return deviceId;
      }
      case "`deviceName`": {
        return deviceName;
      }
      case "`isAutoOpenEnable`": {
        return isAutoOpenEnable;
      }
      case "`isAutoCloseEnable`": {
        return isAutoCloseEnable;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`radius`": {
        return radius;
      }
      case "`activeTimeStart`": {
        return activeTimeStart;
      }
      case "`activeTimeEnd`": {
        return activeTimeEnd;
      }
      case "`maxRadius`": {
        return maxRadius;
      }
      case "`productCode`": {
        return productCode;
      }
      case "`deviceType`": {
        return deviceType;
      }
      case "`connectionInfo`": {
        return connectionInfo;
      }
      case "`onEnterActivationType`": {
        return onEnterActivationType;
      }
      case "`onExitActivationType`": {
        return onExitActivationType;
      }
      case "`activationOption`": {
        return activationOption;
      }
      default: {
        // Thrown for any name that is not one of this table's sixteen columns, for example a
        // column of another table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}

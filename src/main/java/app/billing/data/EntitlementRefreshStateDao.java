/*
 * Stores a single refresh-state record in the billing_entitlement_refresh_state table and reads it
 * back. The insert adapter binds the entity's four fields into an INSERT OR REPLACE, so writing
 * with an existing singletonId overwrites that row. readState fetches the row with singletonId 1
 * and maps it to an entity, or to null when the row is absent. observe wraps readState in a Room
 * flow, which re-reads the row whenever Room reports a change to that table.
 */
package app.billing.data;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

public final class EntitlementRefreshStateDao implements EntitlementRefreshSource {
  private final RoomDatabase database;
  /**
   * Binds the entity's fields to the four placeholders in the same order as the column list in
   * createQuery, so the two must change together.
   */
  private final EntityInsertAdapter<BillingEntitlementRefreshEntity> insertAdapter;

  public EntitlementRefreshStateDao(RoomDatabase database) {
    this.database = database;
    this.insertAdapter =
        new EntityInsertAdapter<BillingEntitlementRefreshEntity>() {
          @Override
          protected void bind(SQLiteStatement statement, BillingEntitlementRefreshEntity state) {
            statement.bindLong(1, state.getSingletonId());
            // A null fingerprint is stored as SQL NULL, and readState maps that back to null
            // through isNull.
            if (state.getCatalogFingerprint() == null) {
              statement.bindNull(2);
            } else {
              statement.bindText(2, state.getCatalogFingerprint());
            }
            statement.bindLong(3, state.getRefreshedAtMillis());
            // The boolean is stored as 1 or 0, and readState reads any nonzero value back as true.
            statement.bindLong(4, state.getCompleteSnapshot() ? 1 : 0);
          }

          @Override
          protected String createQuery() {
            return "INSERT OR REPLACE INTO `billing_entitlement_refresh_state` (`singletonId`,`catalogFingerprint`,`refreshedAtMillis`,`completeSnapshot`) VALUES (?,?,?,?)";
          }
        };
  }

  /** Reads the single refresh state row, or null when it does not exist. */
  public static BillingEntitlementRefreshEntity readState(SQLiteConnection connection) {
    // Only the row with id 1 is read, so a row written under any other singletonId is never
    // returned here.
    SQLiteStatement statement =
        connection.prepare(
            "SELECT * FROM billing_entitlement_refresh_state WHERE singletonId = 1 LIMIT 1");
    try {
      // Columns are looked up by name, which throws if one is missing, so the column order of
      // SELECT * does not matter.
      int singletonIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "singletonId");
      int fingerprintIndex =
          SQLiteStatementUtil.getColumnIndexOrThrow(statement, "catalogFingerprint");
      int refreshedAtIndex =
          SQLiteStatementUtil.getColumnIndexOrThrow(statement, "refreshedAtMillis");
      int completeSnapshotIndex =
          SQLiteStatementUtil.getColumnIndexOrThrow(statement, "completeSnapshot");
      BillingEntitlementRefreshEntity state = null;
      // On an empty table step returns false, and the method returns null.
      if (statement.step()) {
        int singletonId = (int) statement.getLong(singletonIdIndex);
        String catalogFingerprint =
            statement.isNull(fingerprintIndex) ? null : statement.getText(fingerprintIndex);
        long refreshedAtMillis = statement.getLong(refreshedAtIndex);
        boolean completeSnapshot = (int) statement.getLong(completeSnapshotIndex) != 0;
        state =
            new BillingEntitlementRefreshEntity(
                singletonId, catalogFingerprint, refreshedAtMillis, completeSnapshot);
      }
      return state;
    } finally {
      // Closing in finally releases the statement even when a column lookup throws.
      statement.close();
    }
  }

  /**
   * Returns an empty list because every column is bound and read directly, with no type
   * converters.
   */
  public static List getRequiredConverters() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public Flow observe() {
    return FlowUtil.createFlow(
        database,
        false,
        new String[] {"billing_entitlement_refresh_state"},
        connection -> readState(connection));
  }
}

/*
 * Maps ProductDetail rows to and from the billing_purchases table. The insert adapter binds eleven
 * fields into an INSERT OR REPLACE, so a row that conflicts on a unique key is replaced instead of
 * failing. readPurchases turns every stored row into a ProductDetail, newest lastSeenAt first.
 * observe wraps readPurchases in a Room flow, which emits a fresh list each time billing_purchases
 * is reported changed.
 */
package app.billing.data;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

public final class PurchaseDao implements FlowQuerySource {
  private final RoomDatabase database;
  /**
   * Binds a ProductDetail to placeholders 1 to 11 in the order of createQuery's column list, so
   * adding or reordering a column means changing both places.
   */
  private final EntityInsertAdapter<ProductDetail> insertAdapter;

  public PurchaseDao(RoomDatabase database) {
    this.database = database;
    this.insertAdapter =
        new EntityInsertAdapter<ProductDetail>() {
          @Override
          protected void bind(SQLiteStatement statement, ProductDetail row) {
            // Each nullable text field is bound as SQL NULL when it is null, and readPurchases
            // restores null for it through isNull.
            if (row.getPurchaseToken() == null) {
              statement.bindNull(1);
            } else {
              statement.bindText(1, row.getPurchaseToken());
            }
            if (row.getProductId() == null) {
              statement.bindNull(2);
            } else {
              statement.bindText(2, row.getProductId());
            }
            if (row.getProductType() == null) {
              statement.bindNull(3);
            } else {
              statement.bindText(3, row.getProductType());
            }
            if (row.getOrderId() == null) {
              statement.bindNull(4);
            } else {
              statement.bindText(4, row.getOrderId());
            }
            // purchaseTime and lastSeenAt are primitive longs, so they are always bound directly
            // without a null check.
            statement.bindLong(5, row.getPurchaseTime());
            if (row.getPurchaseState() == null) {
              statement.bindNull(6);
            } else {
              statement.bindText(6, row.getPurchaseState());
            }
            // Booleans are stored as 1 for true and 0 for false.
            statement.bindLong(7, row.getAcknowledged() ? 1 : 0);
            statement.bindLong(8, row.getAutoRenewing() ? 1 : 0);
            if (row.getOriginalJson() == null) {
              statement.bindNull(9);
            } else {
              statement.bindText(9, row.getOriginalJson());
            }
            if (row.getSignature() == null) {
              statement.bindNull(10);
            } else {
              statement.bindText(10, row.getSignature());
            }
            statement.bindLong(11, row.getLastSeenAt());
          }

          @Override
          protected String createQuery() {
            return "INSERT OR REPLACE INTO `billing_purchases` (`purchaseToken`,`productId`,`productType`,`orderId`,`purchaseTime`,`purchaseState`,`acknowledged`,`autoRenewing`,`originalJson`,`signature`,`lastSeenAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
          }
        };
  }

  /** Reads all stored purchases, most recently seen first. */
  public static List<ProductDetail> readPurchases(SQLiteConnection connection) {
    SQLiteStatement statement =
        connection.prepare("SELECT * FROM billing_purchases ORDER BY lastSeenAt DESC");
    try {
      // Indexes are resolved by name once, before the loop, and a missing column throws before any
      // row is read.
      int tokenIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseToken");
      int productIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "productId");
      int productTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "productType");
      int orderIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "orderId");
      int purchaseTimeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseTime");
      int purchaseStateIndex =
          SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseState");
      int acknowledgedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "acknowledged");
      int autoRenewingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "autoRenewing");
      int originalJsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "originalJson");
      int signatureIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signature");
      int lastSeenAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastSeenAt");
      // An empty table yields an empty list, never null.
      List<ProductDetail> rows = new ArrayList<>();
      while (statement.step()) {
        String purchaseToken = statement.isNull(tokenIndex) ? null : statement.getText(tokenIndex);
        String productId =
            statement.isNull(productIdIndex) ? null : statement.getText(productIdIndex);
        String productType =
            statement.isNull(productTypeIndex) ? null : statement.getText(productTypeIndex);
        String orderId = statement.isNull(orderIdIndex) ? null : statement.getText(orderIdIndex);
        long purchaseTime = statement.getLong(purchaseTimeIndex);
        String purchaseState =
            statement.isNull(purchaseStateIndex) ? null : statement.getText(purchaseStateIndex);
        // Any nonzero stored value reads as true: 1 becomes true and 0 becomes false.
        boolean acknowledged = (int) statement.getLong(acknowledgedIndex) != 0;
        boolean autoRenewing = (int) statement.getLong(autoRenewingIndex) != 0;
        String originalJson =
            statement.isNull(originalJsonIndex) ? null : statement.getText(originalJsonIndex);
        String signature =
            statement.isNull(signatureIndex) ? null : statement.getText(signatureIndex);
        long lastSeenAt = statement.getLong(lastSeenAtIndex);
        rows.add(
            new ProductDetail(
                purchaseToken,
                productId,
                productType,
                orderId,
                purchaseTime,
                purchaseState,
                acknowledged,
                autoRenewing,
                originalJson,
                signature,
                lastSeenAt));
      }
      return rows;
    } finally {
      // Closing in finally releases the statement even if mapping a row throws.
      statement.close();
    }
  }

  /**
   * Returns an empty list because all eleven columns map to strings, longs or booleans without
   * converters.
   */
  public static List getRequiredConverters() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public Flow observe() {
    // false runs the read outside a transaction, and each invalidation of billing_purchases
    // re-runs readPurchases and emits the full list again.
    return FlowUtil.createFlow(
        database, false, new String[] {"billing_purchases"}, connection -> readPurchases(connection));
  }
}

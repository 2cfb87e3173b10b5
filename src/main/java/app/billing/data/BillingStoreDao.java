/*
 * Reads and writes four SQLite tables of billing catalog rows (products, base plans, offers and
 * pricing phases) through Room, filling in the abstract operations of BillingDataSource. Each save
 * method hands a list of entities to a per-table insert adapter built once in the constructor,
 * which binds every field by position into an INSERT OR REPLACE statement, and each clear method
 * empties one table with an unfiltered DELETE. Reads map each result row back into an entity by
 * looking up column indexes by name, turning SQL NULL into Java null and stored 0/1 integers into
 * booleans. All methods share the one RoomDatabase given to the constructor, and refresh wraps the
 * base class's own logic in a single transaction so whatever it does on this database commits or
 * rolls back as one unit.
 */
package app.billing.data;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Data source over the billing_products, billing_base_plans, billing_offers and
 * billing_pricing_phases tables. Writes and clears run as write transactions, one-shot reads run
 * read-only outside a transaction, and the observe methods return Flows that re-run their query
 * when their one table changes.
 */
@SuppressWarnings("unchecked")
public final class BillingStoreDao extends BillingDataSource {
   /**
    * Shared by every query, clear, save and observe method below; each call borrows a connection
    * from it for the length of one lambda, and the flows use it to watch table changes.
    */
   private final RoomDatabase __db;
   /**
    * Insert adapters, one per table, are created once in the constructor and reused by every save
    * call, so the INSERT text and the bind logic live in exactly one place per table and must stay
    * in step with the entity classes' fields.
    */
   private final EntityInsertAdapter<BillingProductEntity> __insertAdapterOfBillingProductEntity;
   private final EntityInsertAdapter<BillingBasePlanEntity> __insertAdapterOfBillingBasePlanEntity;
   private final EntityInsertAdapter<BillingOfferEntity> __insertAdapterOfBillingOfferEntity;
   private final EntityInsertAdapter<BillingPricingPhaseEntity> __insertAdapterOfBillingPricingPhaseEntity;

   /**
    * Only assigns fields; no SQL runs here, so building the DAO does not touch the database until
    * a method is called.
    */
   public BillingStoreDao(RoomDatabase db) {
      this.__db = db;
      // Writes product rows; the six bind positions below follow the column list in createQuery,
      // so adding or reordering a column means editing both the SQL text and the bind calls
      // together.
      this.__insertAdapterOfBillingProductEntity = new EntityInsertAdapter<BillingProductEntity>() {
         @Override
         protected String createQuery() {
            // INSERT OR REPLACE makes a save of an existing key overwrite that row instead of
            // failing, so saving the same product twice leaves one row holding the latest values;
            // rows not in the saved list are left untouched.
            return "INSERT OR REPLACE INTO `billing_products` (`productId`,`productType`,`title`,`description`,`name`,`lastFetchedAt`) VALUES (?,?,?,?,?,?)";
         }

         @Override
         protected void bind(SQLiteStatement statement, BillingProductEntity entity) {
            // Each text field is bound as SQL NULL when the getter returns null, since bindText
            // needs a real string; placeholders are 1-based, so position 1 is productId.
            if (entity.getProductId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindText(1, entity.getProductId());
            }

            if (entity.getProductType() == null) {
               statement.bindNull(2);
            } else {
               statement.bindText(2, entity.getProductType());
            }

            if (entity.getTitle() == null) {
               statement.bindNull(3);
            } else {
               statement.bindText(3, entity.getTitle());
            }

            if (entity.getDescription() == null) {
               statement.bindNull(4);
            } else {
               statement.bindText(4, entity.getDescription());
            }

            if (entity.getName() == null) {
               statement.bindNull(5);
            } else {
               statement.bindText(5, entity.getName());
            }

            // lastFetchedAt is a primitive long, so it is bound directly with no null branch and
            // every saved product always carries a value in this column.
            statement.bindLong(6, entity.getLastFetchedAt());
         }
      };
      // Writes base-plan rows with seven placeholders in the same order as the column list; the
      // first placeholder is the id column, bound separately from productId and basePlanId.
      this.__insertAdapterOfBillingBasePlanEntity = new EntityInsertAdapter<BillingBasePlanEntity>() {
         @Override
         protected String createQuery() {
            return "INSERT OR REPLACE INTO `billing_base_plans` (`id`,`productId`,`basePlanId`,`billingPeriod`,`priceFormatted`,`priceAmountMicros`,`priceCurrencyCode`) VALUES (?,?,?,?,?,?,?)";
         }

         @Override
         protected void bind(SQLiteStatement statement, BillingBasePlanEntity entity) {
            if (entity.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindText(1, entity.getId());
            }

            if (entity.getProductId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindText(2, entity.getProductId());
            }

            if (entity.getBasePlanId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindText(3, entity.getBasePlanId());
            }

            if (entity.getBillingPeriod() == null) {
               statement.bindNull(4);
            } else {
               statement.bindText(4, entity.getBillingPeriod());
            }

            if (entity.getPriceFormatted() == null) {
               statement.bindNull(5);
            } else {
               statement.bindText(5, entity.getPriceFormatted());
            }

            // priceAmountMicros is a nullable Long here, unlike the primitive in the pricing-phase
            // adapter, so a base plan without a price amount is stored as NULL rather than as 0.
            if (entity.getPriceAmountMicros() == null) {
               statement.bindNull(6);
            } else {
               statement.bindLong(6, entity.getPriceAmountMicros());
            }

            if (entity.getPriceCurrencyCode() == null) {
               statement.bindNull(7);
            } else {
               statement.bindText(7, entity.getPriceCurrencyCode());
            }
         }
      };
      // Writes offer rows with eight placeholders; the pricing phases of an offer are carried as
      // one text value in pricingPhasesJson, stored as-is without parsing.
      this.__insertAdapterOfBillingOfferEntity = new EntityInsertAdapter<BillingOfferEntity>() {
         @Override
         protected String createQuery() {
            return "INSERT OR REPLACE INTO `billing_offers` (`id`,`productId`,`basePlanId`,`offerId`,`offerToken`,`pricingPhasesJson`,`hasFreeTrial`,`hasDiscount`) VALUES (?,?,?,?,?,?,?,?)";
         }

         @Override
         protected void bind(SQLiteStatement statement, BillingOfferEntity entity) {
            if (entity.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindText(1, entity.getId());
            }

            if (entity.getProductId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindText(2, entity.getProductId());
            }

            if (entity.getBasePlanId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindText(3, entity.getBasePlanId());
            }

            if (entity.getOfferId() == null) {
               statement.bindNull(4);
            } else {
               statement.bindText(4, entity.getOfferId());
            }

            if (entity.getOfferToken() == null) {
               statement.bindNull(5);
            } else {
               statement.bindText(5, entity.getOfferToken());
            }

            if (entity.getPricingPhasesJson() == null) {
               statement.bindNull(6);
            } else {
               statement.bindText(6, entity.getPricingPhasesJson());
            }

            // SQLite has no boolean type, so each flag is stored as an integer: true binds 1 and
            // false binds 0, which the readers turn back into booleans by testing for nonzero.
            long _tmp = entity.getHasFreeTrial() ? 1L : 0L;
            statement.bindLong(7, _tmp);
            long _tmp_1 = entity.getHasDiscount() ? 1L : 0L;
            statement.bindLong(8, _tmp_1);
         }
      };
      // Writes pricing-phase rows with eleven placeholders; phaseIndex, priceAmountMicros and
      // billingCycleCount are primitives and are bound without null checks, while the text columns
      // may be NULL.
      this.__insertAdapterOfBillingPricingPhaseEntity = new EntityInsertAdapter<BillingPricingPhaseEntity>() {
         @Override
         protected String createQuery() {
            return "INSERT OR REPLACE INTO `billing_pricing_phases` (`id`,`productId`,`basePlanId`,`offerId`,`phaseIndex`,`formattedPrice`,`priceAmountMicros`,`priceCurrencyCode`,`billingPeriod`,`billingCycleCount`,`recurrenceMode`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         protected void bind(SQLiteStatement statement, BillingPricingPhaseEntity entity) {
            if (entity.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindText(1, entity.getId());
            }

            if (entity.getProductId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindText(2, entity.getProductId());
            }

            if (entity.getBasePlanId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindText(3, entity.getBasePlanId());
            }

            if (entity.getOfferId() == null) {
               statement.bindNull(4);
            } else {
               statement.bindText(4, entity.getOfferId());
            }

            // phaseIndex is an int widened to long for bindLong; it is the last key used in the
            // pricing-phase sort, so it decides the order of phases within one offer.
            statement.bindLong(5, entity.getPhaseIndex());
            if (entity.getFormattedPrice() == null) {
               statement.bindNull(6);
            } else {
               statement.bindText(6, entity.getFormattedPrice());
            }

            // Here priceAmountMicros is a primitive long, so a pricing phase always stores a
            // number, whereas the base-plan column of the same name may hold NULL.
            statement.bindLong(7, entity.getPriceAmountMicros());
            if (entity.getPriceCurrencyCode() == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, entity.getPriceCurrencyCode());
            }

            if (entity.getBillingPeriod() == null) {
               statement.bindNull(9);
            } else {
               statement.bindText(9, entity.getBillingPeriod());
            }

            // billingCycleCount is bound as a plain integer; whatever value the entity holds,
            // including 0, is stored unchanged.
            statement.bindLong(10, entity.getBillingCycleCount());
            if (entity.getRecurrenceMode() == null) {
               statement.bindNull(11);
            } else {
               statement.bindText(11, entity.getRecurrenceMode());
            }
         }
      };
   }

   /**
    * Empties billing_base_plans completely; the save methods only add or replace rows, so this is
    * the only way here to drop base plans that no longer appear in a newer list.
    */
   @Override
   protected Object clearBasePlans(Continuation<? super Unit> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         final String _sql = "DELETE FROM billing_base_plans";
         // The DELETE has no WHERE clause and no placeholders, so nothing is bound before
         // stepping.
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            // A single step runs the DELETE to completion; a DELETE returns no rows, so the step
            // result is not needed.
            _stmt.step();
            return Unit.INSTANCE;
         } finally {
            // Closing in finally releases the prepared statement even when step throws, so a
            // failed delete does not leave the statement open on the connection.
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Empties billing_offers, including rows whose offerId is NULL, by the same prepare, step once
    * and close pattern as the other clear methods.
    */
   @Override
   protected Object clearOffers(Continuation<? super Unit> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         final String _sql = "DELETE FROM billing_offers";
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            _stmt.step();
            return Unit.INSTANCE;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Empties billing_pricing_phases; rows of the other tables are untouched, so clearing phases
    * alone can leave offers whose pricingPhasesJson still describes phases no longer in this
    * table.
    */
   @Override
   protected Object clearPricingPhases(Continuation<? super Unit> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         final String _sql = "DELETE FROM billing_pricing_phases";
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            _stmt.step();
            return Unit.INSTANCE;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Empties billing_products only; base plans, offers and pricing phases that carry the same
    * productId stay in their tables unless their own clear method is also called.
    */
   @Override
   protected Object clearProducts(Continuation<? super Unit> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         final String _sql = "DELETE FROM billing_products";
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            _stmt.step();
            return Unit.INSTANCE;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Looks up one base plan by the pair of productId and basePlanId and resumes the continuation
    * with the entity, or with null when no row matches.
    */
   @Override
   public Object queryBasePlan(String productId, String basePlanId,
      Continuation<? super BillingBasePlanEntity> $completion) {
      // LIMIT 1 stops after the first matching row, so if several rows share the same productId
      // and basePlanId only one of them is returned.
      final String _sql = "SELECT * FROM billing_base_plans WHERE productId = ? AND basePlanId = ? LIMIT 1";
      return DBUtil.performSuspending(__db, true, false, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            // A null argument is bound as SQL NULL; in SQL a comparison with NULL using = is never
            // true, so a null productId or basePlanId makes the lookup return null.
            if (productId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindText(1, productId);
            }

            if (basePlanId == null) {
               _stmt.bindNull(2);
            } else {
               _stmt.bindText(2, basePlanId);
            }

            // Column indexes are resolved by name once, before any row is stepped, so the order of
            // columns that SELECT * yields does not matter; a column missing from the table makes
            // getColumnIndexOrThrow throw instead of reading a wrong column.
            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            final int _columnIndexOfBillingPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingPeriod");
            final int _columnIndexOfPriceFormatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceFormatted");
            final int _columnIndexOfPriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAmountMicros");
            final int _columnIndexOfPriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceCurrencyCode");
            final BillingBasePlanEntity _result;
            // step returns false when the query produced no row, which is the path that yields a
            // null result rather than an entity with empty fields.
            if (_stmt.step()) {
               final String _tmpId;
               if (_stmt.isNull(_columnIndexOfId)) {
                  _tmpId = null;
               } else {
                  _tmpId = _stmt.getText(_columnIndexOfId);
               }

               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpBasePlanId;
               if (_stmt.isNull(_columnIndexOfBasePlanId)) {
                  _tmpBasePlanId = null;
               } else {
                  _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId);
               }

               final String _tmpBillingPeriod;
               if (_stmt.isNull(_columnIndexOfBillingPeriod)) {
                  _tmpBillingPeriod = null;
               } else {
                  _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod);
               }

               final String _tmpPriceFormatted;
               if (_stmt.isNull(_columnIndexOfPriceFormatted)) {
                  _tmpPriceFormatted = null;
               } else {
                  _tmpPriceFormatted = _stmt.getText(_columnIndexOfPriceFormatted);
               }

               // Read into a boxed Long so a NULL price amount survives as null; reading with
               // getLong alone would give no way to tell NULL from a stored value.
               final Long _tmpPriceAmountMicros;
               if (_stmt.isNull(_columnIndexOfPriceAmountMicros)) {
                  _tmpPriceAmountMicros = null;
               } else {
                  _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros);
               }

               final String _tmpPriceCurrencyCode;
               if (_stmt.isNull(_columnIndexOfPriceCurrencyCode)) {
                  _tmpPriceCurrencyCode = null;
               } else {
                  _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode);
               }

               // The constructor arguments follow the entity's parameter order, which differs from
               // nothing here only because the column list and constructor share the same field
               // order; reordering either one must be mirrored.
               _result = new BillingBasePlanEntity(_tmpId,_tmpProductId,_tmpBasePlanId,_tmpBillingPeriod,_tmpPriceFormatted,_tmpPriceAmountMicros,_tmpPriceCurrencyCode);
            } else {
               _result = null;
            }

            return _result;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Fetches the single offer row attached directly to a base plan, meaning the row for the given
    * productId and basePlanId whose offerId column is NULL.
    */
   @Override
   public Object queryBasePlanOffer(String productId, String basePlanId,
      Continuation<? super BillingOfferEntity> $completion) {
      // offerId IS NULL picks only offer rows without an offer id; rows with any offerId, even an
      // empty string, are excluded because an empty string is not NULL.
      final String _sql = "SELECT * FROM billing_offers WHERE productId = ? AND basePlanId = ? AND offerId IS NULL LIMIT 1";
      return DBUtil.performSuspending(__db, true, false, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            // As with queryBasePlan, a null productId or basePlanId binds NULL and can never
            // satisfy the = comparison, so the method then returns null.
            if (productId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindText(1, productId);
            }

            if (basePlanId == null) {
               _stmt.bindNull(2);
            } else {
               _stmt.bindText(2, basePlanId);
            }

            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            final int _columnIndexOfOfferId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerId");
            final int _columnIndexOfOfferToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerToken");
            final int _columnIndexOfPricingPhasesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingPhasesJson");
            final int _columnIndexOfHasFreeTrial = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasFreeTrial");
            final int _columnIndexOfHasDiscount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasDiscount");
            final BillingOfferEntity _result;
            if (_stmt.step()) {
               final String _tmpId;
               if (_stmt.isNull(_columnIndexOfId)) {
                  _tmpId = null;
               } else {
                  _tmpId = _stmt.getText(_columnIndexOfId);
               }

               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpBasePlanId;
               if (_stmt.isNull(_columnIndexOfBasePlanId)) {
                  _tmpBasePlanId = null;
               } else {
                  _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId);
               }

               final String _tmpOfferId;
               if (_stmt.isNull(_columnIndexOfOfferId)) {
                  _tmpOfferId = null;
               } else {
                  _tmpOfferId = _stmt.getText(_columnIndexOfOfferId);
               }

               final String _tmpOfferToken;
               if (_stmt.isNull(_columnIndexOfOfferToken)) {
                  _tmpOfferToken = null;
               } else {
                  _tmpOfferToken = _stmt.getText(_columnIndexOfOfferToken);
               }

               final String _tmpPricingPhasesJson;
               if (_stmt.isNull(_columnIndexOfPricingPhasesJson)) {
                  _tmpPricingPhasesJson = null;
               } else {
                  _tmpPricingPhasesJson = _stmt.getText(_columnIndexOfPricingPhasesJson);
               }

               // The flag is read as an integer and compared with zero, so a stored 1 becomes true
               // and a stored 0 becomes false, matching what the offer adapter writes.
               final boolean _tmpHasFreeTrial;
               final int _tmp;
               _tmp = (int) (_stmt.getLong(_columnIndexOfHasFreeTrial));
               _tmpHasFreeTrial = _tmp != 0;
               final boolean _tmpHasDiscount;
               final int _tmp_1;
               _tmp_1 = (int) (_stmt.getLong(_columnIndexOfHasDiscount));
               _tmpHasDiscount = _tmp_1 != 0;
               // Booleans are primitives in the entity, so unlike the text fields they are never
               // null after reading.
               _result = new BillingOfferEntity(_tmpId,_tmpProductId,_tmpBasePlanId,_tmpOfferId,_tmpOfferToken,_tmpPricingPhasesJson,_tmpHasFreeTrial,_tmpHasDiscount);
            } else {
               _result = null;
            }

            return _result;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Reads every base plan at once and resumes with a list; an empty table yields an empty list,
    * never null.
    */
   @Override
   public Object queryBasePlans(Continuation<? super List<BillingBasePlanEntity>> $completion) {
      // Sorting by productId then basePlanId groups plans of one product together; for example
      // rows (p2, m), (p1, y), (p1, a) come back as (p1, a), (p1, y), (p2, m).
      final String _sql = "SELECT * FROM billing_base_plans ORDER BY productId, basePlanId";
      return DBUtil.performSuspending(__db, true, false, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            final int _columnIndexOfBillingPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingPeriod");
            final int _columnIndexOfPriceFormatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceFormatted");
            final int _columnIndexOfPriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAmountMicros");
            final int _columnIndexOfPriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceCurrencyCode");
            // The list is created before stepping, so a query with no rows returns this empty
            // list.
            final List<BillingBasePlanEntity> _result = new ArrayList<BillingBasePlanEntity>();
            // Each step advances one row; the loop ends when step returns false after the last
            // row, so rows are added in the ORDER BY order.
            while (_stmt.step()) {
               final BillingBasePlanEntity _item;
               final String _tmpId;
               if (_stmt.isNull(_columnIndexOfId)) {
                  _tmpId = null;
               } else {
                  _tmpId = _stmt.getText(_columnIndexOfId);
               }

               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpBasePlanId;
               if (_stmt.isNull(_columnIndexOfBasePlanId)) {
                  _tmpBasePlanId = null;
               } else {
                  _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId);
               }

               final String _tmpBillingPeriod;
               if (_stmt.isNull(_columnIndexOfBillingPeriod)) {
                  _tmpBillingPeriod = null;
               } else {
                  _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod);
               }

               final String _tmpPriceFormatted;
               if (_stmt.isNull(_columnIndexOfPriceFormatted)) {
                  _tmpPriceFormatted = null;
               } else {
                  _tmpPriceFormatted = _stmt.getText(_columnIndexOfPriceFormatted);
               }

               final Long _tmpPriceAmountMicros;
               if (_stmt.isNull(_columnIndexOfPriceAmountMicros)) {
                  _tmpPriceAmountMicros = null;
               } else {
                  _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros);
               }

               final String _tmpPriceCurrencyCode;
               if (_stmt.isNull(_columnIndexOfPriceCurrencyCode)) {
                  _tmpPriceCurrencyCode = null;
               } else {
                  _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode);
               }

               // A new entity is built per row from values read in this iteration, so no state is
               // carried over between rows.
               _item = new BillingBasePlanEntity(_tmpId,_tmpProductId,_tmpBasePlanId,_tmpBillingPeriod,_tmpPriceFormatted,_tmpPriceAmountMicros,_tmpPriceCurrencyCode);
               _result.add(_item);
            }

            return _result;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Reads all offers into a list in sorted order; an empty table gives an empty list.
    */
   @Override
   public Object queryOffers(Continuation<? super List<BillingOfferEntity>> $completion) {
      // SQLite sorts NULL before any text in ascending order, so for one product and base plan the
      // row with a NULL offerId comes first; for example offerIds NULL, b, a come back as NULL, a,
      // b.
      final String _sql = "SELECT * FROM billing_offers ORDER BY productId, basePlanId, offerId";
      return DBUtil.performSuspending(__db, true, false, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            final int _columnIndexOfOfferId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerId");
            final int _columnIndexOfOfferToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerToken");
            final int _columnIndexOfPricingPhasesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingPhasesJson");
            final int _columnIndexOfHasFreeTrial = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasFreeTrial");
            final int _columnIndexOfHasDiscount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasDiscount");
            final List<BillingOfferEntity> _result = new ArrayList<BillingOfferEntity>();
            while (_stmt.step()) {
               final BillingOfferEntity _item;
               final String _tmpId;
               if (_stmt.isNull(_columnIndexOfId)) {
                  _tmpId = null;
               } else {
                  _tmpId = _stmt.getText(_columnIndexOfId);
               }

               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpBasePlanId;
               if (_stmt.isNull(_columnIndexOfBasePlanId)) {
                  _tmpBasePlanId = null;
               } else {
                  _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId);
               }

               final String _tmpOfferId;
               if (_stmt.isNull(_columnIndexOfOfferId)) {
                  _tmpOfferId = null;
               } else {
                  _tmpOfferId = _stmt.getText(_columnIndexOfOfferId);
               }

               final String _tmpOfferToken;
               if (_stmt.isNull(_columnIndexOfOfferToken)) {
                  _tmpOfferToken = null;
               } else {
                  _tmpOfferToken = _stmt.getText(_columnIndexOfOfferToken);
               }

               final String _tmpPricingPhasesJson;
               if (_stmt.isNull(_columnIndexOfPricingPhasesJson)) {
                  _tmpPricingPhasesJson = null;
               } else {
                  _tmpPricingPhasesJson = _stmt.getText(_columnIndexOfPricingPhasesJson);
               }

               // Flags are decoded per row exactly as in queryBasePlanOffer: any nonzero stored
               // integer reads as true.
               final boolean _tmpHasFreeTrial;
               final int _tmp;
               _tmp = (int) (_stmt.getLong(_columnIndexOfHasFreeTrial));
               _tmpHasFreeTrial = _tmp != 0;
               final boolean _tmpHasDiscount;
               final int _tmp_1;
               _tmp_1 = (int) (_stmt.getLong(_columnIndexOfHasDiscount));
               _tmpHasDiscount = _tmp_1 != 0;
               _item = new BillingOfferEntity(_tmpId,_tmpProductId,_tmpBasePlanId,_tmpOfferId,_tmpOfferToken,_tmpPricingPhasesJson,_tmpHasFreeTrial,_tmpHasDiscount);
               _result.add(_item);
            }

            return _result;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Reads all pricing phases into one list sorted so that the phases of one offer are adjacent
    * and in phase order.
    */
   @Override
   public Object queryPricingPhases(Continuation<? super List<BillingPricingPhaseEntity>> $completion) {
      // The last sort key is phaseIndex, so for one offer the rows stored with indexes 2, 0, 1
      // come back as 0, 1, 2; phases with a NULL offerId sort ahead of those of named offers under
      // the same base plan.
      final String _sql = "SELECT * FROM billing_pricing_phases ORDER BY productId, basePlanId, offerId, phaseIndex";
      return DBUtil.performSuspending(__db, true, false, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            final int _columnIndexOfOfferId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerId");
            final int _columnIndexOfPhaseIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phaseIndex");
            final int _columnIndexOfFormattedPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "formattedPrice");
            final int _columnIndexOfPriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAmountMicros");
            final int _columnIndexOfPriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceCurrencyCode");
            final int _columnIndexOfBillingPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingPeriod");
            final int _columnIndexOfBillingCycleCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingCycleCount");
            final int _columnIndexOfRecurrenceMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recurrenceMode");
            final List<BillingPricingPhaseEntity> _result = new ArrayList<BillingPricingPhaseEntity>();
            while (_stmt.step()) {
               final BillingPricingPhaseEntity _item;
               final String _tmpId;
               if (_stmt.isNull(_columnIndexOfId)) {
                  _tmpId = null;
               } else {
                  _tmpId = _stmt.getText(_columnIndexOfId);
               }

               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpBasePlanId;
               if (_stmt.isNull(_columnIndexOfBasePlanId)) {
                  _tmpBasePlanId = null;
               } else {
                  _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId);
               }

               final String _tmpOfferId;
               if (_stmt.isNull(_columnIndexOfOfferId)) {
                  _tmpOfferId = null;
               } else {
                  _tmpOfferId = _stmt.getText(_columnIndexOfOfferId);
               }

               // phaseIndex is read straight into an int with no null check, since the entity
               // field is a primitive int.
               final int _tmpPhaseIndex;
               _tmpPhaseIndex = (int) (_stmt.getLong(_columnIndexOfPhaseIndex));
               final String _tmpFormattedPrice;
               if (_stmt.isNull(_columnIndexOfFormattedPrice)) {
                  _tmpFormattedPrice = null;
               } else {
                  _tmpFormattedPrice = _stmt.getText(_columnIndexOfFormattedPrice);
               }

               // priceAmountMicros is read as a primitive long here, matching the adapter that
               // always binds a number for this table.
               final long _tmpPriceAmountMicros;
               _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros);
               final String _tmpPriceCurrencyCode;
               if (_stmt.isNull(_columnIndexOfPriceCurrencyCode)) {
                  _tmpPriceCurrencyCode = null;
               } else {
                  _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode);
               }

               final String _tmpBillingPeriod;
               if (_stmt.isNull(_columnIndexOfBillingPeriod)) {
                  _tmpBillingPeriod = null;
               } else {
                  _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod);
               }

               // billingCycleCount is read into an int without a null check, as the entity stores
               // it as a primitive.
               final int _tmpBillingCycleCount;
               _tmpBillingCycleCount = (int) (_stmt.getLong(_columnIndexOfBillingCycleCount));
               final String _tmpRecurrenceMode;
               if (_stmt.isNull(_columnIndexOfRecurrenceMode)) {
                  _tmpRecurrenceMode = null;
               } else {
                  _tmpRecurrenceMode = _stmt.getText(_columnIndexOfRecurrenceMode);
               }

               // The eleven constructor arguments follow the same order as the column list used by
               // the pricing-phase insert adapter.
               _item = new BillingPricingPhaseEntity(_tmpId,_tmpProductId,_tmpBasePlanId,_tmpOfferId,_tmpPhaseIndex,_tmpFormattedPrice,_tmpPriceAmountMicros,_tmpPriceCurrencyCode,_tmpBillingPeriod,_tmpBillingCycleCount,_tmpRecurrenceMode);
               _result.add(_item);
            }

            return _result;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Fetches one product by productId, resuming with the entity or with null when no row matches
    * or when productId is null.
    */
   @Override
   public Object queryProduct(String productId,
      Continuation<? super BillingProductEntity> $completion) {
      // LIMIT 1 returns at most one row; the query selects by productId only, so the result does
      // not depend on the other columns.
      final String _sql = "SELECT * FROM billing_products WHERE productId = ? LIMIT 1";
      return DBUtil.performSuspending(__db, true, false, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            if (productId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindText(1, productId);
            }

            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfProductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productType");
            final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
            final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
            final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
            final int _columnIndexOfLastFetchedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFetchedAt");
            final BillingProductEntity _result;
            if (_stmt.step()) {
               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpProductType;
               if (_stmt.isNull(_columnIndexOfProductType)) {
                  _tmpProductType = null;
               } else {
                  _tmpProductType = _stmt.getText(_columnIndexOfProductType);
               }

               final String _tmpTitle;
               if (_stmt.isNull(_columnIndexOfTitle)) {
                  _tmpTitle = null;
               } else {
                  _tmpTitle = _stmt.getText(_columnIndexOfTitle);
               }

               final String _tmpDescription;
               if (_stmt.isNull(_columnIndexOfDescription)) {
                  _tmpDescription = null;
               } else {
                  _tmpDescription = _stmt.getText(_columnIndexOfDescription);
               }

               final String _tmpName;
               if (_stmt.isNull(_columnIndexOfName)) {
                  _tmpName = null;
               } else {
                  _tmpName = _stmt.getText(_columnIndexOfName);
               }

               // lastFetchedAt is read as a primitive long without a null check, matching the
               // adapter, which always binds a number for it.
               final long _tmpLastFetchedAt;
               _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt);
               _result = new BillingProductEntity(_tmpProductId,_tmpProductType,_tmpTitle,_tmpDescription,_tmpName,_tmpLastFetchedAt);
            } else {
               _result = null;
            }

            return _result;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Reads every product sorted by productId; an empty table yields an empty list.
    */
   @Override
   public Object queryProducts(Continuation<? super List<BillingProductEntity>> $completion) {
      // Ascending text order on productId, so for example ids b, a, c come back as a, b, c.
      final String _sql = "SELECT * FROM billing_products ORDER BY productId";
      return DBUtil.performSuspending(__db, true, false, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfProductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productType");
            final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
            final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
            final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
            final int _columnIndexOfLastFetchedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFetchedAt");
            final List<BillingProductEntity> _result = new ArrayList<BillingProductEntity>();
            while (_stmt.step()) {
               final BillingProductEntity _item;
               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpProductType;
               if (_stmt.isNull(_columnIndexOfProductType)) {
                  _tmpProductType = null;
               } else {
                  _tmpProductType = _stmt.getText(_columnIndexOfProductType);
               }

               final String _tmpTitle;
               if (_stmt.isNull(_columnIndexOfTitle)) {
                  _tmpTitle = null;
               } else {
                  _tmpTitle = _stmt.getText(_columnIndexOfTitle);
               }

               final String _tmpDescription;
               if (_stmt.isNull(_columnIndexOfDescription)) {
                  _tmpDescription = null;
               } else {
                  _tmpDescription = _stmt.getText(_columnIndexOfDescription);
               }

               final String _tmpName;
               if (_stmt.isNull(_columnIndexOfName)) {
                  _tmpName = null;
               } else {
                  _tmpName = _stmt.getText(_columnIndexOfName);
               }

               final long _tmpLastFetchedAt;
               _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt);
               _item = new BillingProductEntity(_tmpProductId,_tmpProductType,_tmpTitle,_tmpDescription,_tmpName,_tmpLastFetchedAt);
               _result.add(_item);
            }

            return _result;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Saves the given base plans by running the base-plan INSERT OR REPLACE once per element; an
    * empty list writes nothing and existing rows stay as they are.
    */
   @Override
   protected Object saveBasePlans(List<? extends BillingBasePlanEntity> basePlans,
      Continuation<? super Unit> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         // The adapter prepares its statement on this connection and binds each entity in turn; if
         // one insert throws, the transaction opened by performSuspending does not commit, so none
         // of the rows from this call are kept.
         this.__insertAdapterOfBillingBasePlanEntity.insert(_connection, basePlans);
         return Unit.INSTANCE;
      }, $completion);
   }

   /**
    * Saves offers with the offer adapter; an offer whose key matches an existing row replaces that
    * row, other rows of the table are untouched.
    */
   @Override
   protected Object saveOffers(List<? extends BillingOfferEntity> offers,
      Continuation<? super Unit> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         this.__insertAdapterOfBillingOfferEntity.insert(_connection, offers);
         return Unit.INSTANCE;
      }, $completion);
   }

   /**
    * Saves pricing phases with the pricing-phase adapter; saving does not remove phases absent
    * from the list, so stale phases stay until clearPricingPhases runs.
    */
   @Override
   protected Object savePricingPhases(List<? extends BillingPricingPhaseEntity> pricingPhases,
      Continuation<? super Unit> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         this.__insertAdapterOfBillingPricingPhaseEntity.insert(_connection, pricingPhases);
         return Unit.INSTANCE;
      }, $completion);
   }

   /**
    * Saves products with the product adapter; each product's lastFetchedAt is written as given,
    * with no value filled in here.
    */
   @Override
   protected Object saveProducts(List<? extends BillingProductEntity> products,
      Continuation<? super Unit> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         this.__insertAdapterOfBillingProductEntity.insert(_connection, products);
         return Unit.INSTANCE;
      }, $completion);
   }

   /**
    * Returns a Flow that runs the same sorted base-plan query as queryBasePlans and runs it again
    * whenever billing_base_plans changes.
    */
   @Override
   public Flow<List<BillingBasePlanEntity>> observeBasePlans() {
      final String _sql = "SELECT * FROM billing_base_plans ORDER BY productId, basePlanId";
      // Only billing_base_plans is listed, so writes to products, offers or pricing phases do not
      // make this flow emit again.
      return FlowUtil.createFlow(__db, false, new String[] {"billing_base_plans"}, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            final int _columnIndexOfBillingPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingPeriod");
            final int _columnIndexOfPriceFormatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceFormatted");
            final int _columnIndexOfPriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAmountMicros");
            final int _columnIndexOfPriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceCurrencyCode");
            // A fresh list is built on every run of the query, so each emission is a separate list
            // and an empty table emits an empty list.
            final List<BillingBasePlanEntity> _result = new ArrayList<BillingBasePlanEntity>();
            while (_stmt.step()) {
               final BillingBasePlanEntity _item;
               final String _tmpId;
               if (_stmt.isNull(_columnIndexOfId)) {
                  _tmpId = null;
               } else {
                  _tmpId = _stmt.getText(_columnIndexOfId);
               }

               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpBasePlanId;
               if (_stmt.isNull(_columnIndexOfBasePlanId)) {
                  _tmpBasePlanId = null;
               } else {
                  _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId);
               }

               final String _tmpBillingPeriod;
               if (_stmt.isNull(_columnIndexOfBillingPeriod)) {
                  _tmpBillingPeriod = null;
               } else {
                  _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod);
               }

               final String _tmpPriceFormatted;
               if (_stmt.isNull(_columnIndexOfPriceFormatted)) {
                  _tmpPriceFormatted = null;
               } else {
                  _tmpPriceFormatted = _stmt.getText(_columnIndexOfPriceFormatted);
               }

               final Long _tmpPriceAmountMicros;
               if (_stmt.isNull(_columnIndexOfPriceAmountMicros)) {
                  _tmpPriceAmountMicros = null;
               } else {
                  _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros);
               }

               final String _tmpPriceCurrencyCode;
               if (_stmt.isNull(_columnIndexOfPriceCurrencyCode)) {
                  _tmpPriceCurrencyCode = null;
               } else {
                  _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode);
               }

               _item = new BillingBasePlanEntity(_tmpId,_tmpProductId,_tmpBasePlanId,_tmpBillingPeriod,_tmpPriceFormatted,_tmpPriceAmountMicros,_tmpPriceCurrencyCode);
               _result.add(_item);
            }

            // The returned list is what the flow emits for this run; the statement is closed in
            // finally before the next run prepares a new one.
            return _result;
         } finally {
            _stmt.close();
         }
      });
   }

   /**
    * Returns a Flow over billing_offers that emits the sorted offer list and re-runs its query
    * when that table changes, such as after saveOffers or clearOffers.
    */
   @Override
   public Flow<List<BillingOfferEntity>> observeOffers() {
      final String _sql = "SELECT * FROM billing_offers ORDER BY productId, basePlanId, offerId";
      return FlowUtil.createFlow(__db, false, new String[] {"billing_offers"}, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            final int _columnIndexOfOfferId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerId");
            final int _columnIndexOfOfferToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerToken");
            final int _columnIndexOfPricingPhasesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingPhasesJson");
            final int _columnIndexOfHasFreeTrial = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasFreeTrial");
            final int _columnIndexOfHasDiscount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasDiscount");
            final List<BillingOfferEntity> _result = new ArrayList<BillingOfferEntity>();
            while (_stmt.step()) {
               final BillingOfferEntity _item;
               final String _tmpId;
               if (_stmt.isNull(_columnIndexOfId)) {
                  _tmpId = null;
               } else {
                  _tmpId = _stmt.getText(_columnIndexOfId);
               }

               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpBasePlanId;
               if (_stmt.isNull(_columnIndexOfBasePlanId)) {
                  _tmpBasePlanId = null;
               } else {
                  _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId);
               }

               final String _tmpOfferId;
               if (_stmt.isNull(_columnIndexOfOfferId)) {
                  _tmpOfferId = null;
               } else {
                  _tmpOfferId = _stmt.getText(_columnIndexOfOfferId);
               }

               final String _tmpOfferToken;
               if (_stmt.isNull(_columnIndexOfOfferToken)) {
                  _tmpOfferToken = null;
               } else {
                  _tmpOfferToken = _stmt.getText(_columnIndexOfOfferToken);
               }

               final String _tmpPricingPhasesJson;
               if (_stmt.isNull(_columnIndexOfPricingPhasesJson)) {
                  _tmpPricingPhasesJson = null;
               } else {
                  _tmpPricingPhasesJson = _stmt.getText(_columnIndexOfPricingPhasesJson);
               }

               // Flags are decoded by the same nonzero test as the one-shot offer queries, so flow
               // and one-shot reads agree on each row.
               final boolean _tmpHasFreeTrial;
               final int _tmp;
               _tmp = (int) (_stmt.getLong(_columnIndexOfHasFreeTrial));
               _tmpHasFreeTrial = _tmp != 0;
               final boolean _tmpHasDiscount;
               final int _tmp_1;
               _tmp_1 = (int) (_stmt.getLong(_columnIndexOfHasDiscount));
               _tmpHasDiscount = _tmp_1 != 0;
               _item = new BillingOfferEntity(_tmpId,_tmpProductId,_tmpBasePlanId,_tmpOfferId,_tmpOfferToken,_tmpPricingPhasesJson,_tmpHasFreeTrial,_tmpHasDiscount);
               _result.add(_item);
            }

            return _result;
         } finally {
            _stmt.close();
         }
      });
   }

   /**
    * Returns a Flow over billing_pricing_phases with the same sort order as queryPricingPhases,
    * re-run when that table changes.
    */
   @Override
   public Flow<List<BillingPricingPhaseEntity>> observePricingPhases() {
      final String _sql = "SELECT * FROM billing_pricing_phases ORDER BY productId, basePlanId, offerId, phaseIndex";
      return FlowUtil.createFlow(__db, false, new String[] {"billing_pricing_phases"}, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            final int _columnIndexOfOfferId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerId");
            final int _columnIndexOfPhaseIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phaseIndex");
            final int _columnIndexOfFormattedPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "formattedPrice");
            final int _columnIndexOfPriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAmountMicros");
            final int _columnIndexOfPriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceCurrencyCode");
            final int _columnIndexOfBillingPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingPeriod");
            final int _columnIndexOfBillingCycleCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingCycleCount");
            final int _columnIndexOfRecurrenceMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recurrenceMode");
            final List<BillingPricingPhaseEntity> _result = new ArrayList<BillingPricingPhaseEntity>();
            while (_stmt.step()) {
               final BillingPricingPhaseEntity _item;
               final String _tmpId;
               if (_stmt.isNull(_columnIndexOfId)) {
                  _tmpId = null;
               } else {
                  _tmpId = _stmt.getText(_columnIndexOfId);
               }

               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpBasePlanId;
               if (_stmt.isNull(_columnIndexOfBasePlanId)) {
                  _tmpBasePlanId = null;
               } else {
                  _tmpBasePlanId = _stmt.getText(_columnIndexOfBasePlanId);
               }

               final String _tmpOfferId;
               if (_stmt.isNull(_columnIndexOfOfferId)) {
                  _tmpOfferId = null;
               } else {
                  _tmpOfferId = _stmt.getText(_columnIndexOfOfferId);
               }

               // phaseIndex and the other primitive columns are read without null checks here too,
               // matching the one-shot query.
               final int _tmpPhaseIndex;
               _tmpPhaseIndex = (int) (_stmt.getLong(_columnIndexOfPhaseIndex));
               final String _tmpFormattedPrice;
               if (_stmt.isNull(_columnIndexOfFormattedPrice)) {
                  _tmpFormattedPrice = null;
               } else {
                  _tmpFormattedPrice = _stmt.getText(_columnIndexOfFormattedPrice);
               }

               final long _tmpPriceAmountMicros;
               _tmpPriceAmountMicros = _stmt.getLong(_columnIndexOfPriceAmountMicros);
               final String _tmpPriceCurrencyCode;
               if (_stmt.isNull(_columnIndexOfPriceCurrencyCode)) {
                  _tmpPriceCurrencyCode = null;
               } else {
                  _tmpPriceCurrencyCode = _stmt.getText(_columnIndexOfPriceCurrencyCode);
               }

               final String _tmpBillingPeriod;
               if (_stmt.isNull(_columnIndexOfBillingPeriod)) {
                  _tmpBillingPeriod = null;
               } else {
                  _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod);
               }

               final int _tmpBillingCycleCount;
               _tmpBillingCycleCount = (int) (_stmt.getLong(_columnIndexOfBillingCycleCount));
               final String _tmpRecurrenceMode;
               if (_stmt.isNull(_columnIndexOfRecurrenceMode)) {
                  _tmpRecurrenceMode = null;
               } else {
                  _tmpRecurrenceMode = _stmt.getText(_columnIndexOfRecurrenceMode);
               }

               // Rows are mapped in sorted order, so each emitted list keeps the phases of one
               // offer together in phaseIndex order.
               _item = new BillingPricingPhaseEntity(_tmpId,_tmpProductId,_tmpBasePlanId,_tmpOfferId,_tmpPhaseIndex,_tmpFormattedPrice,_tmpPriceAmountMicros,_tmpPriceCurrencyCode,_tmpBillingPeriod,_tmpBillingCycleCount,_tmpRecurrenceMode);
               _result.add(_item);
            }

            return _result;
         } finally {
            _stmt.close();
         }
      });
   }

   /**
    * Returns a Flow over billing_products sorted by productId, re-run when billing_products
    * changes.
    */
   @Override
   public Flow<List<BillingProductEntity>> observeProducts() {
      final String _sql = "SELECT * FROM billing_products ORDER BY productId";
      return FlowUtil.createFlow(__db, false, new String[] {"billing_products"}, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            final int _columnIndexOfProductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productType");
            final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
            final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
            final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
            final int _columnIndexOfLastFetchedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFetchedAt");
            final List<BillingProductEntity> _result = new ArrayList<BillingProductEntity>();
            while (_stmt.step()) {
               final BillingProductEntity _item;
               final String _tmpProductId;
               if (_stmt.isNull(_columnIndexOfProductId)) {
                  _tmpProductId = null;
               } else {
                  _tmpProductId = _stmt.getText(_columnIndexOfProductId);
               }

               final String _tmpProductType;
               if (_stmt.isNull(_columnIndexOfProductType)) {
                  _tmpProductType = null;
               } else {
                  _tmpProductType = _stmt.getText(_columnIndexOfProductType);
               }

               final String _tmpTitle;
               if (_stmt.isNull(_columnIndexOfTitle)) {
                  _tmpTitle = null;
               } else {
                  _tmpTitle = _stmt.getText(_columnIndexOfTitle);
               }

               final String _tmpDescription;
               if (_stmt.isNull(_columnIndexOfDescription)) {
                  _tmpDescription = null;
               } else {
                  _tmpDescription = _stmt.getText(_columnIndexOfDescription);
               }

               final String _tmpName;
               if (_stmt.isNull(_columnIndexOfName)) {
                  _tmpName = null;
               } else {
                  _tmpName = _stmt.getText(_columnIndexOfName);
               }

               final long _tmpLastFetchedAt;
               _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt);
               // Each row becomes a new product entity; lastFetchedAt is taken straight from the
               // row as a long.
               _item = new BillingProductEntity(_tmpProductId,_tmpProductType,_tmpTitle,_tmpDescription,_tmpName,_tmpLastFetchedAt);
               _result.add(_item);
            }

            return _result;
         } finally {
            _stmt.close();
         }
      });
   }

   // Runs the base implementation inside a single database transaction.
   @Override
   public Object refresh(List products, long lastFetchedAt, Continuation<? super Unit> $completion) {
      // The lambda passes the transaction's own continuation to super.refresh, so the base
      // implementation runs inside the transaction; if it throws, the whole transaction is rolled
      // back and the error reaches the caller through $completion.
      return DBUtil.performInTransactionSuspending(this.__db,
         (_cont) -> super.refresh(products, lastFetchedAt, _cont), $completion);
   }

   /**
    * The list is empty because every column maps directly to SQLite text or integer values, so no
    * type converters are needed.
    */
   public static List<Object> getRequiredConverters() {
      return Collections.emptyList();
   }
}

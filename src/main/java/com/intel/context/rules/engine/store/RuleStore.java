/*
 * Persists rules and their actions in SQLite and reads them back. A save creates tables for the
 * rule, Relation and action classes, then, inside one transaction, inserts the rule, each action,
 * and a Relation row linking the rule name to the action's class name, row id and true or false
 * type. Delete and load walk those Relation rows by rule name to reach the action rows, loading
 * each action class by name. Writes go through beginWrite and endWrite, which commit only when
 * every step reported success.
 */
package com.intel.context.rules.engine.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.exception.RulesException;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.ActionType;
import com.intel.context.rules.engine.Relation;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.database.RecordDao;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to store Rules and RuleActions in the database.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class RuleStore {

  private DatabaseHelper helper = null;
  private SQLiteDatabase database = null;
  // Rule classes whose tables loadRules reads; the constructor registers only ForwardChangingRule,
  // so rules of other classes are saved but not loaded back.
  private List<Class> ruleClasses = null;

  /**
   * Constructor.
   *
   * @param app is the application/service context.
   */
  public RuleStore(final Context app) {
    super();
    this.ruleClasses = new ArrayList<Class>();
    this.ruleClasses.add(ForwardChangingRule.class);
    helper = new DatabaseHelper(app);
    getDatabase();
  }

  /**
   * @return The database instance.
   */
  public SQLiteDatabase getDatabase() {
    // Reopens through the helper whenever the cached handle is missing or was closed, as happens
    // after save calls close.
    if ((this.database == null) || (!this.database.isOpen())) {
      this.database = this.helper.getWritableDatabase();
    }
    return this.database;
  }

  /**
   * Close DB.
   */
  public void close() {
    // Closing is skipped while a transaction is open so an unfinished write is not cut off;
    // getDatabase reopens the database on the next use.
    if ((this.database != null) && (this.helper != null)
        && this.database.isOpen() && !this.database.inTransaction()) {
      this.helper.close();
    }
  }

  /**
   * Saves a rule.
   *
   * @param rule The rule to be saved.
   * @return whether the rule has been saved.
   * @throws RulesException if the rule contains classes that implement IRuleAction
   *                        as anonymous classes.
   */
  public synchronized boolean save(final Rule rule) throws RulesException {
    // The rule's own class and Relation always need tables; the action classes of both lists are
    // appended next.
    List<Class> ruleActionClasses = new ArrayList<Class>();
    ruleActionClasses.add(rule.getClass());
    ruleActionClasses.add(Relation.class);

    ruleActionClasses = collectActionClasses(rule.getActionsTrue(),
        ruleActionClasses);
    ruleActionClasses = collectActionClasses(rule.getActionsFalse(),
        ruleActionClasses);

    // Creates tables for every collected class before any insert below writes into them.
    AwareClientUtils.createTables(ruleActionClasses, this);

    boolean successful = true;
    beginWrite();

    RecordDao<Rule> ruleTable = new RecordDao(this, rule.getClass());
    // A negative id means the rule row was not inserted; the action inserts are then skipped and
    // endWrite rolls everything back.
    long id = ruleTable.insert(rule);
    if (id < 0) {
      successful = false;
    }
    if (successful) {
      successful = saveActions(rule.getName(), rule.getActionsTrue(),
          ActionType.TYPE_TRUE);
    }

    if (successful) {
      successful = saveActions(rule.getName(), rule.getActionsFalse(),
          ActionType.TYPE_FALSE);
    }
    endWrite(successful);

    this.close();
    return successful;
  }

  private void beginWrite() {
    this.database = getDatabase();
    // Reuses a transaction that is already open rather than starting a nested one.
    if (!this.database.inTransaction()) {
      this.database.beginTransaction();
    }
  }

  private void endWrite(final boolean successful) {
    this.database = getDatabase();
    if (successful) {
      this.database.setTransactionSuccessful();
    }
    // Without setTransactionSuccessful, endTransaction rolls back every insert or delete made
    // since beginWrite.
    this.database.endTransaction();
  }

  /**
   * Quotes a value for use as an SQL string literal.
   */
  private static String quote(final String value) {
    // Doubles each single quote, so it's becomes 'it''s'; a null value becomes the literal 'null'.
    return "'" + String.valueOf(value).replace("'", "''") + "'";
  }

  @SuppressWarnings("rawtypes")
  private boolean saveActions(final String ruleName, final List<IRuleAction> actions,
      final ActionType actionType) {
    if (actions == null) {
      return true;
    }
    boolean successful = true;
    for (IRuleAction action : actions) {
      Class actionClass = action.getClass();
      RecordDao<IRuleAction> actionTable = new RecordDao(this, actionClass);

      int actionId = actionTable.insert(action);

      // A Relation row is written only for actions whose insert returned a non-negative id; a
      // failed Relation insert stops the loop and makes the save return false.
      if (actionId >= 0) {
        Relation relation = new Relation(ruleName, actionClass.getName(),
            actionId, actionType.getValue());
        RecordDao<Relation> relTable = new RecordDao(this, Relation.class);

        long relId = relTable.insert(relation);
        if (relId == -1) {
          successful = false;
          break;
        }
      }
    }
    return successful;
  }

  /**
   * Delete a rule from the DB.
   *
   * @param rule The rule to be deleted.
   * @return true if successful, false otherwise.
   */
  public synchronized boolean delete(final Rule rule) {
    boolean successful = true;

    beginWrite();

    RecordDao<Rule> ruleTable = new RecordDao(this, rule.getClass());

    // Action and relation rows are touched only if the rule row itself was deleted; otherwise the
    // method returns false and rolls back.
    if (ruleTable.deleteWhere("mName=" + quote(rule.getName()))) {
      RecordDao<Relation> relTable = new RecordDao(this, Relation.class);
      List<Relation> relations = relTable.findAllWhere("mRuleName="
          + quote(rule.getName()));
      for (Relation rel : relations) {
        Class relTableClass;
        try {
          relTableClass = Class.forName(rel.getRelatedTable());
        } catch (ClassNotFoundException e) {
          // Relations naming a class that cannot be loaded are skipped, leaving their action rows
          // in place.
          continue;
        }
        RecordDao<IRuleAction> actionTable = new RecordDao(this, relTableClass);
        successful = actionTable.deleteWhere("internal_id="
            + rel.getRelatedId());
        if (!successful) {
          break;
        }
      }
      if (successful) {
        // Relation rows are removed last, only after every linked action row was deleted.
        successful = relTable.deleteWhere("mRuleName=" + quote(rule.getName()));
      }
    } else {
      successful = false;
    }
    endWrite(successful);

    return successful;
  }

  /**
   * @return the list containing the saved rules.
   */
  public synchronized List<Rule> loadRules() {
    List<Rule> rules = new ArrayList<Rule>();
    for (Class className : this.ruleClasses) {
      RecordDao<Rule> records = new RecordDao(this, className);
      rules.addAll(records.findAll());
    }
    return attachActions(rules);
  }

  private List<Rule> attachActions(final List<Rule> rules) {
    if (rules.size() > 0) {
      RecordDao<Relation> relTable = new RecordDao(this, Relation.class);

      for (Rule r : rules) {
        List<IRuleAction> actionsTrue = new ArrayList<IRuleAction>();
        List<IRuleAction> actionsFalse = new ArrayList<IRuleAction>();

        List<Relation> relations = relTable.findAllWhere("mRuleName="
            + quote(r.getName()));
        for (Relation rel : relations) {
          Class relTableClass;
          try {
            relTableClass = Class.forName(rel.getRelatedTable());
            RecordDao<IRuleAction> actionTable = new RecordDao(this, relTableClass);
            IRuleAction action = actionTable.findByKey(rel.getRelatedId());
            // Any action type other than TYPE_TRUE is treated as an onFalse action.
            if (rel.getActionType() == ActionType.TYPE_TRUE.getValue()) {
              actionsTrue.add(action);
            } else {
              actionsFalse.add(action);
            }
          } catch (ClassNotFoundException e) {
            continue;
          }
        }
        // The rule's action lists are replaced, not merged, with the actions its relations point
        // to.
        r.setOnTrueActions(actionsTrue);
        r.setOnFalseActions(actionsFalse);
      }
    }
    return rules;
  }

  private List<Class> collectActionClasses(final List<IRuleAction> actions,
      final List<Class> classes) throws RulesException {
    if (actions != null) {
      for (IRuleAction action : actions) {
        Class<? extends IRuleAction> actionClass = action.getClass();
        // Anonymous classes are rejected, and the database is closed before the exception leaves
        // save.
        if (actionClass.isAnonymousClass()) {
          this.close();
          throw new RulesException(
              "Not allowed to use an anonymous class to implement IRuleAction interface");
        }
        // Duplicates are skipped, so createTables receives each action class once.
        if (!classes.contains(actionClass)) {
          classes.add(action.getClass());
        }
      }
    }
    return classes;
  }
}

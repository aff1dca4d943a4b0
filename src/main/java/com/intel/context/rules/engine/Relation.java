package com.intel.context.rules.engine;

/**
 * Stored link between a rule and one of its actions: the action's table (its class name), its
 * row id there and its {@link ActionType} value.
 */
public final class Relation {

  private String mRuleName;
  private String mRelatedTable;
  private int mRelatedId;
  private int mActionType;

  public Relation(final String ruleName, final String relatedTable, final int relatedId,
      final int actionType) {
    this.mRuleName = ruleName;
    this.mRelatedTable = relatedTable;
    this.mRelatedId = relatedId;
    this.mActionType = actionType;
  }

  public String getRelatedTable() {
    return mRelatedTable;
  }

  public int getRelatedId() {
    return mRelatedId;
  }

  public int getActionType() {
    return mActionType;
  }
}

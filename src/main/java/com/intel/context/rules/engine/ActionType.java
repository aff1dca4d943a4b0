package com.intel.context.rules.engine;

/**
 * Tells which list of a rule an action belongs to, as stored in a {@link Relation}.
 */
public enum ActionType {
  /** Run when the rule evaluates to true. */
  TYPE_TRUE(1),
  /** Run when the rule evaluates to false. */
  TYPE_FALSE(0);

  private final int value;

  ActionType(final int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}

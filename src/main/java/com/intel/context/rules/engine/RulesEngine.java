package com.intel.context.rules.engine;

import android.util.Log;

import com.intel.context.RuleManager;
import com.intel.context.action.ActionCategory;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ExecutorRegistry;
import com.intel.context.core.LocalService;
import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.state.Collector;
import com.intel.context.rules.engine.state.RuleEvalListener;
import com.intel.context.rules.engine.state.StateCollectorFactory;
import com.intel.context.rules.engine.evaluator.ContextState;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.evaluator.exception.EvaluationException;
import com.intel.context.rules.engine.store.RuleStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the core class of the Rule Engine; it activates rules and runs their actions when
 * their evaluation result changes.
 */
public final class RulesEngine {

  private RuleStore store = null;
  private ProviderConductor providerConductor;
  /**
   * Both maps are static and shared by every engine instance. activeRules also serves as the lock
   * for activate and deactivate.
   */
  private static Map<Rule, Collector> activeRules = new HashMap<Rule, Collector>();
  private static Map<Rule, Boolean> ruleResults = new HashMap<Rule, Boolean>();
  private StateCollectorFactory ruleFactory = null;
  private static RuleManager.RULE_OPERATION_MODE operationMode =
      RuleManager.RULE_OPERATION_MODE.REGULAR;


  /**
   * Constructor.
   */
  public RulesEngine(final StateCollectorFactory aRuleFactory) {
    super();
    this.ruleFactory = aRuleFactory;
    this.store = new RuleStore(LocalService.getAppContext());
    this.providerConductor = ProviderConductor.getInstance();
  }

  /**
   * Activates the rule so that it gets evaluated.
   *
   * @param rule The rule to be evaluated.
   * @throws RulesException in case of an error
   */
  public void activate(final Rule rule) throws RulesException {
    synchronized (activeRules) {

      if (LocalService.getInstance() == null) {
        throw new RulesException(
            "The Sensing service is not started. Please start it and retry this operation.");
      }

      // Duplicates are decided by Rule equality. Activating the same rule twice throws instead of
      // creating a second collector.
      if (activeRules.containsKey(rule)) {
        String msg = "The rule " + rule.getName() + " is already active.";
        throw new RulesException("The rule " + rule.getName() + " is already active.");
      } else {
        Collector ruleCollector = this.ruleFactory.createCollector(rule);
        // Called on every state change. Actions fire only on a transition, not on every
        // evaluation.
        ruleCollector.start(new RuleEvalListener() {
          @Override
          public void onRuleEvaluated(final Rule rule, final Map<String, ContextState> states) {
            try {
              Boolean result = rule.eval(states);
              String msg = "Evaluation for the rule '" + rule.getName() + "' was: " + result;
              // With no stored result, the first evaluation always runs its branch. After that,
              // actions run only when the result differs from the last stored one.
              if (!ruleResults.containsKey(rule) || ruleResults.get(rule) != result) {
                try {
                  ActionExecutor actionExecutor = ExecutorRegistry.getInstance();
                  // call appropriate action
                  if (result) {
                    if (rule.getActionsTrue() != null) {
                      msg = "The onTrue actions for the rule '" + rule.getName() + "' were executed";
                      actionExecutor.execute(ActionCategory.RULE_ACTION, rule.getActionsTrue(),
                          null);
                    }
                  } else {
                    if (rule.getActionsFalse() != null) {
                      msg = "The onFalse actions for the rule '" + rule.getName() + "' were executed";
                      actionExecutor.execute(ActionCategory.RULE_ACTION, rule.getActionsFalse(),
                          null);
                    }
                  }

                } catch (ActionException ex) {
                  msg = ex.getMessage();
                  Log.e("RulesEngine", "validateRule failed");
                }

                ruleResults.remove(rule);
                ruleResults.put(rule, result);
              }

            } catch (EvaluationException ex) {
              Log.e("RulesEngine", "validateRule failed");
            } catch (Exception ex) {
              Log.e("RulesEngine", "validateRule failed");
            }
          }
        });
        activeRules.put(rule, ruleCollector);
        // Providers are managed only for rules that ask for it. deactivate checks the same flag,
        // so enable and disable calls stay paired.
        if (rule.enableProviderAutomatically()) {
          this.providerConductor.enableForRule(ruleCollector, rule);
        }
      }
    }
  }

  /**
   * Remove the rule from the activeRules list.
   *
   * @param rule the rule to be removed.
   */
  public void deactivate(final Rule rule) {
    synchronized (activeRules) {
      if (activeRules.containsKey(rule)) {
        Collector ruleCollector = activeRules.get(rule);
        // The collector is stopped before providers are released. ruleResults keeps the last
        // result, so a later activation compares against it.
        ruleCollector.stop();
        activeRules.remove(rule);
        if (rule.enableProviderAutomatically()) {
          this.providerConductor.disableForRule(ruleCollector, rule);
        }
      }
    }
  }

  /**
   * Saves the rule to the DB.
   *
   * @param rule to be saved.
   * @throws RulesException in case of a failure to save to the DB.
   */
  public void save(final Rule rule) throws RulesException {
    this.store.save(rule);
  }

  /**
   * Remove the selected rule.
   *
   * @param rule to be removed.
   */
  public void remove(final Rule rule) {
    this.store.delete(rule);
  }

  /**
   * Returns a list of all the rules being evaluated.
   */
  public static List<Rule> getActiveRules() {
    // Returns a copy, so callers cannot change the active set.
    synchronized (activeRules) {
      return new ArrayList<Rule>(activeRules.keySet());
    }
  }

  /**
   * Lists all the rules in the database.
   *
   * @return list of rules.
   */
  public List<Rule> listRules() {
    return this.store.loadRules();
  }

  /**
   * Sets the Rule operationMode.
   *
   * @param newMode The new operationMode value
   */
  public static synchronized void setOperationMode(final RuleManager.RULE_OPERATION_MODE newMode) {
    // Null is rejected, so getOperationMode never returns null.
    if (newMode == null) {
      throw new IllegalArgumentException("Invalid Rule Operation Mode");
    } else {
      operationMode = newMode;
    }
  }

  /**
   * This API retrieves the currently used Rule operationMode.
   *
   * @return The currently configured operationMode
   */
  public static synchronized RuleManager.RULE_OPERATION_MODE getOperationMode() {
    return operationMode;
  }
}

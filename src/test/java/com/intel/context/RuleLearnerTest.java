/*
 * Checks that starting a RuleLearner built on a FullLikelyHood classifier over battery.level and
 * battery.plugged adds it to RuleManager's active learners, and that a second start is refused. It
 * also checks that battery changes pushed through Sensing become snapshots, from which the learner
 * suggests a rule with a condition, occurrences and confidence. Stopping removes it from the
 * active learners and freezes the snapshots, and reset empties the suggestions.
 */
package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intel.context.exception.RuleLearnerException;
import com.intel.context.item.Battery;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.rules.action.ChangeWifi;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.learner.Action;
import com.intel.context.rules.learner.SuggestedRule;
import com.intel.context.rules.learner.classifiers.FullLikelyHood;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A started learner records snapshots of the states and suggests rules from them.
 */
public class RuleLearnerTest extends SensingTestBase {

    /**
     * Pushes a discharging battery with the given level and plug state, then waits in idle so the
     * learner has seen it before the next step.
     */
    private static void setBattery(Sensing sensing, int level, boolean plugged) {
        sensing.setItem(new Battery(level, true, BatteryStatus.DISCHARGING, plugged), null);
        idle();
    }

    @Test
    public void startedLearnerSuggestsRulesFromSnapshots() throws Exception {
        Sensing sensing = newSensing(null);
        start(sensing);
        // Only the two listed fields are learned; the suggested rule gets this Action as its
        // actions when true.
        FullLikelyHood classifier = new FullLikelyHood(0.5f, 2,
                new Action(Arrays.<IRuleAction>asList(new ChangeWifi(false))),
                Arrays.asList("battery.level", "battery.plugged"));
        RuleLearner learner = new RuleLearner("habits", "learns battery habits", classifier);
        // The learner's first argument becomes the classifier's identifier.
        assertEquals("habits", classifier.getIdentifier());

        // The current state is the first snapshot.
        setBattery(sensing, 15, false);
        learner.start(false);
        idle();
        assertTrue(new RuleManager().getActiveLearners().contains(learner));
        try {
            // Starting a learner that is already running throws RuleLearnerException.
            learner.start(false);
            fail("started twice");
        } catch (RuleLearnerException expected) {
        }
        setBattery(sensing, 15, false);
        setBattery(sensing, 80, true);
        // The assertions count four snapshots: the initial state plus three changes. Three of them
        // are 15 and unplugged, so occurrences are 3 and confidence is 3 / 4 = 0.75. The single 80
        // and plugged snapshot yields no suggestion.
        setBattery(sensing, 15, false);

        List<SuggestedRule> suggestions = learner.getSuggestedRules();
        assertEquals(1, suggestions.size());
        SuggestedRule suggestion = suggestions.get(0);
        assertEquals("battery.level == 15 AND battery.plugged == false", suggestion.getCondition());
        assertEquals(3, suggestion.getOccurrences());
        assertEquals(0.75f, suggestion.getConfidence(), 0.001f);
        // The one action here is the classifier's ChangeWifi.
        assertEquals(1, suggestion.getRule().getOnTrueActions().size());

        // Stopped, the learner records nothing more; reset drops what it learned.
        learner.stop();
        assertFalse(new RuleManager().getActiveLearners().contains(learner));
        setBattery(sensing, 80, true);
        setBattery(sensing, 80, true);
        // The two snapshots taken after stop leave the suggestions unchanged.
        assertEquals(1, learner.getSuggestedRules().size());
        learner.reset();
        assertTrue(learner.getSuggestedRules().isEmpty());
    }
}

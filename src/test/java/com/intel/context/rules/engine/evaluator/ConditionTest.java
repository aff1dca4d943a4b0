/*
 * Tests the rule condition language by building a ForwardChangingRule from a string, parsing it,
 * and then evaluating it or collecting its parse errors. The value and boolean helpers first
 * assert that evaluateSyntax accepts the parsed rule. eval takes a map from state name to
 * ContextState, which is empty when the condition reads no states. The assertions pin result
 * types: integer arithmetic stays Integer, while division yields a Double.
 */
package com.intel.context.rules.engine.evaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.Battery;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.rules.engine.evaluator.errors.ErrorCode2;
import com.intel.context.rules.engine.evaluator.errors.ParseError;
import com.intel.context.rules.engine.evaluator.exception.EvaluationException;
import com.intel.context.rules.engine.state.ReflectiveObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The condition parser and evaluator: precedence, associativity, types, functions, context
 * states and syntax errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionTest {

    private static ForwardChangingRule parse(String condition) {
        // Only the condition matters here; the first two constructor arguments are fixed strings.
        ForwardChangingRule rule = new ForwardChangingRule("r", "d", condition);
        // Every helper parses first; the later calls on the rule read what this step produced.
        rule.parseExpression();
        return rule;
    }

    private static Object value(String expression) throws EvaluationException {
        ForwardChangingRule rule = parse(expression);
        // A rejected syntax fails here, with the expression as the message, before any evaluation.
        assertTrue(expression, rule.evaluateSyntax());
        return rule.getValue();
    }

    private static boolean eval(String condition, Map<String, ContextState> states)
            throws EvaluationException {
        ForwardChangingRule rule = parse(condition);
        assertTrue(condition, rule.evaluateSyntax());
        return rule.eval(states);
    }

    private static boolean eval(String condition) throws EvaluationException {
        // An empty map, for conditions that name no context state.
        return eval(condition, new HashMap<String, ContextState>());
    }

    private static List<String> errors(String condition) {
        List<String> messages = new ArrayList<String>();
        // Only the messages are kept, so assertions compare them with ErrorCode2 descriptions,
        // some with a position suffix.
        for (ParseError error : parse(condition).getErrors()) {
            messages.add(error.getMessage());
        }
        return messages;
    }

    @Test
    public void arithmeticIsLeftAssociativeWithPrecedenceAndParentheses() throws Exception {
        // Left to right gives (10 - 4) - 3 = 3; grouping from the right would give 10 - (4 - 3) =
        // 9.
        assertEquals(3, value("10 - 4 - 3"));
        assertEquals(6, value("10 - 4 + 3 - 3"));
        // Multiplication first gives 2 + 12 = 14; the parentheses on the next line force 5 * 4
        // instead.
        assertEquals(14, value("2 + 3 * 4"));
        assertEquals(20, value("(2 + 3) * 4"));
        // Division yields a Double even for whole results: (8 / 4) / 2 = 1.0, while grouping from
        // the right would give 4.
        assertEquals(1.0, value("8 / 4 / 2"));
        assertEquals(3.5, value("7 / 2"));
        // Modulus of two integers stays an Integer.
        assertEquals(1, value("7 % 2"));
        // A minus sign after an operator and a blank is read as part of a negative literal: 10 -
        // (-3) = 13.
        assertEquals(13, value("10 - -3"));
        assertEquals(-6, value("3 * -2"));
        // One Double operand makes the sum a Double.
        assertEquals(2.5, value("1.5 + 1"));
        // Text plus a number concatenates.
        assertEquals("a1", value("'a' + 1"));
    }

    @Test
    public void divisionAndModulusByZeroFail() {
        // The third case shows that floating-point division by zero also throws rather than giving
        // infinity.
        for (String expression : new String[] {"1 / 0", "1 % 0", "1.0 / 0.0"}) {
            try {
                value(expression);
                fail(expression);
            } catch (EvaluationException expected) {
                // expected
            }
        }
    }

    @Test
    public void comparisonsMixNumberTypesAndCompareText() throws Exception {
        assertTrue(eval("10 - 4 - 3 == 3"));
        assertTrue(eval("(1 + 1) * 3 <= 6"));
        // Integer and Double operands are compared by value, so 2.0 equals 2.
        assertTrue(eval("2.0 == 2"));
        assertTrue(eval("3 > 2.5"));
        assertFalse(eval("2 >= 2.5"));
        assertTrue(eval("'abc' != 'abd'"));
        // Text compares character by character, and 'c' comes before 'd'.
        assertTrue(eval("'abc' < 'abd'"));
        // Boolean literals here are uppercase; lowercase true and false are used in
        // contextStatesAreReadByPath.
        assertFalse(eval("TRUE == FALSE"));
    }

    @Test
    public void logicalOperatorsWithPrecedenceAndParentheses() throws Exception {
        assertTrue(eval("1 > 2 OR 2 > 1"));
        assertFalse(eval("1 > 2 AND 2 > 1"));
        // NOR is true only when both sides are false; the next line has a true left side.
        assertTrue(eval("1 > 2 NOR 3 > 4"));
        assertFalse(eval("1 < 2 NOR 3 > 4"));
        // OR binds looser than AND.
        assertTrue(eval("1 > 2 AND 2 > 1 OR 3 > 2"));
        // The parentheses make AND take the whole group: false AND true gives false.
        assertFalse(eval("1 > 2 AND (2 > 1 OR 3 > 2)"));
        // Lowercase keywords are accepted, and three ANDs can be chained.
        assertTrue(eval("2 > 1 and 3 > 2 and 4 > 3"));
    }

    @Test
    public void functionsAreCalledWithConvertedArguments() throws Exception {
        assertTrue(eval("pow(2.0, 10.0) == 1024.0"));
        // Integer arguments are converted for pow, and the result still equals the integer 8.
        assertTrue(eval("pow(2, 3) == 8"));
        assertTrue(eval("sqr(16.0, 2.0) == 4.0"));
        // A parenthesised expression can be passed as an argument.
        assertTrue(eval("pow((1.0 + 1.0), 3.0) == 8.0"));
        // One degree of longitude at the equator is about 111.3 km or 69.2 miles.
        assertTrue(eval("distanceTo(0.0, 0.0, 0.0, 1.0, 'meters') > 111000"));
        // The miles unit gives the same distance in miles, which is under 70.
        assertTrue(eval("distanceTo(0.0, 0.0, 0.0, 1.0, 'miles') < 70"));
        // Locations built by locationCurrent can be passed in place of four coordinates.
        assertTrue(eval("distanceTo(locationCurrent(0.0, 0.0), locationCurrent(1.0, 0.0), 'meters') > 110000"));
    }

    @Test
    public void contextStatesAreReadByPath() throws Exception {
        Map<String, ContextState> states = new HashMap<String, ContextState>();
        // The assertions read this battery back as level 15, not plugged and DISCHARGING.
        Battery battery = new Battery(15, true, BatteryStatus.DISCHARGING, false);
        battery.setRemainingBatteryLife(100);
        // Paths that start with battery read the wrapped item's properties through this map key.
        states.put("battery", new ReflectiveObjectWrapper(battery));

        assertTrue(eval("battery.level < 20", states));
        // A state value takes part in arithmetic: 15 * 2 = 30.
        assertTrue(eval("battery.level * 2 == 30", states));
        // The enum status compares equal to its name as text.
        assertTrue(eval("battery.status == 'DISCHARGING'", states));
        assertTrue(eval("battery.plugged == false AND battery.level > 10", states));
        // Both sides are false: 15 >= 20 fails and plugged is false.
        assertFalse(eval("battery.level >= 20 OR battery.plugged == true", states));
        // A value set after construction is read too, 100 here.
        assertTrue(eval("battery.remainingBatteryLife > 60", states));
        // A list filter leaves the other states readable in the same condition.
        ActivityRecognition activity = new ActivityRecognition(new ArrayList<PhysicalActivity>());
        activity.addActivity(ActivityName.WALKING, 80);
        states.put("activity", new ReflectiveObjectWrapper(activity));
        // The filter passes because the only activity, WALKING at 80, has a probability over 50.
        assertTrue(eval("activity.activities.contains(probability > 50) AND battery.level < 20",
                states));
        // Two paths into the same state give one input key, battery.
        assertEquals(1, parse("battery.level < 20 AND battery.plugged == false").getInputKeys().size());
    }

    @Test
    public void syntaxErrorsAreReported() {
        // The unclosed parenthesis gives exactly one error, not one per later token.
        assertEquals(1, errors("1 > 2 AND (2 > 1").size());
        assertEquals(ErrorCode2.ODD_PARENTHESIS_NUMBER.getDescription(), errors("1 > 2 AND (2 > 1").get(0));
        // Three quotes in total, so one is unmatched.
        assertEquals(ErrorCode2.ODD_SINGLE_QUOTES_NUMBER.getDescription(), errors("'abc == 'abc'").get(0));
        // Positions count characters from 0: in "1 >2" the 2 right after > is at index 3.
        assertEquals(ErrorCode2.MUST_BE_FOLLOWED_BY_BLANK_SPACE.getDescription() + " at position 3",
                errors("1 >2").get(0));
        // Here the position is the operator's own index: + is at 1 in "1+ 2".
        assertEquals(ErrorCode2.MUST_BE_PRECEDED_BY_BLANK_SPACE.getDescription() + " at position 1",
                errors("1+ 2").get(0));
        // Two decimal points make the number malformed.
        assertEquals(ErrorCode2.WRONG_FORMAT_NUMBER.getDescription(), errors("1.2.3 > 1").get(0));
        assertEquals(ErrorCode2.FUNCTION_DO_NOT_EXIST.getDescription(), errors("foo(1) == 1").get(0));
        // pow takes two arguments; giving one is an argument-count error, not a missing function.
        assertEquals(ErrorCode2.NUMBER_OF_ARGUMENTS_DO_NOT_MATCH.getDescription(), errors("pow(2.0) == 1").get(0));
        // A comparison used as an arithmetic operand is rejected.
        assertEquals(ErrorCode2.INVALID_SM_NOT_EQUATION.getDescription(), errors("1 + (2 > 1)").get(0));
    }
}

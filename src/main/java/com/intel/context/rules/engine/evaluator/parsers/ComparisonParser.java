/*
 * Splits a comparison such as "a.b >= 5" at the first comparison operator outside parentheses,
 * records the operation on the rule, and builds a first and a second member rule from the text on
 * each side. Each member is then parsed through its own parseExpression call and carries its
 * offset within the whole expression, so errors point at the right place. An expression wrapped in
 * one pair of parentheses, with no top-level operator, is parsed from its inner text, and the
 * result's members and operation are copied onto this rule. The operator needs a blank on both
 * sides; otherwise errors are added and no members are set.
 */
package com.intel.context.rules.engine.evaluator.parsers;

import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.errors.ErrorCode2;
import com.intel.context.rules.engine.evaluator.errors.ParseError;

/**
 * In this class, the original expression is parsed, setting the right operation.
 * 
 * The operation prioritized are values in parenthesis.
 */
public final class ComparisonParser implements ExpressionParser {
	/** Original expression */
	private String expression = "";
	/** Store part of the expression process status*/
	private ForwardChangingRule rule;

	@Override
	public ForwardChangingRule parse(ForwardChangingRule rule) {
		expression = rule.getOriginalExpression().trim();
		rule.setOriginalExpression(expression);
		this.rule = rule;

		boolean found = false;		
		int parentheses = 0;

		// The loop stops at the first top-level operator, so in "a < b < c" the second member is
		// "b < c".
		for (int i = 0; i < expression.length() && !found; i++) {
			if (expression.charAt(i) == '(') {
				parentheses++;
			}
			if (expression.charAt(i) == ')') {
				parentheses--;
			}

			if (parentheses == 0) {
				// Two-character operators are tested before "<" and ">", so "<=" is not read as
				// "<". A single "=" matches nothing here.
				if (expression.startsWith("==", i) || expression.startsWith("!=", i)
					|| expression.startsWith("<=", i) || expression.startsWith(">=", i)
					|| expression.startsWith("<", i) || expression.startsWith(">", i)){

					found = true;

					String member2 = "", member1 = "";
					char afterSecondMember = ' ', beforeFirstMember;
					int offset = 0;

					beforeFirstMember = charAtOrNone(i - 1);

					// In the best case. Has equal number of parenthesis
					if (expression.startsWith("==", i)) {
						rule.setOperation(ForwardChangingRule.EQUAL);
						member2 = expression.substring(i + 2).trim();
						afterSecondMember = charAtOrNone(i + 2);
						offset = 2;
					} else if (expression.startsWith("!=", i)) {
						rule.setOperation(ForwardChangingRule.DISTINCT);
						member2 = expression.substring(i + 2).trim();
						afterSecondMember = charAtOrNone(i + 2);
						offset = 2;
					} else if (expression.startsWith("<=", i)) {
						rule.setOperation(ForwardChangingRule.MINOR_EQUAL_THAN);
						member2 = expression.substring(i + 2).trim();
						afterSecondMember = charAtOrNone(i + 2);
						offset = 2;
					} else if (expression.startsWith(">=", i)) {
						rule.setOperation(ForwardChangingRule.GREATER_EQUAL_THAN);
						member2 = expression.substring(i + 2).trim();
						afterSecondMember = charAtOrNone(i + 2);
						offset = 2;
					} else if (expression.startsWith(">", i)) {
						rule.setOperation(ForwardChangingRule.GREATER_THAN);
						member2 = expression.substring(i + 1).trim();
						afterSecondMember = charAtOrNone(i + 1);
						offset = 1;
					} else if (expression.startsWith("<", i)) {
						rule.setOperation(ForwardChangingRule.MINOR_THAN);
						member2 = expression.substring(i + 1).trim();
						afterSecondMember = charAtOrNone(i + 1);
						offset = 1;
					}

					// An operator at either end of the expression gets '\0' from charAtOrNone, so
					// it always fails this check.
					if (beforeFirstMember != ' ' || afterSecondMember != ' ') {
						if (beforeFirstMember != ' ') {
							rule.addError(new ParseError(expression,rule.getRelativePosition() + i + 1,ErrorCode2.MUST_BE_PRECEDED_BY_BLANK_SPACE));
						}
						if (afterSecondMember != ' ') {
							rule.addError(new ParseError(expression,rule.getRelativePosition() + i + 1,ErrorCode2.MUST_BE_FOLLOWED_BY_BLANK_SPACE));
						}
						return rule;
					}

					// Best case.
					member1 = expression.substring(0, i).trim();
					rule.setFirstMember(new ForwardChangingRule(member1, rule.getRelativePosition()));
					// For "a.b >= 5" at relative position 0, i is 4 and offset is 2, so the second
					// member is "5" at relative position 6.
					rule.setSecondMember(new ForwardChangingRule(member2, rule.getRelativePosition() + i + offset));
					
				}
			}
		}

		if (found) {
			// Go parse next level
			rule.getFirstMember().parseExpression();
			rule.getSecondMember().parseExpression();

			return rule;
		}

		if (DataNode.isParenthesized(this.expression)) {

			rule.setOriginalExpression(expression.substring(1, expression.length() - 1));
			// The inner rule's relative position is one greater, to account for the removed "(".
			ForwardChangingRule currentRule = new ForwardChangingRule(rule.getOriginalExpression(), rule.getRelativePosition() + 1);
			currentRule.parseExpression();
			rule.setFirstMember(currentRule.getFirstMember());
			rule.setSecondMember(currentRule.getSecondMember());
			rule.setOperation(currentRule.getOperation());
		}

		return rule;
	}

	/** Character at index, or '\0' when the index is outside the expression */
	private char charAtOrNone(int index) {
		return index >= 0 && index < expression.length() ? expression.charAt(index) : '\0';
	}
}

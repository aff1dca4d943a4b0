package com.intel.context.rules.engine.evaluator.parsers;

import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.errors.ErrorCode2;
import com.intel.context.rules.engine.evaluator.errors.ParseError;

import java.util.Locale;

/**
 * <p>
 * In this class, the original expression is parsed, setting the right operation and storing both group to a maxunin of
 * two {@link ForwardChangingRule}.
 * </p>
 * <p>
 * The operation prioritized are values in parenthesis.
 * </p>
 * 
 */
public final class LogicalParser implements ExpressionParser {
	/** Original expression */
	private String expression = "";
	/** Store part of the expression process status*/
	private ForwardChangingRule rule;

	@Override
	public ForwardChangingRule parse(ForwardChangingRule rule) {
		expression = rule.getOriginalExpression().trim();
		rule.setOriginalExpression(expression);
		this.rule = rule;
		
		int parentheses = 0;
		char c;

		// First, the ORs
		// Second, the ANDs
		int andPosition = 0;
		String upper = expression.toUpperCase(Locale.ENGLISH);

		for (int i = 0; i < expression.length(); i++) {
			c = expression.charAt(i);
            if (c == '(') {
                parentheses++;
            }
            if (c == ')') {
                parentheses--;
            }

			// IMPORTANT: No ANDs nor Ors inside of parentheses. Operators count as
			// ForwardChangingRule.isSafeLogicSeparator decides: outside quotes, blank on each side.
			if (parentheses == 0 && ForwardChangingRule.isSafeLogicSeparator(upper, i)) {
				// OR and NOR split at the first top-level match, so they bind looser than AND; the
				// last top-level AND wins: "a AND b AND c" splits with "a AND b" as first member.
				if (!upper.startsWith("AND", i)) {
					splitAt(i);
					return rule;
				}
				andPosition = i;
			}
		}
		
		// An AND at index 0 is never split, since zero means none was found.
		if (andPosition > 0) {
			splitAt(andPosition);
			return rule;
		}

		if (DataNode.isParenthesized(this.expression)) {

			// The +1 counts the stripped "(" in error positions. Only members and operation are
			// copied from the inner rule.
			rule.setOriginalExpression(expression.substring(1, expression.length() - 1));
			ForwardChangingRule nextRule = new ForwardChangingRule(rule.getOriginalExpression(), rule.getRelativePosition() + 1);
			nextRule.parseExpression();
			rule.setFirstMember(nextRule.getFirstMember());
			rule.setSecondMember(nextRule.getSecondMember());
			rule.setOperation(nextRule.getOperation());
		}

		return rule;
	}

	/**
	 * Splits the expression to be parsed in two {@link ForwardChangingRule}s and parses these two new rules.
	 * 
	 * @param position index of the logical operator in the expression
	 */
	private void splitAt(int position) {
		String member1 = "";
		String member2 = "";
		char beforeSecondMember, afterSecondMember;
		int offset = 0;
		
		beforeSecondMember = expression.charAt(position - 1);
		
		// Codes are NOR 1, OR 2 and AND 3. The offset is the keyword length, used to place the
		// second member.
		if (expression.toUpperCase(Locale.ENGLISH).startsWith("AND", position)) {
			rule.setOperation(ForwardChangingRule.CONDITION_AND);
			member2 = expression.substring(position + 3).trim(); // 3 = And
			afterSecondMember = expression.charAt(position + 3);
			// 3 = And
			offset = 3;
		} else if (expression.toUpperCase(Locale.ENGLISH).startsWith("OR", position)) {
			rule.setOperation(ForwardChangingRule.CONDITION_OR);
			member2 = expression.substring(position + 2).trim(); // 2 = Or
			afterSecondMember = expression.charAt(position + 2);
			// 2 = Or
			offset = 2;
		} else if (expression.toUpperCase(Locale.ENGLISH).startsWith("NOR", position)) {
			rule.setOperation(ForwardChangingRule.CONDITION_NOR);
			member2 = expression.substring(position + 3).trim(); // 3 = Nor
			afterSecondMember = expression.charAt(position + 3);
			// 3 = Nor
			offset = 3;
		} else {
			afterSecondMember = ' ';
		}

		// A missing blank adds errors and leaves the rule without members or recursion.
		if (beforeSecondMember != ' ' || afterSecondMember != ' ') {
			if (beforeSecondMember != ' ') {
				rule.addError(new ParseError(expression,rule.getRelativePosition() + position + 1,ErrorCode2.MUST_BE_PRECEDED_BY_BLANK_SPACE));
			}
			if (afterSecondMember != ' ') {
				rule.addError(new ParseError(expression,rule.getRelativePosition() + position + 1,ErrorCode2.MUST_BE_FOLLOWED_BY_BLANK_SPACE));
			}
			return;
		}

		// Best case
		member1 = expression.substring(0, position).trim();
		rule.setFirstMember(new ForwardChangingRule(member1, rule.getRelativePosition()));
		rule.setSecondMember(new ForwardChangingRule(member2, rule.getRelativePosition() + position + offset));

		// Go parse next level
		rule.getFirstMember().parseExpression();
		rule.getSecondMember().parseExpression();

	}

}

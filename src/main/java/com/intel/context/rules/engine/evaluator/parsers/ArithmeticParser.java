package com.intel.context.rules.engine.evaluator.parsers;

import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.errors.ErrorCode2;
import com.intel.context.rules.engine.evaluator.errors.ParseError;
import com.intel.context.rules.engine.evaluator.functions.Functions;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * <p>
 * In this class, the original expression is parsed, setting the right operation and storing both group to a maxunin of
 * two {@link ForwardChangingRule}.
 * </p>
 * <p>
 * The operations are prioritized as follows: values in parenthesis, *, /, %, +, -
 * </p>
 * 
 */
public final class ArithmeticParser implements ExpressionParser {

	/** Original expression */
	private String expression = "";
	/** Store part of the expression process status*/
	private ForwardChangingRule rule;

	@Override
	public ForwardChangingRule parse(ForwardChangingRule rule) {
		this.rule = rule;
		expression = rule.getOriginalExpression().trim();
		rule.setOriginalExpression(expression);
		int parentheses = 0, lastMultPos = 0, lastAddPos = 0;
		int quotes = 0;
		char letter;

		for (int i = 0; i < expression.length(); i++) {
			letter = expression.charAt(i);
            if (letter == '(' && (quotes % 2 == 0)) {
                parentheses++;
            }
            if (letter == ')' && (quotes % 2 == 0)) {
                parentheses--;
            }
			// Used in arguments of functions to check for arithmetic operations inside the ''
			if (letter == '\'') {
				// An odd quote count means the scan is inside a quoted argument, where operators
				// are ignored.
				quotes++;
			}
			// The last top-level + or - is kept, so "10 - 4 - 3" splits with "10 - 4" as first
			// member. The check i > 0 and the operator test keep a leading minus, or one right after
			// another operator, as a sign.
			if ((letter == '+' || letter == '-') && i > 0 && (parentheses == 0) && (quotes % 2 == 0)
					&& !expression.substring(0, i).matches(".*[-+*/%] *")) {
				lastAddPos = i;
			}
			if ((letter == '*' || letter == '/' || letter == '%') && (parentheses == 0) && (quotes % 2 == 0)) {
				// The last top-level *, / or % is kept, so "a * b / c" splits at "/" with "a * b"
				// as first member.
				lastMultPos = i;
			}
		}
		// Sums and differences split before any *, / or %.
		if (lastAddPos > 0) {
			splitAt(lastAddPos);
			return this.rule;
		}
		// Zero also means no operator was found, so an operator at index 0 is never split on.
		if (lastMultPos > 0) {
			splitAt(lastMultPos);
			return this.rule;
		}

		// The inner text is parsed into this same rule, so a literal or function call inside the
		// parentheses keeps its type, value and method name.
		if (DataNode.isParenthesized(this.expression)) {
			rule.setOriginalExpression(expression.substring(1, expression.length() - 1));
			return parse(rule);
		}

		// Final rule

		if (expression.startsWith("'")) {
			rule.setOriginalExpression(expression.substring(1, expression.length() -1));  // removes the ''
            rule.setType(ForwardChangingRule.TYPE_STRING);
            rule.setValue(rule.getOriginalExpression());
			rule.setOperation(0);
			return rule;
		}

		// Anything starting with a digit or '-' is read as a number: Double (type 5) if it has a
		// dot, else Integer (type 2). A failed parse adds WRONG_FORMAT_NUMBER and leaves the type
		// unset.
		if (expression.matches("[0-9]{1}.*") || expression.startsWith("-")) {
			if (expression.contains(".")) {
				try {
                    rule.setValue(Double.valueOf(expression));
                    rule.setType(ForwardChangingRule.TYPE_DOUBLE);
					rule.setOperation(0);
					return rule;
				} catch (Exception e) {
					rule.addError(new ParseError(rule.getOriginalExpression(),-1, ErrorCode2.WRONG_FORMAT_NUMBER));
					return rule;
				}
			}
			try {
                rule.setValue(Integer.valueOf(expression));
                rule.setType(ForwardChangingRule.TYPE_INT);
				rule.setOperation(0);
				return rule;
			} catch (Exception e) {
				rule.addError(new ParseError(rule.getOriginalExpression(),-1,ErrorCode2.WRONG_FORMAT_NUMBER));
				return rule;
			}
		}

        // Locale.ENGLISH keeps case mapping independent of the default locale, so TRUE and FALSE
        // match in any letter case.
        String text = expression.toUpperCase(Locale.ENGLISH);

		// If it is just a boolean
		if (text.compareTo("TRUE") == 0) {
            rule.setValue(true);
            rule.setType(ForwardChangingRule.TYPE_BOOLEAN);
			rule.setOperation(0);
			return rule;
		}
		if (text.compareTo("FALSE") == 0) {
            rule.setValue(false);
            rule.setType(ForwardChangingRule.TYPE_BOOLEAN);
			rule.setOperation(0);
			return rule;
		}

		// Verify if it is a variable (something.something)
		boolean isVariable = expression.matches("[a-z,A-Z]+[.][a-z,A-Z]+.*");

		if (isVariable) {
            rule.setType(ForwardChangingRule.TYPE_CONTEXT_INTEL_OBJECT);
            rule.setValue(expression);
			rule.setOperation(0);
		} else {
			//Naive control of functions; a bare word is taken whole as the name
			String methodName = expression.indexOf("(") < 0 ? expression : expression.substring(0, expression.indexOf("("));
			// Function names are looked up with a lowercase first letter
			methodName = methodName.substring(0, 1).toLowerCase(Locale.ENGLISH) + methodName.substring(1);
			Method[] methods = Functions.class.getMethods();

			boolean methodExists = false;
			for (Method method : methods) {
				// Overloads are matched by name and argument count only; parameter types are not
				// compared.
				if (method.getName().equals(methodName)){
					methodExists = true;
					boolean isOk = true;
					final Object[] objArgs = DataNode.splitArgs(expression.substring(expression.indexOf("(") + 1, expression.length() - 1));
					final Class<?>[] types = method.getParameterTypes();
					if (objArgs.length != types.length) {
						isOk = false;
					}
					if (isOk) {
						rule.setValue(expression);
						rule.setMethodName(methodName);
						rule.setType(ForwardChangingRule.TYPE_FUNCTION);
						rule.setOperation(0);
						return rule;
					}
				}
			}
			// A name that matched only with the wrong argument count reports a count error rather
			// than an unknown function.
			if (methodExists) {
				rule.addError(new ParseError(expression,-1, ErrorCode2.NUMBER_OF_ARGUMENTS_DO_NOT_MATCH));
			} else {
				rule.addError(new ParseError(expression,-1, ErrorCode2.FUNCTION_DO_NOT_EXIST));
			}
		}

		return rule;
	}

	/**
	 * Splits the expression to be parsed in two {@link ForwardChangingRule}s and parses these two new rules.
	 * 
	 * @param position index of the operator in the expression
	 */
	private void splitAt(int position) {
		char beforeSignal, afterSignal, beforeSecondMember;
		String member1, member2;

		// In the best case. Has equal number of parenthesis + and - '
		beforeSignal = expression.charAt(position - 1);
		afterSignal = expression.charAt(position);
		beforeSecondMember = position + 1 < expression.length() ? expression.charAt(position + 1) : '\0';

		// An operator needs a blank on each side. Otherwise only errors are added, and the rule
		// keeps no members or operation.
		if (beforeSignal != ' ' || beforeSecondMember != ' ') {
			if (beforeSignal != ' ') {
				rule.addError(new ParseError(expression,rule.getRelativePosition() + position,ErrorCode2.MUST_BE_PRECEDED_BY_BLANK_SPACE));
			}
			if (beforeSecondMember != ' ') {
				rule.addError(new ParseError(expression,rule.getRelativePosition() + position,ErrorCode2.MUST_BE_FOLLOWED_BY_BLANK_SPACE));
			}
			return;
		}

		// Best case.
		member1 = expression.substring(0, position).trim();
		member2 = expression.substring(position + 1).trim();
		rule.setFirstMember(new ForwardChangingRule(member1, rule.getRelativePosition()));
		// The second member starts after the operator and its blank, so "a + b" split at 2 starts
		// it at relative offset 4.
		rule.setSecondMember(new ForwardChangingRule(member2, rule.getRelativePosition() + position + 2));

		// Go parse next level
		rule.getFirstMember().parseExpression();
		rule.getSecondMember().parseExpression();

		// Operation codes are 1 for +, 2 for -, 3 for *, 4 for / and 5 for %. Type 4 is set only
		// on rules that were split.
		if (afterSignal == '+') {
			rule.setOperation(ForwardChangingRule.OPERATION_PLUS);
		} else if (afterSignal == '-') {
			rule.setOperation(ForwardChangingRule.OPERATION_MINUS);
		} else if (afterSignal == '*') {
			rule.setOperation(ForwardChangingRule.OPERATION_MULTIPLY);
		} else if (afterSignal == '/') {
			rule.setOperation(ForwardChangingRule.OPERATION_DIVISION);
        } else if (afterSignal == '%') {
            rule.setOperation(ForwardChangingRule.OPERATION_MODULUS);
		}

		rule.setType(ForwardChangingRule.TYPE_NORMAL);
	}

}

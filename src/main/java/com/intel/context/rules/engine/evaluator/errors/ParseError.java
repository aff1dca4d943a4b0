package com.intel.context.rules.engine.evaluator.errors;

/**
 * A syntax error found in (part of) a rule condition.
 */
public final class ParseError {

    private final String expression;
    private final int position;
    private final ErrorCode2 code;

    /**
     * @param expression the (part of the) condition holding the error
     * @param position the position of the error in the whole condition, or -1 if it has none
     * @param code the error
     */
    public ParseError(String expression, int position, ErrorCode2 code) {
        this.expression = expression;
        this.position = position;
        this.code = code;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * @return the error description, with its position when it has one
     */
    public String getMessage() {
        if (position < 0) {
            return code.getDescription();
        }
        return code.getDescription() + " at position " + position;
    }
}

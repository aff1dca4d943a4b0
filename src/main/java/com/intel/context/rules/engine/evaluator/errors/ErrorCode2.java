/*
 * Lists the syntax errors that can be reported for a rule condition, each with a fixed English
 * description that ParseError turns into its message.
 */
package com.intel.context.rules.engine.evaluator.errors;

/**
 * Syntax errors of a rule condition.
 */
public enum ErrorCode2 {
    ODD_PARENTHESIS_NUMBER("The number of opening and closing parentheses does not match"),
    ODD_SINGLE_QUOTES_NUMBER("A single quote is not closed"),
    INVALID_FM_NOT_EQUATION("The first member can not be a comparison"),
    INVALID_FM_NOT_LOGICAL_OPERATORS("The first member can not contain logical operators"),
    INVALID_SM_NOT_EQUATION("The second member can not be a comparison"),
    INVALID_SM_NOT_LOGICAL_OPERATORS("The second member can not contain logical operators"),
    WRONG_FORMAT_NUMBER("The number has a wrong format"),
    NUMBER_OF_ARGUMENTS_DO_NOT_MATCH("The number of arguments does not match the function"),
    FUNCTION_DO_NOT_EXIST("The function does not exist"),
    MUST_BE_PRECEDED_BY_BLANK_SPACE("The operator must be preceded by a blank space"),
    MUST_BE_FOLLOWED_BY_BLANK_SPACE("The operator must be followed by a blank space");

    /**
     * Returned as is by getDescription; ParseError appends " at position n" when its position is
     * not negative.
     */
    private final String description;

    ErrorCode2(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

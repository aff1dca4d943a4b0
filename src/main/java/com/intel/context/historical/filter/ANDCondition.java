package com.intel.context.historical.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * ANDCondition class: all its expressions must hold.
 */
public class ANDCondition extends Condition {
    /**
     * The list of expressions.
     */
    private List<Expression> expressions;

    /**
     * Constructor.
     */
    public ANDCondition() {
        expressions = new ArrayList<Expression>();
    }

    /**
     * Constructor.
     * @param exp List of expressions.
     */
    public ANDCondition(List<Expression> exp) {
        this.expressions = exp;
    }

    /**
     * Adds an expression to the AND.
     * @param exp Expression to be added.
     */
    public void addExpression(Expression exp) {
        this.expressions.add(exp);
    }

    @Override
    public String toMongoDBFilter() {
        JSONObject json = new JSONObject();
        try {
            // The expressions' fields are merged into one object; two operators on the same
            // attribute share its operator object, e.g. {"a":{"$gt":1,"$lt":5}}.
            for (Expression expression : expressions) {
                JSONObject exp = new JSONObject(expression.toMongoDBFilter());
                Iterator<String> keys = exp.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = exp.get(key);
                    Object current = json.opt(key);
                    if (current instanceof JSONObject && value instanceof JSONObject) {
                        Iterator<String> operators = ((JSONObject) value).keys();
                        while (operators.hasNext()) {
                            String operator = operators.next();
                            ((JSONObject) current).put(operator, ((JSONObject) value).get(operator));
                        }
                    } else {
                        json.put(key, value);
                    }
                }
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toODataFilter() {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Expression> iterator = expressions.iterator();
        while (iterator.hasNext()) {
            stringBuilder.append(iterator.next().toODataFilter());
            if (iterator.hasNext()) {
                stringBuilder.append(" and ");
            }
        }
        return stringBuilder.toString();
    }
}

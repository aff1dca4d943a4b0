package com.intel.context.historical.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ORCondition class.
 */
public class ORCondition extends Condition {
    /**
     * AND condition combined with the expressions.
     */
    private ANDCondition andCondition;
    /**
     * The list of expressions.
     */
    private List<Expression> expressions;

    /**
     * Constructor.
     */
    public ORCondition() {
        expressions = new ArrayList<Expression>();
    }

    /**
     * Constructor.
     * @param exp List of expressions.
     */
    public ORCondition(List<Expression> exp) {
        // The given list is held, not copied, and addExpression appends to it.
        this.expressions = exp;
    }

    /**
     * Adds an expression to the OR.
     * @param exp Expression to be added.
     */
    public void addExpression(Expression exp) {
        this.expressions.add(exp);
    }

    /**
     * Set the AND Condition to the OR operator.
     * @param apiOperator Condition to be added in the OR operator.
     */
    public void setANDCondition(ANDCondition apiOperator) {
        this.andCondition = apiOperator;
    }

    @Override
    public String toMongoDBFilter() {
        JSONObject json;

        try {
            // The AND condition's fields become the top-level object and "$or" is added beside
            // them, so the two are combined as AND, e.g. {"a":1,"$or":[{...},{...}]}.
            if (this.andCondition != null) {
                json = new JSONObject(this.andCondition.toMongoDBFilter());
            } else {
                json = new JSONObject();
            }

            if (this.expressions != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < expressions.size(); i++) {
                    // Each expression's string is parsed back into JSON. An expression that
                    // produced "{}" adds an empty object to the array.
                    array.put(i, new JSONObject(this.expressions.get(i).toMongoDBFilter()));
                }
                json.put("$or", array);
            }

            return json.toString();

        } catch (Exception e) {
            // Any failure returns an empty string, never partial JSON.
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toODataFilter() {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            // The result reads "A and (e1 or e2)", combining the AND part as the MongoDB form does.
            boolean grouped = this.andCondition != null && expressions != null && !expressions.isEmpty();
            if (this.andCondition != null) {
                stringBuilder.append(this.andCondition.toODataFilter());
                if (grouped) {
                    stringBuilder.append(" and (");
                }
            }

            Iterator<Expression> iterator = expressions.iterator();

            while (iterator.hasNext()) {
                stringBuilder.append(iterator.next().toODataFilter());

                if (iterator.hasNext()) {
                    stringBuilder.append(" or ");
                }
            }
            if (grouped) {
                stringBuilder.append(")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }
}

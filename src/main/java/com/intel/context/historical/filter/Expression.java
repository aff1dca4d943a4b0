package com.intel.context.historical.filter;

import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expression class.
 */

public class Expression extends Condition {
    /** List of operators. */
    public static enum Operator {
        /** Logical and all. */
        ALL,
        /** Logical and equal. */
        EQUAL,
        /** Logical and greater. */
        GREATER,
        /** Logical and less. */
        LESS,
        /** Logical and greater or equal. */
        GREATER_EQUAL,
        /** Logical and less or equal. */
        LESS_EQUAL,
        /** Logical and not equal. */
        NOT_EQUAL,
        /** Logical and in. */
        IN,
        /** Logical and not in. */
        NIN;
    }

    /** Attribute Name. */
    private String attribute;
    /** Operator. */
    private Operator operator;
    /** Attribute values. */
    private List<Object> values;

    /**
     * Constructor.
     */
    public Expression() {
        // Values start empty. The single-value setters append, so calling one twice leaves two
        // values and moves output to the multi-value branch.
        values = new ArrayList<Object>();
    }

    /**
     * Sets the attribute, operator and value to be used.
     * @param attrName attribute name.
     * @param oper operator to use to compare it.
     * @param value value to compare.
     */
    public void setAttrOperValue(String attrName, Operator oper, String value) {
        setAttribute(attrName);
        setOperator(oper);
        addValue(value);
    }

    /**
     * Sets the attribute, operator and value to be used.
     * @param attrName attribute name.
     * @param oper operator to use to compare it.
     * @param value value to compare.
     */
    public void setAttrOperValue(String attrName, Operator oper, Integer value) {
        setAttribute(attrName);
        setOperator(oper);
        addValue(value);
    }

    /**
     * Sets the attribute, operator and value to be used.
     * @param attrName attribute name.
     * @param oper operator to use to compare it.
     * @param value value to compare.
     */
    public void setAttrOperValue(String attrName, Operator oper, Double value) {
        setAttribute(attrName);
        setOperator(oper);
        addValue(value);
    }

    /**
     * Sets the attribute, operator and value to be used.
     * @param attrName attribute name.
     * @param oper operator to use to compare it.
     * @param value value to compare.
     */
    public void setAttrOperValue(String attrName, Operator oper, Boolean value) {
        setAttribute(attrName);
        setOperator(oper);
        addValue(value);
    }

    /**
     * Sets the attribute, operator and values to be used. The given list replaces the current values.
     * @param attrName attribute name.
     * @param oper operator to use to compare it.
     * @param value any value.
     */
    public void setAttrOperValue(String attrName, Operator oper, List<Object> value) {
        // The given list is kept by reference, so later changes to it show up in the filter.
        setAttribute(attrName);
        setOperator(oper);
        setValues(value);
    }

    /**
     * Adds a value to the list of values.
     * @param value any value.
     */
    public void addValue(Object value) {
        this.values.add(value);
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public List<Object> getValues() {
        return values;
    }

    public void setValues(List<Object> values) {
        this.values = values;
    }

    @Override
    public String toMongoDBFilter() {
        JSONObject exp = new JSONObject();
        try {
            JSONObject condition = new JSONObject();

            // Exactly one value selects the comparison operators. Any other count, including zero,
            // takes the array branch, where only ALL, IN and NIN produce output. Other
            // operator/count pairs return "{}".
            if (this.values.size() == 1) {
                switch (this.operator) {
                case LESS:
                    // As an example, attribute "speed" with LESS and 5 gives {"speed":{"$lt":5}}.
                    condition.put("$lt", this.values.get(0));
                    exp.put(this.attribute, condition);
                    break;
                case EQUAL:
                    // EQUAL is written as the plain {attribute: value} form, with no operator key.
                    exp.put(this.attribute, this.values.get(0));
                    break;
                case GREATER:
                    condition.put("$gt", this.values.get(0));
                    exp.put(this.attribute, condition);
                    break;
                case GREATER_EQUAL:
                    condition.put("$gte", this.values.get(0));
                    exp.put(this.attribute, condition);
                    break;
                case LESS_EQUAL:
                    condition.put("$lte", this.values.get(0));
                    exp.put(this.attribute, condition);
                    break;
                case NOT_EQUAL:
                    condition.put("$ne", this.values.get(0));
                    exp.put(this.attribute, condition);
                default:
                    break;
                }
            } else {
                // Values keep their list order in the array. For IN with 1 and 2 this gives
                // {"attr":{"$in":[1,2]}}.
                JSONArray array = new JSONArray();
                for (int i = 0; i < this.values.size(); i++) {
                    array.put(values.get(i));
                }
                switch (this.operator) {
                case ALL:
                    condition.put("$all", array);
                    exp.put(this.attribute, condition);
                    break;
                case IN:
                    condition.put("$in", array);
                    exp.put(this.attribute, condition);
                    break;
                case NIN:
                    condition.put("$nin", array);
                    exp.put(this.attribute, condition);
                    break;
                default:
                    break;
                }
            }

        } catch (Exception e) {
            // On a JSON error, whatever was built so far is returned.
            e.printStackTrace();
        }
        return exp.toString();
    }

    @Override
    public String toODataFilter() {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            // OData output is produced only for one value with LESS, EQUAL, GREATER or NOT_EQUAL,
            // in the form "attr lt value" with both sides passed through Utils.formatODataValue.
            // Everything else gives an empty string.
            if (this.values.size() == 1) {
                switch (this.operator) {
                    case LESS:
                        stringBuilder.append(Utils.formatODataValue(this.attribute));
                        stringBuilder.append(" lt ");
                        stringBuilder.append(Utils.formatODataValue(values.get(0)));
                        break;
                    case EQUAL:
                        stringBuilder.append(Utils.formatODataValue(this.attribute));
                        stringBuilder.append(" eq ");
                        stringBuilder.append(Utils.formatODataValue(values.get(0)));
                        break;
                    case GREATER:
                        stringBuilder.append(Utils.formatODataValue(this.attribute));
                        stringBuilder.append(" gt ");
                        stringBuilder.append(Utils.formatODataValue(values.get(0)));
                        break;
                    case NOT_EQUAL:
                        stringBuilder.append(Utils.formatODataValue(this.attribute));
                        stringBuilder.append(" ne ");
                        stringBuilder.append(Utils.formatODataValue(values.get(0)));
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}

/*
 * Parses and evaluates rule conditions written as text, such as comparisons of context values
 * joined by AND, OR or NOR. Each ForwardChangingRule is a node of an expression tree. Its
 * constructor strips enclosing parentheses, picks a parser and evaluation strategy from the
 * top-level operator, and records quote or parenthesis errors; parseExpression then fills in the
 * two member nodes. Evaluation puts a map of context states in the shared ContextRegistry
 * singleton and hands the node to its strategy. getValue resolves leaves as literals, context
 * lookups or calls into Functions, and combines arithmetic members. Filters over lists of states
 * build temporary rules with their own map and put the rule's map back afterwards, and members
 * exist only once parseExpression has run.
 */
package com.intel.context.rules.engine.evaluator;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.context.exception.RulesException;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.evaluator.errors.ErrorCode2;
import com.intel.context.rules.engine.evaluator.exception.EvaluationException;
import com.intel.context.rules.engine.evaluator.errors.ParseError;
import com.intel.context.rules.engine.evaluator.parsers.ArithmeticParser;
import com.intel.context.rules.engine.evaluator.parsers.ComparisonParser;
import com.intel.context.rules.engine.evaluator.parsers.ExpressionParser;
import com.intel.context.rules.engine.evaluator.parsers.LogicalParser;
import com.intel.context.rules.engine.evaluator.strategies.BooleanValueEvaluator;
import com.intel.context.rules.engine.evaluator.strategies.ComparisonEvaluator;
import com.intel.context.rules.engine.evaluator.strategies.EvaluationStrategy;
import com.intel.context.rules.engine.evaluator.strategies.LogicalEvaluator;
import com.intel.context.rules.engine.evaluator.functions.Functions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance holds one expression with its strategies and, when built as a root, the name,
 * description and action lists that Rule exposes.
 */
public class ForwardChangingRule implements Rule{
    //types
    public static final int TYPE_CONTEXT_INTEL_OBJECT = 0;
    /**
     * Codes read by getValue: literal types return the stored value unchanged, TYPE_NORMAL
     * combines the members arithmetically and TYPE_FUNCTION calls into Functions;
     * TYPE_CONTEXT_INTEL_OBJECT is 0, the default of the type field, so a node whose type is never
     * set resolves as a context lookup.
     */
    public static final int TYPE_STRING = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_BOOLEAN = 3;
    public static final int TYPE_NORMAL = 4;
    public static final int TYPE_DOUBLE = 5;
    public static final int TYPE_FUNCTION = 6;

    //boolean connector conditions
    public static final int CONDITION_NOR = 1;
    public static final int CONDITION_OR = 2;
    public static final int CONDITION_AND = 3;

    //boolean connectors filters as Strings
    public static final String ST_CONDITION_AND = "AND";
    public static final String ST_CONDITION_NOR = "NOR";
    public static final String ST_CONDITION_OR = "OR";

    //comparison conditions
    public static final int EQUAL = 1;
    public static final int GREATER_THAN = 2;
    public static final int MINOR_THAN = 3;
    public static final int GREATER_EQUAL_THAN = 4;
    public static final int MINOR_EQUAL_THAN = 5;
    public static final int DISTINCT = 6;

    //arithmetic conditions
    public final static int OPERATION_PLUS = 1;
    /**
     * Together with OPERATION_PLUS these codes are what resolveOperation switches on; setOperation
     * treats 0 as no operation and drops both members.
     */
    public final static int OPERATION_MINUS = 2;
    public final static int OPERATION_MULTIPLY = 3;
    public final static int OPERATION_DIVISION = 4;
    public final static int OPERATION_MODULUS = 5;

    //patterns
    public static final String CONTEXT_PREFIX = "[a-z,A-Z]+[.][a-z,A-Z]+.*";

	//inner
    private static final String TAG = "RulesEngine";
    
    /**
     * Operands of this node, copied from the parser's result by parseExpression; both stay null
     * for a leaf and are cleared when the operation is set to 0.
     */
    private ForwardChangingRule firstMember;
    private ForwardChangingRule secondMember;
    /**
     * Chosen together by identifyStrategy from the top-level operator of the stripped expression.
     */
    private EvaluationStrategy evalStrategy;
    private ExpressionParser parseStrategy;
    private boolean mEnableProvider;
    private int operation;
    private int type;
    /**
     * Literal value for literal types; for TYPE_FUNCTION it holds the whole call text, from which
     * resolveFunction cuts the arguments.
     */
    private Object value;
    private String originalExpression;
    /**
     * Matched by exact name against the public methods of Functions in resolveFunction.
     */
    private String methodName;
    /**
     * Start as empty lists; the setters replace them with the caller's list objects, so later
     * changes to those lists show here.
     */
    private List<IRuleAction> mActionsTrue = new ArrayList<IRuleAction>();
    private List<IRuleAction> mActionsFalse = new ArrayList<IRuleAction>();
    private String mName;
    private String mDescription;
    /**
     * Only this node's own errors, from evalParenthesisAndQuotes and addError; getErrors adds the
     * member checks on a copy.
     */
    private List<ParseError> errors = new ArrayList<ParseError>();
    /**
     * Cleared when quotes or parentheses do not balance, which makes parseExpression do nothing
     * and leaves the node without members.
     */
    private boolean isParseable = true;
    /**
     * Key under which each list element is put in the filter map, and the prefix parseFilter adds
     * to bare field names so they resolve against that element.
     */
    public static final String FILTER_PREFIX = "Filter";

	/**
	 * Relative position with respect of the root expression.
	 */
	private int mRelativePosition = 0;

    /**
     * Runs no analysis: expression, strategies and members stay null until set through the
     * setters.
     */
    public ForwardChangingRule(){
    }

    /**
     * Basic constructor. Just needs a string expression to operate.
     * @param originalExpression
     */
    public ForwardChangingRule(String originalExpression){
        super();
		mRelativePosition = 0;
        // Order matters: identifyStrategy strips enclosing parentheses and stores the shorter
        // expression before the balance check counts characters; stripping removes one of each, so
        // the balance result does not change.
        setOriginalExpression(originalExpression);
        identifyStrategy();
        evalParenthesisAndQuotes();

    }
    
	/**
	 * Same as the one-argument constructor but with an explicit position; function arguments and
	 * filter rules are built with 0.
	 */
	public ForwardChangingRule(String originalExpression, int relativePosition) {
		super();
		mRelativePosition = relativePosition;
		setOriginalExpression(originalExpression);
		identifyStrategy();
		evalParenthesisAndQuotes();
	}
    
    /**
     * Constructor with extended parameters.
     * @param name
     * @param originalExpression
     */
	public ForwardChangingRule(String name, String description, String originalExpression) {
		super();
		this.mName = name;
		this.mDescription = description;
		mRelativePosition = 0;
		setOriginalExpression(originalExpression);
		identifyStrategy();
		evalParenthesisAndQuotes();
	}

    /**
     * Constructor with extended parameters.
     * @param name
     * @param originalExpression
     */
    public ForwardChangingRule(String name, String description, String originalExpression, int relativePosition) {
        super();
        this.mName = name;
        this.mDescription = description;
		mRelativePosition = relativePosition;
        setOriginalExpression(originalExpression);
        identifyStrategy();
        evalParenthesisAndQuotes();
    }


    /**
     * The parser returns a rule whose members and operation are copied onto this node;
     * setOperation runs last, so an operation of 0 discards the members just copied. If the node
     * is not parseable nothing is changed.
     */
    public final void parseExpression(){
        if(isParseable){
            ForwardChangingRule rule = getParseEstrategy().parse(this);
            firstMember = rule.getFirstMember();
            secondMember = rule.getSecondMember();
            setOperation(rule.getOperation());
        }

    }

    /**
     * The map replaces whatever the shared registry held before, so any evaluation running in
     * between must put its own map back, as evaluateFilters does.
     */
    public final boolean eval(HashMap<String, ContextState> contextsMap) throws EvaluationException {
        ContextRegistry.getInstance().setContextMap(contextsMap);
        return getEvalEstrategy().evaluate(this);
    }

	/**
	 * Returns, in first-seen order and without duplicates, the part before the first dot of each
	 * token that looks like a context reference. For "battery.level > 20 AND max(cpu.load, 3)" the
	 * tokens are split on spaces and "max(cpu.load," again on "(", giving "battery" and then
	 * "cpu".
	 */
	@Override
	public final ArrayList<String> getInputKeys() {
		
		ArrayList<String> inputKeys = new ArrayList<String>();
		
		String expression = getOriginalExpression();
		// Quoted literals of letters, digits and spaces become the placeholder STRING first, so a
		// quoted text with spaces stays one token and its words are not scanned.
		expression = expression.replaceAll("[\\']{1}[a-zA-Z0-9 ]*[\\']{1}", "STRING");
		String splittedExpression[] = expression.split(" "); //split by spaces
		
		for (String splitted : splittedExpression) {
			boolean specialFunctionCompatible = false;
			// A token holding "(" is a function call or a grouped operand; each piece around "("
			// is tested on its own, so "(wifi.ssid" still yields "wifi".
			specialFunctionCompatible = splitted.contains("(");
			if(specialFunctionCompatible){
				String separateExpression [] = splitted.split("\\(");
				for(String operand : separateExpression){
					if( operand.matches(CONTEXT_PREFIX) && isNotConnector(operand) ){
						String inputKey = operand.substring(0, operand.indexOf("."));
						if (!inputKeys.contains(inputKey)) {
							inputKeys.add(inputKey);	
						}	
					}
				}
			}else{
				if( splitted.matches(CONTEXT_PREFIX) && isNotConnector(splitted) ){
					String inputKey = splitted.substring(0, splitted.indexOf("."));
					if (!inputKeys.contains(inputKey)) {
						inputKeys.add(inputKey);	
					}	
				}	
			}
		}
		
		return inputKeys;
	}
    
    /**
     * Case-insensitive; TRUE and FALSE are excluded along with the three connectors.
     */
    private boolean isNotConnector(String precondition){
    	String preconditionUpperCase = precondition.toUpperCase(Locale.ENGLISH);
    	return preconditionUpperCase.compareTo("AND") != 0 && preconditionUpperCase.compareTo("OR") != 0 &&
    			preconditionUpperCase.compareTo("NOR") != 0 && preconditionUpperCase.compareTo("TRUE") != 0 &&
    			preconditionUpperCase.compareTo("FALSE") != 0;
    }


    /**
     * True only when neither this node nor any member in the tree reports an error, so it covers
     * the whole tree only after parseExpression.
     */
    public final boolean evaluateSyntax(){
        return getErrors().size() == 0;

    }

    public void setName(String name) {
        this.mName = name;
    }
    
    /**
     * This method contains the algorithm to decide
     * what evaluation strategy is needed
     */
    public final void identifyStrategy(){
        EvaluationStrategy evalEstrategy = null;
        ExpressionParser parseEstrategy = null;
        boolean eval = false;
        int i;
        String expresion = getOriginalExpression();
        //strip enclosing parentheses
        while(DataNode.isParenthesized(expresion)){
            // The stripped text is stored too, so the later checks, getInputKeys and the parser
            // see "a.b == 1" rather than "((a.b == 1))".
            expresion = expresion.substring(1, expresion.length() - 1);
            setOriginalExpression(expresion);
        }
        //Check for boolean logic //Logical parse
        int p = 0;
        for(i = 0; i < expresion.length(); i++ ){
            char c = expresion.charAt(i);
            if( c == '(' ){
                p++;
            }
            if( c == ')' ){
                p--;
            }
            // p is the nesting depth after the current character, so only connectors at depth 0
            // count: in "(A OR B) AND C" the OR is at depth 1 and ignored, while the AND selects
            // the logical strategy. The scan does not stop at the first match, but every match
            // chooses the same pair.
            if(isSafeLogicSeparator(expresion.toUpperCase(Locale.ENGLISH), i) && p == 0){
                parseEstrategy = new LogicalParser();
                evalEstrategy = new LogicalEvaluator();
                eval = true;
            }
        }
        if(!eval){
            //Check for logic comparison //Comparison parse
            p = 0;
            for(i = 0; i < expresion.length(); i++ ){
                char c = expresion.charAt(i);
                if( c == '(' ){
                    p++;
                }
                if( c == ')' ){
                    p--;
                }
                // Reached only without a top-level connector. "<" and ">" also match the first
                // character of "<=" and ">=", which selects the same strategy. For "a.b + 1 > 3"
                // the ">" at depth 0 picks the comparison pair.
                if(( expresion.startsWith("==", i) || expresion.startsWith("!=", i) ||
                        expresion.startsWith(">=", i) || expresion.startsWith("<=", i) ||
                        expresion.startsWith("<", i) || expresion.startsWith(">", i) ) && p == 0){
                    parseEstrategy = new ComparisonParser();
                    evalEstrategy = new ComparisonEvaluator();
                    eval = true;

                }
            }
            if(!eval){
                //Others //Arithmetic parse or just simple
                parseEstrategy = new ArithmeticParser();
                evalEstrategy = new BooleanValueEvaluator();
            }
        }
        setEvalEstrategy(evalEstrategy);
        setParseEstrategy(parseEstrategy);
    }
    
    /**
     * Expects upper-cased text. A connector counts only outside quotes (after an even number of
     * them) and with a space on both sides: in "A OR B" position 2 qualifies, in "COLOR" and
     * "'A OR B'" nothing does. At position 0 the offset -1 makes startsWith return false.
     */
    public static boolean isSafeLogicSeparator(String expresion, int position){
        // Counts apostrophes before position as the length lost by removing them: in "'A' OR B" at
        // position 4, "'A' " has length 4 and "A " length 2, so 2 quotes, an even number.
        int quotes = position - expresion.substring(0, position).replace("'", "").length();
        if(quotes % 2 == 0 && expresion.startsWith(" ", position - 1)){
            if(expresion.startsWith(ST_CONDITION_AND, position) || expresion.startsWith(ST_CONDITION_NOR, position)){
                if(expresion.startsWith(" ", position + 3))
                    return true;
            }
            else if(expresion.startsWith(ST_CONDITION_OR, position)){
                if(expresion.startsWith(" ", position + 2))
                    return true;
            }
        }
        return false;
    }

    public final EvaluationStrategy getEvalEstrategy() {
        return evalStrategy;
    }

    public final void setEvalEstrategy(EvaluationStrategy estrategy) {
        this.evalStrategy = estrategy;
    }

    public final ExpressionParser getParseEstrategy() {
        return parseStrategy;
    }

    public final void setParseEstrategy(ExpressionParser pstrategy) {
        this.parseStrategy = pstrategy;
    }

    public final ForwardChangingRule getFirstMember() {
        return firstMember;
    }

    public final void setFirstMember(ForwardChangingRule fm) {
        this.firstMember = fm;
    }

    public final ForwardChangingRule getSecondMember() {
        return secondMember;
    }

    public final void setSecondMember(ForwardChangingRule sm) {
        this.secondMember = sm;
    }

    public final int getOperation() {
        return operation;
    }

    public final void setOperation(int operation) {
        this.operation = operation;
        // Operation 0 marks a leaf, so members left from an earlier parse are dropped.
        if(this.operation == 0){
            this.firstMember = null;
            this.secondMember = null;
        }
    }

    public final String getOriginalExpression() {
        return originalExpression;
    }

    public final void setOriginalExpression(String parseableExpression) {
        this.originalExpression = parseableExpression;
    }

    /**
     * A type outside the listed codes returns null; TYPE_NORMAL needs both members set.
     */
    public final Object getValue() throws EvaluationException{
        switch(type){
            case TYPE_NORMAL:
                return resolveOperation();
            case TYPE_CONTEXT_INTEL_OBJECT:
                return getValueFromContextObject();
            case TYPE_BOOLEAN:
            case TYPE_STRING:
            case TYPE_INT:
            case TYPE_DOUBLE:
                return value;
            case TYPE_FUNCTION:
                return resolveFunction();
        default:
                return null;
        }
    }

    public final void addError(ParseError interpretationError){
        this.errors.add(interpretationError);

    }

    /**
     * Only totals are compared and characters inside quotes are counted too; each kind of
     * imbalance adds its own error with position -1, so both may be recorded, and either one marks
     * the node not parseable.
     */
    private void evalParenthesisAndQuotes(){
        String expression = getOriginalExpression();
        int parenthesisOpen = 0;
        int parenthesisClose = 0;
        int quotes = 0;
        for(int k = 0; k < expression.length(); k++){
            char ch = expression.charAt(k);
            if(ch == '('){
                parenthesisOpen++;
            } else if (ch == ')'){
                parenthesisClose++;
            } else if (ch == '\''){
                quotes++;
            }
        }
        if(parenthesisOpen != parenthesisClose){
                this.setParseable(false);
                ParseError parseError = new ParseError(expression, -1, ErrorCode2.ODD_PARENTHESIS_NUMBER);
                errors.add(parseError);
        }
        if(quotes % 2 == 1){
            this.setParseable(false);
            ParseError parseError = new ParseError(originalExpression, -1, ErrorCode2.ODD_SINGLE_QUOTES_NUMBER);
            errors.add(parseError);
        }
    }

    public final List<ParseError> getErrors(){
		/*
		 * Get errors is a recursive way
		 *
		 */
        // The member checks go to the returned list only, so repeated calls report them once.
        List<ParseError> paerrors = new ArrayList<ParseError>(errors);
        EvaluationStrategy firstMemberStrategy = null;
        EvaluationStrategy secondMemberStrategy = null;
        if(firstMember != null)
            firstMemberStrategy = firstMember.getEvalEstrategy();
        if(secondMember != null)
            secondMemberStrategy = secondMember.getEvalEstrategy();
        String expresion = getOriginalExpression();
        // A plain-value node may not have comparison or logical members, and the block below
        // applies the same rule to a comparison node; a logical node adds no check of its own
        // here.
        if( this.getEvalEstrategy() instanceof BooleanValueEvaluator){
            if(firstMemberStrategy != null){
                if(firstMemberStrategy instanceof ComparisonEvaluator){
                    ParseError parseError = new ParseError(expresion, -1, ErrorCode2.INVALID_FM_NOT_EQUATION);
                    paerrors.add(parseError);
                }else if(firstMemberStrategy instanceof LogicalEvaluator){
                    ParseError parseError = new ParseError(expresion, -1, ErrorCode2.INVALID_FM_NOT_LOGICAL_OPERATORS);
                    paerrors.add(parseError);
                }
            }
            if(secondMemberStrategy != null){
                if(secondMemberStrategy instanceof ComparisonEvaluator){
                    ParseError parseError = new ParseError(expresion, -1, ErrorCode2.INVALID_SM_NOT_EQUATION);
                    paerrors.add(parseError);
                }else if(secondMemberStrategy instanceof LogicalEvaluator){
                    ParseError parseError = new ParseError(expresion, -1, ErrorCode2.INVALID_SM_NOT_LOGICAL_OPERATORS);
                    paerrors.add(parseError);
                }
            }
        }
        if( this.getEvalEstrategy() instanceof ComparisonEvaluator){
            if(firstMemberStrategy != null){
                if(firstMemberStrategy instanceof LogicalEvaluator){
                    ParseError parseError = new ParseError(expresion, -1, ErrorCode2.INVALID_FM_NOT_LOGICAL_OPERATORS);
                    paerrors.add(parseError);
                }else if(firstMemberStrategy instanceof ComparisonEvaluator){
                    ParseError parseError = new ParseError(expresion, -1, ErrorCode2.INVALID_FM_NOT_EQUATION);
                    paerrors.add(parseError);
                }
            }
            if(secondMemberStrategy != null){
                if(secondMemberStrategy instanceof LogicalEvaluator){
                    ParseError parseError = new ParseError(expresion, -1, ErrorCode2.INVALID_SM_NOT_LOGICAL_OPERATORS);
                    paerrors.add(parseError);
                }else if(secondMemberStrategy instanceof ComparisonEvaluator){
                    ParseError parseError = new ParseError(expresion, -1, ErrorCode2.INVALID_SM_NOT_EQUATION);
                    paerrors.add(parseError);
                }
            }
        }
        // Members report recursively, so the list covers the whole tree beneath this node, with
        // this node's errors first.
        if(getFirstMember() != null)
            paerrors.addAll(getFirstMember().getErrors());
        if(getSecondMember() != null)
            paerrors.addAll(getSecondMember().getErrors());
        return paerrors;
    }

    @Override
    public final String getName() {
        return mName;
    }

    @Override
    public final boolean eval(Map<String, ContextState> params) throws EvaluationException{
        ContextRegistry.getInstance().setContextMap(params);
        return getEvalEstrategy().evaluate(this);
    }

	@Override
	public final void setOnTrueActions(List<IRuleAction> actionsTrue) {
		this.mActionsTrue = actionsTrue;
	}

	@Override
	public final void setOnFalseActions(List<IRuleAction> actionsFalse) {
		this.mActionsFalse = actionsFalse;
	}

	@Override
	public final List<IRuleAction> getActionsTrue() {
		return mActionsTrue;
	}

	@Override
	public final List<IRuleAction> getActionsFalse() {
		return mActionsFalse;
	}

	@Override
	public final String getDescription() {
		return mDescription;
	}

	public final String getMethodName() {
		return methodName;
	}

	public final void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
	/**
	 * Prefixes every bare word outside quotes with prefix, leaving connectors, TRUE, FALSE,
	 * symbols and quoted text alone. For "name == 'home'" with "Filter." the split on quotes gives
	 * "name == " and "home"; the first becomes "Filter.name ==", the second is re-quoted, and the
	 * join yields "Filter.name == 'home'".
	 */
	private String parseFilter(String filterExpression, String prefix){
		String splits[] = filterExpression.split("'");
		int countSplits = 0;
		for(String aux : splits){
			// Even-indexed pieces lie outside quotes and odd ones inside, because the split
			// removes each apostrophe.
			if(countSplits % 2 == 0){
				String [] strings = aux.split(" ");
				int count = 0;
				for(String string : strings){
					while(string.contains("(")){
						string = string.replace("(", "");
					}
					while(string.contains(")")){
						string = string.replace(")", "");
					}
					// Parentheses are removed only from this copy for the test, so "(name)" still
					// qualifies; the rewrite below works on the original token and keeps them,
					// giving "(Filter.name)". Words with digits, dots or other symbols, e.g. "a.b"
					// or "10", are left as they are.
					if(string.matches("[a-zA-Z]*")){
						String upperString = string.toUpperCase(Locale.ENGLISH);
						if( upperString.compareTo(ST_CONDITION_OR) != 0 && upperString.compareTo(ST_CONDITION_AND) != 0 &&
								upperString.compareTo(ST_CONDITION_NOR) != 0 && isNotConnector(string) && string.compareTo("") != 0){
						// replaceAll changes every occurrence of the word inside the token; since
						// the word has only letters, it is matched literally.
						strings[count] = strings[count].replaceAll(string, prefix + string);
						}
					}
					count++;
				}
				splits[countSplits] = AwareClientUtils.join(Arrays.asList(strings), " ");
			}else{
				// Quoted pieces get their apostrophes back before the pieces are joined again.
				splits[countSplits] = "'" + splits[countSplits] + "'";
			}
			countSplits++;
		}
		return AwareClientUtils.join(Arrays.asList(splits), " ");
	}
	
	/**
	 * If either value is a String the result is their concatenation whatever the operation, e.g.
	 * "ab" and 1 give "ab1". Two Integers stay int except for division, which returns a Double: 7
	 * / 2 gives 3.5, while 7 % 2 gives 1. Any Double operand makes the result a Double. Zero
	 * divisors throw for division and modulus; other value types, such as Boolean, or an unknown
	 * operation return null. Integer results wrap on overflow as Java int arithmetic does.
	 */
	private Object resolveOperation() throws EvaluationException{
        //TODO use profiler
        //TODO profile this method
        Object value1 = firstMember.getValue();
        Object value2 = secondMember.getValue();
        if(value1 instanceof String || value2 instanceof String){
            return "" + value1 + value2;
        } else if(value1 instanceof Integer && value2 instanceof Integer){
            switch (operation) {
                case OPERATION_PLUS:  return (Integer) value1 +  (Integer) value2;
                case OPERATION_MINUS: return (Integer) value1 - (Integer)value2;
                case OPERATION_MULTIPLY:  return (Integer) value1 * (Integer)value2;
                case OPERATION_DIVISION:
                    if( (Integer)value2 == 0){
                        throw(new EvaluationException("Error: division by zero"));
                    }else{
                        return Double.valueOf((Integer)value1) / Double.valueOf((Integer)value2);
                    }
                case OPERATION_MODULUS:
                    if( (Integer)value2 == 0){
                        throw(new EvaluationException("Error: modulus by zero"));
                    }else{
                        return ((Integer) value1) % ((Integer) value2);
                    }
                default:
            }
        }else if(value1 instanceof Double && value2 instanceof Double){
            switch (operation) {
                case OPERATION_PLUS:  return (Double) value1 +  (Double) value2;
                case OPERATION_MINUS: return (Double) value1 - (Double)value2;
                case OPERATION_MULTIPLY:  return (Double) value1 * (Double)value2;
                case OPERATION_DIVISION:
                    if( (Double)value2 == 0){
                        throw(new EvaluationException("Error: division by zero"));
                    }else{
                        return (Double)value1 / (Double) value2;
                    }
                case OPERATION_MODULUS:
                    if( (Double)value2 == 0){
                        throw(new EvaluationException("Error: modulus by zero"));
                    }else{
                        return ((Double) value1) % ((Double) value2);
                    }
                default:
            }
        }else if(value1 instanceof Integer && value2 instanceof Double){
            switch (operation) {
            case OPERATION_PLUS:  return (Integer) value1 +  (Double) value2;
            case OPERATION_MINUS: return (Integer) value1 - (Double)value2;
            case OPERATION_MULTIPLY:  return (Integer) value1 * (Double)value2;
            case OPERATION_DIVISION:
                if( (Double)value2 == 0){
                    throw(new EvaluationException("Error: division by zero"));
                }else{
                    return (Integer) value1 / (Double) value2;
                }
            case OPERATION_MODULUS:
                if( (Double)value2 == 0){
                    throw(new EvaluationException("Error: modulus by zero"));
                }else{
                    return ((Integer) value1) % ((Double) value2);
                }
            default:
        }
        }else if(value1 instanceof Double && value2 instanceof Integer){
            switch (operation) {
            case OPERATION_PLUS:  return (Double) value1 +  (Integer) value2;
            case OPERATION_MINUS: return (Double) value1 - (Integer)value2;
            case OPERATION_MULTIPLY:  return (Double) value1 * (Integer)value2;
            case OPERATION_DIVISION:
                if( (Integer)value2 == 0){
                    throw(new EvaluationException("Error: division by zero"));
                }else{
                    return (Double) value1 / (Integer) value2;
                }
            case OPERATION_MODULUS:
                if( (Integer)value2 == 0){
                    throw(new EvaluationException("Error: modulus by zero"));
                }else{
                    return ((Double) value1) % ((Integer) value2);
                }
            default:
            }
        }
        return null;
    }

    /**
     * Splits the expression at the first dot: "battery.level" looks up the state stored under
     * "battery" and asks it for "level". Text containing "contains", such as "places.contains(name
     * == 'home')", goes to the list filter instead. Integer, Double and Boolean values given as
     * strings are converted, e.g. "42" becomes 42.
     */
    private Object getValueFromContextObject(){
    	//TODO do not use try/catch
    	//TODO use profiler
        String key = getOriginalExpression().substring(0, getOriginalExpression().indexOf("."));
        String methodToLookFor = getOriginalExpression().substring(getOriginalExpression().indexOf(".") + 1);
        Object object = null;

        ContextState contextWrapper = ContextRegistry.getInstance().getContext(key);
        try{
            if(methodToLookFor.contains("contains")){
                return evaluateFilters(methodToLookFor, contextWrapper);
            } else {
                if (contextWrapper.getValueType(methodToLookFor) == ValueType.CONTEXT_WRAPPER) {
                    return contextWrapper.getWrapper();
                } else if (contextWrapper.getValueType(methodToLookFor) == ValueType.STRING) {
                    return contextWrapper.getValue(methodToLookFor);
                } else if (contextWrapper.getValueType(methodToLookFor) == ValueType.INTEGER) {
                    object = contextWrapper.getValue(methodToLookFor);
                    if (object instanceof String){
                        object = Integer.valueOf((String) object);
                    }
                } else if (contextWrapper.getValueType(methodToLookFor) == ValueType.DOUBLE) {
                    object = contextWrapper.getValue(methodToLookFor);
                    if (object instanceof String){
                        object = Double.valueOf((String) object);
                    }
                } else if (contextWrapper.getValueType(methodToLookFor) == ValueType.BOOLEAN) {
                    object = contextWrapper.getValue(methodToLookFor);
                    if (object instanceof String){
                        object = Boolean.valueOf((String) object);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            object = null;
        }

    return object;
    }

    /**
     * Looks for a public method of Functions named methodName and calls it with the arguments cut
     * from value. For value "max(a.b, 3)" the text between the first "(" and the last character is
     * "a.b, 3", split by DataNode.splitArgs; each piece becomes its own rule, is parsed and
     * evaluated, and its value is cast to the matching parameter type.
     */
    private Object resolveFunction() throws EvaluationException{
		Method[] methods = Functions.class.getMethods();
		for (Method method : methods) {
			if(method.getName().compareTo(getMethodName()) == 0){
				String functionCall = (String) value;
				String argsString = functionCall.substring(functionCall.indexOf("(") + 1, functionCall.length() - 1);
				Object[] objs = DataNode.splitArgs(argsString);
				Object[] params = new Object[objs.length];
				Class[] literalTypesArray = method.getParameterTypes();
				for (int count = 0; count < objs.length; count++) {
				    ForwardChangingRule arg = new ForwardChangingRule((String) objs[count], 0);
				    arg.parseExpression();
				    // An argument with syntax errors is left null in params.
				    if (arg.evaluateSyntax()) {
				    	Object value = arg.getValue();
				    	try{
				    		Object params0 = literalTypesArray[count].cast(value);
				    		params[count] = params0;

				    	} catch (ClassCastException cce){
				    		String requiredLiteral = literalTypesArray[count].getCanonicalName();
				    		Object castedValue = null;
				    		//convert between Integer and Double when the parameter type requires it
				    		if (value instanceof Integer && requiredLiteral.compareTo("java.lang.Double") == 0){
				    			castedValue = Double.valueOf((Integer) value);
				    		} else if (value instanceof Double && requiredLiteral.compareTo("java.lang.Integer") == 0){
				    			castedValue = ((Double)value).intValue();
				    		}
				    		params[count] = castedValue;
				    	} catch (IndexOutOfBoundsException ioobe){
				    		ioobe.printStackTrace();
				    		params[count] = null;
				    	}
				    } else {
				    }
				}
				try {
				    // A reflection failure, such as a wrong argument count for this overload, is
				    // printed and the loop moves on to the next method with the same name; null is
				    // returned when none succeeds.
				    return method.invoke(new Functions(), params);
				} catch (IllegalArgumentException e) {
				    e.printStackTrace();
				} catch (IllegalAccessException e) {
				    e.printStackTrace();
				} catch (InvocationTargetException e) {
				    e.printStackTrace();
				}
			}
		}
		return null;
    }


	/**
	 * Returns true if any element of the list stored under the key satisfies the filter, false if
	 * none does, and null when the key does not hold a list of states.
	 */
	@SuppressWarnings("unchecked")
	private Boolean evaluateFilters(String methodToLookFor, ContextState contextWrapper) throws RulesException{
        //TODO use profiler
        Boolean result2 = null;
        String key = methodToLookFor.substring(0, methodToLookFor.indexOf(".contains"));
        // Skips ".contains(", which is 10 characters, and drops the final ")":
        // "places.contains(name == 'home')" gives key "places" and filter "name == 'home'".
        String valueToLookFor = methodToLookFor.substring(methodToLookFor.indexOf(".contains") + 10, methodToLookFor.length() - 1);
        if(ValueType.CONTEXT_WRAPPER_LIST == contextWrapper.getValueType(key)){
            result2 = false;
            List<ContextState> list = (List<ContextState>)contextWrapper.getValue(key);

            // Accessing its elements
            Boolean matches = false;
            HashMap<String, ContextState> contexts = new HashMap<String, ContextState> ();
            // Each filter evaluation installs its own map in the registry; the rule's map is put
            // back afterwards, so the rest of the condition still reads its states.
            Map<String, ContextState> ruleContexts = ContextRegistry.getInstance().getContextMap();
            for (ContextState elementList : list) {
            	// The same map is reused, so each element replaces the previous one under
            	// "Filter"; the rewritten filter then reads its fields as "Filter.name".
            	contexts.put(FILTER_PREFIX, elementList);
            	String filterExpression = parseFilter(valueToLookFor, FILTER_PREFIX + ".");

                ForwardChangingRule filterRule = new ForwardChangingRule(filterExpression, 0);
                filterRule.parseExpression();

                // A filter with syntax errors never matches; an element whose evaluation throws is
                // skipped, so the result stays false unless another element matches.
                if(filterRule.evaluateSyntax()){
					try {
						matches = filterRule.eval(contexts);
						if(matches){
                            result2 = true;
							break;
						}


					} catch (Exception e) {
						continue;
					}
                }else{
                }


            }
            // Putting the map back after the loop, including after the break, keeps the outer
            // rule's states in place for its remaining operands.
            ContextRegistry.getInstance().setContextMap(ruleContexts);
        }
        return result2;

    }

    /**
     * False once evalParenthesisAndQuotes found an imbalance; the flag only controls whether
     * parseExpression runs.
     */
    public final boolean isParseable() {
        return isParseable;
    }

    public final void setParseable(boolean isParseable) {
        this.isParseable = isParseable;
    }

	@Override
	public final String getCondition() {
		return this.originalExpression;
	}


	@Override
	public final boolean enableProviderAutomatically() {
		return mEnableProvider;
	}

	/**
	 * Stores the flag that the Rule method enableProviderAutomatically() returns.
	 */
	public final void enableProviderAutomatically(boolean enableProvider) {
        this.mEnableProvider = enableProvider;
    }


    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

	public int getRelativePosition() {
		return mRelativePosition;
	}

	public void setRelativePosition(int relativePosition) {
		this.mRelativePosition = relativePosition;
	}
}

package com.dravilin.rbservice.standin;

/*
 * Stand-in for the appliance, the server that commands other machines and that is not rebuilt
 * here: the functions built into it, as plain data.
 */

import com.dravilin.rbservice.model.FunctionArg;
import com.dravilin.rbservice.model.FunctionParam;
import com.dravilin.rbservice.model.SystemFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The system functions the console's expression builder offers, keyed by name in group order. */
final class SystemFunctions {

	/** The most inputs a function with a recurring argument takes. */
	private static final int MANY = Integer.MAX_VALUE;

	private SystemFunctions() {
	}

	static Map<String, SystemFunction> create() {
		Map<String, SystemFunction> functions = new LinkedHashMap<String, SystemFunction>();
		FunctionArg value = new FunctionArg("value", "The input value", false);
		FunctionArg left = new FunctionArg("left", "The first value", false);
		FunctionArg right = new FunctionArg("right", "The second value", false);
		FunctionArg more = new FunctionArg("values", "Further values", true);
		FunctionArg condition = new FunctionArg("condition", "A true or false value", false);
		FunctionArg moreConditions = new FunctionArg("conditions", "Further true or false values", true);
		List<FunctionParam> none = new ArrayList<FunctionParam>();

		// Math
		add(functions, "Add", "Add", "Math", "Adds the numbers", "Add(1, 2) = 3", 2, MANY, false, args(left, right, more), none);
		add(functions, "Subtract", "Subtract", "Math", "Subtracts the second number from the first", "Subtract(5, 1) = 4", 2, 2, false, args(left, right), none);
		add(functions, "Multiply", "Multiply", "Math", "Multiplies the numbers", "Multiply(2, 3) = 6", 2, MANY, false, args(left, right, more), none);
		add(functions, "Divide", "Divide", "Math", "Divides the first number by the second", "Divide(6, 3) = 2", 2, 2, false, args(left, right), none);
		add(functions, "Round", "Round", "Math", "Rounds the number to the given decimal places", "Round(2.345) = 2.35", 1, 1, false, args(value),
				params(new FunctionParam(1, "places", "Decimal places", "Digits kept after the decimal point", "INT", 0, "2", null)));
		add(functions, "Abs", "Absolute Value", "Math", "The number without its sign", "Abs(-4) = 4", 1, 1, false, args(value), none);

		// String
		add(functions, "Copy", "Copy", "String", "Copies the value unchanged", "Copy(abc) = abc", 1, 1, false, args(value), none);
		add(functions, "Concat", "Concatenate", "String", "Joins the values, with an optional separator", "Concat(a, b) = ab", 2, MANY, false, args(left, right, more),
				params(new FunctionParam(2, "separator", "Separator", "Text put between the values", "STR", 0, "", null)));
		add(functions, "Substring", "Substring", "String", "Part of the text from a start position", "Substring(abcdef, 2, 3) = cde", 1, 1, false, args(value),
				params(new FunctionParam(3, "start", "Start", "First character, counted from 0", "INT", 0, "0", null),
						new FunctionParam(4, "length", "Length", "Number of characters; 0 for the rest", "INT", 0, "0", null)));
		add(functions, "Upper", "Upper Case", "String", "The text in upper case", "Upper(abc) = ABC", 1, 1, false, args(value), none);
		add(functions, "Lower", "Lower Case", "String", "The text in lower case", "Lower(ABC) = abc", 1, 1, false, args(value), none);
		add(functions, "Trim", "Trim", "String", "Removes white space around the text", "Trim( abc ) = abc", 1, 1, false, args(value),
				params(new FunctionParam(5, "side", "Both sides", "Trim both ends", "LIST", 0, "B", "B"),
						new FunctionParam(6, "side", "Left side", "Trim the start only", "LIST", 0, "B", "L"),
						new FunctionParam(7, "side", "Right side", "Trim the end only", "LIST", 0, "B", "R")));
		add(functions, "Length", "Length", "String", "The number of characters", "Length(abc) = 3", 1, 1, false, args(value), none);
		add(functions, "Replace", "Replace", "String", "Replaces every occurrence of a text", "Replace(a-b) = a+b", 1, 1, false, args(value),
				params(new FunctionParam(8, "find", "Find", "Text to look for", "STR", 0, "", null),
						new FunctionParam(9, "replace", "Replace with", "Text put in its place", "STR", 0, "", null)));
		add(functions, "PadLeft", "Pad Left", "String", "Pads the text on the left to a length", "PadLeft(7) = 007", 1, 1, false, args(value),
				params(new FunctionParam(10, "length", "Length", "Length of the result", "INT", 0, "10", null),
						new FunctionParam(11, "pad", "Pad character", "Character added", "CHAR", 0, " ", null)));

		// Date
		add(functions, "Now", "Current Time", "Date", "The appliance's current date and time", "Now() = 2024-01-31 12:00:00", 0, 0, false, args(), none);
		add(functions, "FormatDate", "Format Date", "Date", "Writes a date in the given pattern", "FormatDate(2024-01-31) = 31/01/2024", 1, 1, false, args(value),
				params(new FunctionParam(12, "pattern", "Pattern", "Date pattern, e.g. yyyy-MM-dd HH:mm:ss", "STR", 0, "yyyy-MM-dd HH:mm:ss", null)));
		add(functions, "AddDays", "Add Days", "Date", "Adds a number of days to a date", "AddDays(2024-01-31, 1) = 2024-02-01", 2, 2, false, args(left, right), none);

		// Boolean
		add(functions, "AND", "And", "Boolean", "True when all values are true", "AND(true, false) = false", 2, MANY, true, args(condition, condition, moreConditions), none);
		add(functions, "OR", "Or", "Boolean", "True when any value is true", "OR(true, false) = true", 2, MANY, true, args(condition, condition, moreConditions), none);
		add(functions, "NOT", "Not", "Boolean", "The opposite of the value", "NOT(true) = false", 1, 1, true, args(condition), none);
		add(functions, "IsDefined", "Is Defined", "Boolean", "True when the value is not null", "IsDefined(null) = false", 1, 1, true, args(value), none);
		add(functions, "Matches", "Matches", "Boolean", "True when the value matches the regular expression", "Matches(abc) = true", 1, 1, true, args(value),
				params(new FunctionParam(13, "pattern", "Pattern", "Regular expression", "STR", 0, ".*", null),
						new FunctionParam(14, "caseSensitive", "Case sensitive", "Upper and lower case differ", "BOOL", 1, "true", null),
						new FunctionParam(15, "ignoreCase", "Ignore case", "Upper and lower case are the same", "BOOL", 1, "false", null)));
		add(functions, "IsEqual", "Is Equal", "Boolean", "True when both values are equal", "IsEqual(1, 1) = true", 2, 2, true, args(left, right), none);
		add(functions, "IsNotEqual", "Is Not Equal", "Boolean", "True when the values differ", "IsNotEqual(1, 2) = true", 2, 2, true, args(left, right), none);
		add(functions, "IsLess", "Is Less", "Boolean", "True when the first value is less", "IsLess(1, 2) = true", 2, 2, true, args(left, right), none);
		add(functions, "IsGreater", "Is Greater", "Boolean", "True when the first value is greater", "IsGreater(2, 1) = true", 2, 2, true, args(left, right), none);
		add(functions, "IsLessOrEqual", "Is Less Or Equal", "Boolean", "True when the first value is not greater", "IsLessOrEqual(1, 1) = true", 2, 2, true, args(left, right), none);
		add(functions, "IsGreaterOrEqual", "Is Greater Or Equal", "Boolean", "True when the first value is not less", "IsGreaterOrEqual(2, 2) = true", 2, 2, true, args(left, right), none);
		return functions;
	}

	private static void add(Map<String, SystemFunction> functions, String name, String longName, String group,
			String description, String example, int minInputs, int maxInputs, boolean booleanResult,
			List<FunctionArg> args, List<FunctionParam> params) {
		boolean required = false;
		for (FunctionParam param : params) {
			required |= param.getDefaultValue() == null;
		}
		functions.put(name, new SystemFunction(name, longName, group, description, example, minInputs, maxInputs,
				booleanResult, required, args, params));
	}

	private static List<FunctionArg> args(FunctionArg... args) {
		return Arrays.asList(args);
	}

	private static List<FunctionParam> params(FunctionParam... params) {
		return Arrays.asList(params);
	}
}

/*
 * Stand-in for the neighbouring tdcs module's expression parser: turns a condition expression of
 * names, and, or and parentheses into its and-groups, so (A or B) and C gives [[A, C], [B, C]].
 */
package kd.tdc.tdcs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogicExpressionParserUtils {

    private static final Pattern TOKEN = Pattern.compile("\\(|\\)|[^\\s()]+");

    public static List<List<String>> parse(String expression) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(expression);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        int[] position = {0};
        List<List<String>> groups = parseOr(tokens, position);
        if (position[0] != tokens.size()) {
            throw new IllegalArgumentException("malformed expression: " + expression);
        }
        return groups;
    }

    private static List<List<String>> parseOr(List<String> tokens, int[] position) {
        List<List<String>> groups = parseAnd(tokens, position);
        while (position[0] < tokens.size() && "or".equalsIgnoreCase(tokens.get(position[0]))) {
            position[0]++;
            groups.addAll(parseAnd(tokens, position));
        }
        return groups;
    }

    private static List<List<String>> parseAnd(List<String> tokens, int[] position) {
        List<List<String>> groups = parseOperand(tokens, position);
        while (position[0] < tokens.size() && "and".equalsIgnoreCase(tokens.get(position[0]))) {
            position[0]++;
            List<List<String>> right = parseOperand(tokens, position);
            List<List<String>> combined = new ArrayList<>();
            for (List<String> left : groups) {
                for (List<String> other : right) {
                    List<String> group = new ArrayList<>(left);
                    group.addAll(other);
                    combined.add(group);
                }
            }
            groups = combined;
        }
        return groups;
    }

    private static List<List<String>> parseOperand(List<String> tokens, int[] position) {
        if (position[0] >= tokens.size()) {
            throw new IllegalArgumentException("expression ends too early");
        }
        String token = tokens.get(position[0]++);
        if ("(".equals(token)) {
            List<List<String>> groups = parseOr(tokens, position);
            if (position[0] >= tokens.size() || !")".equals(tokens.get(position[0]++))) {
                throw new IllegalArgumentException("missing )");
            }
            return groups;
        }
        if (")".equals(token) || "and".equalsIgnoreCase(token) || "or".equalsIgnoreCase(token)) {
            throw new IllegalArgumentException("unexpected " + token);
        }
        List<List<String>> groups = new ArrayList<>();
        List<String> group = new ArrayList<>();
        group.add(token);
        groups.add(group);
        return groups;
    }
}

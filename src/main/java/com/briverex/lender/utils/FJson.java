package com.briverex.lender.utils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON through fastjson, plus an indenter for log text.
 */
public class FJson {

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    /**
     * type may be any ParameterizedType, e.g. GsonCustomResponseHandler for BaseResponse&lt;T&gt;.
     */
    public static <T> T parseObject(String text, Type type) {
        return JSON.parseObject(text, type);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    /**
     * Indents JSON found in text (which may also hold plain text, as the request logs do): a line
     * break after each { [ and , and before each } ], four spaces per level; quoted strings are
     * left as they are. null gives "".
     */
    public static String formatJson(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        int level = 0;
        boolean inString = false;
        boolean lineStart = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Blanks that follow an inserted line break are dropped, so the indent stays even.
            if (lineStart && !inString && Character.isWhitespace(c)) continue;
            lineStart = false;
            if (inString) {
                sb.append(c);
                if (c == '\\' && i + 1 < text.length()) {
                    sb.append(text.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
                continue;
            }
            switch (c) {
                case '"':
                    inString = true;
                    sb.append(c);
                    break;
                case '{':
                case '[':
                    sb.append(c);
                    level++;
                    newLine(sb, level);
                    lineStart = true;
                    break;
                case '}':
                case ']':
                    level = Math.max(0, level - 1);
                    // An empty {} or [] stays on one line.
                    if (hasContent(sb)) {
                        newLine(sb, level);
                    }
                    sb.append(c);
                    break;
                case ',':
                    sb.append(c);
                    if (level > 0) {
                        newLine(sb, level);
                        lineStart = true;
                    }
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Drops trailing blanks; false when the bracket just opened is still empty.
     */
    private static boolean hasContent(StringBuilder sb) {
        int end = sb.length();
        while (end > 0 && Character.isWhitespace(sb.charAt(end - 1))) end--;
        sb.setLength(end);
        char last = end > 0 ? sb.charAt(end - 1) : ' ';
        return last != '{' && last != '[';
    }

    private static void newLine(StringBuilder sb, int level) {
        sb.append('\n');
        for (int i = 0; i < level; i++) {
            sb.append("    ");
        }
    }
}

/*
 * Classifies PBRT scene text for highlighting, one token per read call. Each call moves the
 * inherited start index past one token, never beyond end, and returns the token's type. Words
 * found in statements, with matching case, become KEYWORD.
 */
package ch.randelshofer.jpbrt.highlight;

import ch.randelshofer.gui.highlight.Scanner;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Scans PBRT scene text: statement names, other words, quoted strings, numbers, comments
 * ('#', // and /* *&#47;), brackets, whitespace and other characters.
 */
public class PBRTScanner extends Scanner {

    /** The statements PBRTSceneReader knows. */
    private static final HashSet<String> statements = new HashSet<String>(Arrays.asList(
            "Accelerator", "AreaLightSource", "AttributeBegin", "AttributeEnd", "Camera",
            "ConcatTransform", "CoordinateSystem", "CoordSysTransform", "Film", "Identity",
            "Include", "LightSource", "LookAt", "Material", "PixelFilter", "Rotate", "Sampler",
            "Scale", "Shape", "SurfaceIntegrator", "Texture", "Transform", "TransformBegin",
            "TransformEnd", "Translate", "VolumeIntegrator", "WorldBegin", "WorldEnd"));

    @Override
    protected int read() {
        int s = start;
        // Consumes the first character without a bounds check, so read needs start < end on entry.
        char ch = buffer[start++];
        if (Character.isWhitespace(ch)) {
            while (start < end && Character.isWhitespace(buffer[start])) {
                start++;
            }
            return WHITESPACE;
        }
        if (ch == '#' || ch == '/' && start < end && buffer[start] == '/') {
            // The newline is left unconsumed, so it begins the next WHITESPACE token.
            while (start < end && buffer[start] != '\n') {
                start++;
            }
            return COMMENT;
        }
        if (ch == '/' && start < end && buffer[start] == '*') {
            start++;
            while (start < end && !(buffer[start - 1] == '*' && buffer[start] == '/' && start - 1 > s + 1)) {
                start++;
            }
            if (start < end) {
                start++;
            }
            return COMMENT;
        }
        if (ch == '"') {
            // A string stops at a newline; the closing quote is consumed only when present.
            while (start < end && buffer[start] != '"' && buffer[start] != '\n') {
                start++;
            }
            if (start < end && buffer[start] == '"') {
                start++;
            }
            return STRING;
        }
        if (ch == '[' || ch == ']') {
            return BRACKET;
        }
        // A sign or dot starts a number only before a digit, or, for a sign, before a dot: ".5"
        // and "-.5" are numbers, while ".." and a lone "-" are PUNCTUATION.
        if (isDigit(ch) || (ch == '-' || ch == '+' || ch == '.') && start < end
                && (isDigit(buffer[start]) || buffer[start] == '.' && ch != '.')) {
            // Digits and dots are taken together, so "1.2.3" is one NUMBER.
            while (start < end && (isDigit(buffer[start]) || buffer[start] == '.')) {
                start++;
            }
            // An exponent is taken only with a digit after the optional sign: "1e-3" is one
            // NUMBER, but "2e" yields NUMBER "2" and then WORD "e".
            if (start < end && (buffer[start] == 'e' || buffer[start] == 'E')) {
                int e = start + 1;
                if (e < end && (buffer[e] == '-' || buffer[e] == '+')) {
                    e++;
                }
                if (e < end && isDigit(buffer[e])) {
                    start = e;
                    while (start < end && isDigit(buffer[start])) {
                        start++;
                    }
                }
            }
            return NUMBER;
        }
        if (Character.isLetter(ch) || ch == '_') {
            while (start < end && (Character.isLetterOrDigit(buffer[start]) || buffer[start] == '_')) {
                start++;
            }
            return statements.contains(new String(buffer, s, start - s)) ? KEYWORD : WORD;
        }
        return PUNCTUATION;
    }

    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }
}

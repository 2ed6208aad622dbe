package org.quavinix.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a character stream into tokens, in the manner of java.io.StreamTokenizer, and records
 * where each token lies in the text.
 * <p>
 * Tokens: words (a letter or '_' followed by letters, digits and '_'), numbers (optional sign,
 * digits with an optional fraction, and with parseExponents an exponent such as 1e-3), quoted
 * strings (ttype '"', sval without the quotes) and every other character as itself (e.g. '['
 * and ']'). Whitespace and the enabled comments are skipped.
 * <p>
 * getStartPosition and getEndPosition are character offsets of the first and the last character
 * of the current token (both inclusive; a quoted string includes its quotes). At the end of the
 * stream both are the length of the text.
 */
public class StreamPosTokenizer {

    public static final int TT_EOF = -1;
    public static final int TT_EOL = '\n';
    public static final int TT_NUMBER = -2;
    public static final int TT_WORD = -3;
    private static final int TT_NOTHING = -4;

    /**
     * Type of the current token: TT_EOF, TT_NUMBER, TT_WORD, '"' for a quoted string, or the
     * character itself.
     */
    public int ttype = TT_NOTHING;
    /**
     * The word or the contents of the quoted string; null for other tokens.
     */
    public String sval;
    /**
     * The value of a number token.
     */
    public double nval;

    private final Reader in;
    /**
     * Characters looked at but not yet consumed.
     */
    private final int[] lookahead = new int[4];
    private int lookaheadCount;
    /**
     * Offset of the next character to be consumed.
     */
    private int pos;
    /**
     * Line of the next character to be consumed.
     */
    private int line = 1;
    private int prevChar = -1;

    private int commentChar = -1;
    private boolean slashSlashComments;
    private boolean slashStarComments;
    private boolean parseExponents;

    private boolean pushedBack;
    private int startPosition;
    private int endPosition;
    private int tokenLine = 1;

    public StreamPosTokenizer(Reader in) {
        this.in = in;
    }

    /**
     * The given character starts a comment that lasts to the end of the line.
     */
    public void commentChar(int ch) {
        commentChar = ch;
    }

    public void slashSlashComments(boolean b) {
        slashSlashComments = b;
    }

    public void slashStarComments(boolean b) {
        slashStarComments = b;
    }

    /**
     * Numbers may carry an exponent: 1e-3, -2.5E+2.
     */
    public void parseExponents() {
        parseExponents = true;
    }

    /**
     * The next call of nextToken returns the current token again.
     */
    public void pushBack() {
        if (ttype != TT_NOTHING) {
            pushedBack = true;
        }
    }

    /**
     * Line number of the current token, counted from 1.
     */
    public int lineno() {
        return tokenLine;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    /**
     * Returns the character k places ahead (0 is the next one) without consuming it, or -1 at the
     * end of the stream.
     */
    private int peek(int k) throws IOException {
        while (lookaheadCount <= k) {
            lookahead[lookaheadCount++] = in.read();
        }
        return lookahead[k];
    }

    private int read() throws IOException {
        int c = peek(0);
        lookaheadCount--;
        System.arraycopy(lookahead, 1, lookahead, 0, lookaheadCount);
        if (c != -1) {
            pos++;
            // "\r\n" counts as one line break.
            if (c == '\r' || (c == '\n' && prevChar != '\r')) {
                line++;
            }
        }
        prevChar = c;
        return c;
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isWordStart(int c) {
        return c == '_' || (c != -1 && Character.isLetter(c));
    }

    private static boolean isWordPart(int c) {
        return c == '_' || (c != -1 && Character.isLetterOrDigit(c));
    }

    /**
     * Reads the next token into ttype, sval and nval and returns ttype.
     */
    public int nextToken() throws IOException {
        if (pushedBack) {
            pushedBack = false;
            return ttype;
        }
        sval = null;

        // Skip whitespace and comments
        int c;
        for (;;) {
            c = peek(0);
            if (c == -1) {
                break;
            } else if (c <= ' ' || Character.isWhitespace(c)) {
                read();
            } else if (c == commentChar) {
                skipLine();
            } else if (c == '/' && slashSlashComments && peek(1) == '/') {
                skipLine();
            } else if (c == '/' && slashStarComments && peek(1) == '*') {
                read();
                read();
                int prev = 0;
                while ((c = read()) != -1 && !(prev == '*' && c == '/')) {
                    prev = c;
                }
            } else {
                break;
            }
        }

        startPosition = pos;
        tokenLine = line;
        if (c == -1) {
            endPosition = pos;
            return ttype = TT_EOF;
        }

        if (isDigit(c) || ((c == '-' || c == '+' || c == '.') && startsNumber())) {
            StringBuilder buf = new StringBuilder();
            if (c == '-' || c == '+') {
                buf.append((char) read());
            }
            while (isDigit(peek(0))) {
                buf.append((char) read());
            }
            if (peek(0) == '.') {
                buf.append((char) read());
                while (isDigit(peek(0))) {
                    buf.append((char) read());
                }
            }
            if (parseExponents && (peek(0) == 'e' || peek(0) == 'E')) {
                // The exponent is taken only when digits follow, so "2e" stays a number and a
                // word.
                int k = (peek(1) == '-' || peek(1) == '+') ? 2 : 1;
                if (isDigit(peek(k))) {
                    for (int i = 0; i < k; i++) {
                        buf.append((char) read());
                    }
                    while (isDigit(peek(0))) {
                        buf.append((char) read());
                    }
                }
            }
            nval = Double.parseDouble(buf.toString());
            endPosition = pos - 1;
            return ttype = TT_NUMBER;
        }

        if (isWordStart(c)) {
            StringBuilder buf = new StringBuilder();
            while (isWordPart(peek(0))) {
                buf.append((char) read());
            }
            sval = buf.toString();
            endPosition = pos - 1;
            return ttype = TT_WORD;
        }

        if (c == '"') {
            read();
            StringBuilder buf = new StringBuilder();
            // A string ends at the closing quote; an unterminated one ends at the line end.
            for (;;) {
                c = peek(0);
                if (c == -1 || c == '\n' || c == '\r') {
                    break;
                }
                read();
                if (c == '"') {
                    break;
                }
                if (c == '\\') {
                    c = peek(0);
                    if (c == -1 || c == '\n' || c == '\r') {
                        break;
                    }
                    read();
                    switch (c) {
                        case 'n':
                            c = '\n';
                            break;
                        case 't':
                            c = '\t';
                            break;
                        case 'r':
                            c = '\r';
                            break;
                        case 'b':
                            c = '\b';
                            break;
                        case 'f':
                            c = '\f';
                            break;
                        default:
                            break;
                    }
                }
                buf.append((char) c);
            }
            sval = buf.toString();
            endPosition = pos - 1;
            return ttype = '"';
        }

        read();
        endPosition = pos - 1;
        return ttype = c;
    }

    /**
     * A sign or a point starts a number only when a digit follows, or a point and a digit.
     */
    private boolean startsNumber() throws IOException {
        int c = peek(0);
        int k = (c == '-' || c == '+') ? 1 : 0;
        if (isDigit(peek(k))) {
            return true;
        }
        return peek(k) == '.' && isDigit(peek(k + 1));
    }

    private void skipLine() throws IOException {
        int c;
        while ((c = peek(0)) != -1 && c != '\n' && c != '\r') {
            read();
        }
    }
}

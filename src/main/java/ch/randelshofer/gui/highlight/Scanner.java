package ch.randelshofer.gui.highlight;

import java.util.Arrays;

/**
 * Splits a text into tokens. A subclass reads one token in read(), starting at buffer[start]
 * and moving start past it; scan runs read() over the whole text and keeps the tokens.
 */
public abstract class Scanner {

    /** Token types. Every character of a scanned text belongs to a token of one of them. */
    public static final int WHITESPACE = 0;
    public static final int UNRECOGNIZED = 1;
    public static final int WORD = 2;
    public static final int NUMBER = 3;
    public static final int PUNCTUATION = 4;
    public static final int KEYWORD = 5;
    public static final int COMMENT = 6;
    public static final int BRACKET = 7;
    public static final int STRING = 17;

    /** The text being scanned. */
    protected char[] buffer = new char[0];
    /** The start of the next token; read() advances it to the end of the token it read. */
    protected int start;
    /** The end of the text in buffer. */
    protected int end;
    /** The state of the scanner, free for use by subclasses. */
    protected int state;

    /** The tokens of the last scan, three ints each: type, start, length. */
    private int[] tokens = new int[0];
    private int size;

    /**
     * Reads the token at buffer[start], advances start past it and returns its type.
     */
    protected abstract int read();

    /**
     * Scans the text and keeps its tokens.
     */
    public void scan(char[] text, int length) {
        buffer = text;
        start = 0;
        end = length;
        state = 0;
        size = 0;
        while (start < end) {
            int tokenStart = start;
            int type = read();
            if (size * 3 + 3 > tokens.length) {
                tokens = Arrays.copyOf(tokens, tokens.length * 2 + 30);
            }
            tokens[size * 3] = type;
            tokens[size * 3 + 1] = tokenStart;
            tokens[size * 3 + 2] = start - tokenStart;
            size++;
        }
    }

    /** Returns the number of tokens of the last scan. */
    public int size() {
        return size;
    }

    public int getType(int i) {
        return tokens[i * 3];
    }

    public int getStart(int i) {
        return tokens[i * 3 + 1];
    }

    public int getLength(int i) {
        return tokens[i * 3 + 2];
    }

    /**
     * Lists the tokens of the last scan, one a line: type, start, length and text.
     */
    public String dump() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < size; i++) {
            b.append(getType(i)).append(' ').append(getStart(i)).append(' ').append(getLength(i))
                    .append(" \"").append(new String(buffer, getStart(i), getLength(i)).replace("\n", "\\n"))
                    .append("\"\n");
        }
        return b.toString();
    }
}

package org.quavinix.io;

import java.io.IOException;

/**
 * Reports a syntax or semantic error in a scene text. Start and end are character offsets in the
 * text; both are inclusive, so a one-character token has start == end.
 */
public class ParseException extends IOException {

    private final int startPosition;
    private final int endPosition;

    public ParseException(String message, int startPosition, int endPosition) {
        super(message);
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }
}

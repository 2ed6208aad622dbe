/*
 * Checks that StreamPosTokenizer, set up as the tokenizer helper does it, yields words, quoted
 * strings, punctuation and numbers in order while skipping three comment styles. It also checks
 * that each token's start and end offsets and its line number point back into the source text.
 */
package org.quavinix.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * Token kinds, comments and the positions that parse errors select.
 */
public class StreamPosTokenizerTest {

    private static StreamPosTokenizer tokenizer(String text) {
        StreamPosTokenizer tt = new StreamPosTokenizer(new StringReader(text));
        tt.commentChar('#');
        tt.slashSlashComments(true);
        tt.slashStarComments(true);
        tt.parseExponents();
        return tt;
    }

    @Test
    public void tokensCommentsAndPositions() throws Exception {
        String text = "Shape # comment\n\"float radius\" [ -2.5e-1 3E2 ] // more\n/* a\nb */ WorldEnd";
        StreamPosTokenizer tt = tokenizer(text);
        assertEquals(StreamPosTokenizer.TT_WORD, tt.nextToken());
        assertEquals("Shape", tt.sval);
        assertEquals(0, tt.getStartPosition());
        // End offsets are inclusive: Shape spans characters 0 to 4.
        assertEquals(4, tt.getEndPosition());
        assertEquals('"', tt.nextToken());
        assertEquals("float radius", tt.sval);
        // lineno is 2 because the # comment ran to the end of the first line.
        assertEquals(2, tt.lineno());
        assertEquals("\"float radius\"", text.substring(tt.getStartPosition(), tt.getEndPosition() + 1));
        assertEquals('[', tt.nextToken());
        assertEquals(StreamPosTokenizer.TT_NUMBER, tt.nextToken());
        // The minus sign and the exponent belong to the number token: -2.5e-1 gives -0.25.
        assertEquals(-0.25, tt.nval, 1e-9);
        assertEquals("-2.5e-1", text.substring(tt.getStartPosition(), tt.getEndPosition() + 1));
        assertEquals(StreamPosTokenizer.TT_NUMBER, tt.nextToken());
        assertEquals(300, tt.nval, 1e-9);
        // pushBack makes the next nextToken call return the same number again instead of reading
        // on.
        tt.pushBack();
        assertEquals(StreamPosTokenizer.TT_NUMBER, tt.nextToken());
        assertEquals(']', tt.nextToken());
        assertEquals(StreamPosTokenizer.TT_WORD, tt.nextToken());
        assertEquals("WorldEnd", tt.sval);
        assertEquals(4, tt.lineno());
        assertEquals(text.indexOf("WorldEnd"), tt.getStartPosition());
        assertEquals(StreamPosTokenizer.TT_EOF, tt.nextToken());
    }
}

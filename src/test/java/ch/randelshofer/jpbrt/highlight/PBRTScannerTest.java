/*
 * Scans a mixed string and checks that the tokens cover it without gaps or overlaps. It also
 * checks the type and text of every token that is not whitespace.
 */
package ch.randelshofer.jpbrt.highlight;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The token kinds the highlighter colours.
 */
public class PBRTScannerTest {

    @Test
    public void splitsTheTextIntoTokensOfEachKind() {
        String text = "Shape \"sphere\" \"float radius\" [-1.5e3 .5 +2] // c\n"
                + "foo /**/ WorldEnd \"open\nScale 2 # x";
        PBRTScanner s = new PBRTScanner();
        s.scan(text.toCharArray(), text.length());
        // type:text of each token but whitespace; 5 statement, 2 word, 17 quoted string,
        // 3 number, 7 bracket, 6 comment
        StringBuilder b = new StringBuilder();
        int pos = 0;
        for (int i = 0; i < s.size(); i++) {
            // Each token must start where the previous one ended; with the length check after the
            // loop, this proves full coverage.
            assertEquals(pos, s.getStart(i));
            pos += s.getLength(i);
            if (s.getType(i) != PBRTScanner.WHITESPACE) {
                b.append(s.getType(i)).append(':').append(text, s.getStart(i), pos).append('|');
            }
        }
        assertEquals(text.length(), pos);
        // The unterminated "open stops at the newline, so Scale after it is again a statement;
        // signed and exponent forms such as +2 and -1.5e3 are single numbers.
        assertEquals("5:Shape|17:\"sphere\"|17:\"float radius\"|7:[|3:-1.5e3|3:.5|3:+2|7:]|6:// c|"
                + "2:foo|6:/**/|5:WorldEnd|17:\"open|5:Scale|3:2|6:# x|", b.toString());
    }
}

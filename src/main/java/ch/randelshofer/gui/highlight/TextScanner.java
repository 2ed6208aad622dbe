/*
 * Splits a character buffer into tokens with a state machine driven by a table. Each character
 * code is mapped to a kind, and table[state][kind] gives either a token type to return or, when
 * the entry is negative, the next state.
 */
package ch.randelshofer.gui.highlight;

public class TextScanner extends Scanner {

    static final String cs = "11111111122111111111111111111111277777747777746755555555557777777333333333333333333333333337777473333333333333333333333333377771";

    public TextScanner() {
        // Fills the shared static kinds array from the digit string, one entry per character code
        // below its length; each construction rewrites the same values.
        for (int i=0; i < cs.length(); i++) {
      kinds[i] = (byte) (cs.charAt(i) - '0');
    }
  table = new int[][] { // table for the Scanner
      {  1, -1, -2, -3, -4, -5, -4, -4 },
      {  1,  1,  1,  1,  1,  1,  1,  1 },
      {  0,  0, -2,  0,  0,  0,  0,  0 },
      {  2,  2,  2, -3, -3, -3,  2,  2 },
      {  4,  4,  4,  4,  4,  4,  4,  4 },
      {  3,  3,  3,  3,  3, -5, -5,  3 }
    };
    }

    @Override
  protected int read () {
    int ch;
    state = 0;
    ch = buffer[start];
    // Character codes past the table all take unicodeKind.
    int kind = ch >= kinds.length ? unicodeKind: kinds[ch];

    for(;;) {
      int type = table[state][kind];
      if(type >= 0) {
        state = 1;
        return type;
      }
      // A negative entry -s consumes the current character and continues in state s.
      state = -type;
      start++;
      // Running past end feeds kind 0, so the table decides how a token ends at the buffer's end.
      if(start >= end) kind = 0;
      else {
        ch = buffer[start];
        kind = ch >= kinds.length ? unicodeKind: kinds[ch];
      }
    }
  }

  static final byte[] kinds;

  static {
    kinds = new byte[cs.length()];
  }

    private  static int unicodeKind = 1;

  int[][] table;


}

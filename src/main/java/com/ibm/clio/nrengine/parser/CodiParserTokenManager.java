/*
 * Turns the characters of a SimpleCharStream into Token objects, keeping all lexer state in static
 * fields. getNextToken starts each token and calls a chain of literal steps
 * (jjMoveStringLiteralDfa0_0 to 18_0), which read one character each and narrow two bitmasks of
 * fixed-text kinds that are still possible. Every path through that chain ends in jjMoveNfa_0. It
 * rescans the same characters with a state-set automaton for variable-shaped tokens and keeps the
 * longer match, or the smaller kind number on a tie. getNextToken then pushes back the unused
 * characters, drops kinds not flagged in jjtoToken and builds the token through jjFillToken. A
 * constructor or ReInit must install the stream before the first getNextToken call.
 */
package com.ibm.clio.nrengine.parser;

import java.io.PrintStream;

/**
 * Every field and method is static, so all instances and callers share one input stream, one
 * current match and one pair of state buffers. Constructing an instance only installs the stream,
 * and the constructor refuses to replace one that is already set.
 */
public class CodiParserTokenManager implements CodiParserConstants
{
  /**
   * Shared diagnostic output, System.out by default. Because it is static, setDebugStream changes
   * it for every user at once.
   */
  public static PrintStream debugStream = System.out;
  public static void setDebugStream(PrintStream ds) { debugStream = ds; }
/**
 * Records kind as a match whose last character is at pos and returns pos + 1, the number of
 * characters consumed. This follows the same convention as the literal steps, whose return value
 * getNextToken treats as a character count.
 */
private static final int jjStopAtPos(int pos, int kind)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   return pos + 1;
}
/**
 * First literal step, run on the character BeginToken has already read. A one-character literal is
 * recorded at once. A character that can begin a longer literal passes masks of the kinds still
 * possible to the next step: bit n of the first mask stands for kind n and bit n of the second for
 * kind 64 + n. Any other character goes straight to the NFA at position 0.
 */
private static final int jjMoveStringLiteralDfa0_0()
{
   // Each upper-case letter code and the code 32 above it share a body here and in every later
   // step, so fixed words match in any mix of letter case.
   switch(curChar)
   {
      // Codes 9, 10, 13 and 32 record kinds 2, 4, 3 and 1. jjtoToken leaves these bits cleared, so
      // getNextToken drops them and starts the next token.
      case 9:
         jjmatchedKind = 2;
         // The NFA still runs after a one-character literal has been recorded, because it may find
         // a longer token that starts with the same character, and a longer match replaces the
         // literal.
         return jjMoveNfa_0(4, 0);
      case 10:
         jjmatchedKind = 4;
         return jjMoveNfa_0(4, 0);
      case 13:
         jjmatchedKind = 3;
         return jjMoveNfa_0(4, 0);
      case 32:
         jjmatchedKind = 1;
         return jjMoveNfa_0(4, 0);
      case 35:
         jjmatchedKind = 101;
         return jjMoveNfa_0(4, 0);
      case 36:
         jjmatchedKind = 107;
         return jjMoveNfa_0(4, 0);
      case 40:
         jjmatchedKind = 89;
         return jjMoveNfa_0(4, 0);
      case 41:
         jjmatchedKind = 90;
         return jjMoveNfa_0(4, 0);
      case 42:
         jjmatchedKind = 105;
         return jjMoveNfa_0(4, 0);
      case 43:
         jjmatchedKind = 103;
         return jjMoveNfa_0(4, 0);
      case 44:
         jjmatchedKind = 91;
         return jjMoveNfa_0(4, 0);
      // Code 45 records kind 104 and keeps one candidate alive: 34359738368 is 2^35, bit 35 of the
      // second word, so kind 99. If the next code is 62, the second step finds that bit and
      // records kind 99 at position 1. That two-character match replaces kind 104.
      case 45:
         jjmatchedKind = 104;
         return jjMoveStringLiteralDfa1_0(0L, 34359738368L);
      case 46:
         jjmatchedKind = 87;
         return jjMoveNfa_0(4, 0);
      case 47:
         jjmatchedKind = 106;
         return jjMoveNfa_0(4, 0);
      case 58:
         jjmatchedKind = 92;
         return jjMoveNfa_0(4, 0);
      case 59:
         jjmatchedKind = 88;
         return jjMoveNfa_0(4, 0);
      // Same pattern: kind 93 is recorded now, and 17179869184 is 2^34 of the second word, so kind
      // 98, which a following code 62 completes at position 1.
      case 61:
         jjmatchedKind = 93;
         return jjMoveStringLiteralDfa1_0(0L, 17179869184L);
      case 63:
         jjmatchedKind = 100;
         return jjMoveNfa_0(4, 0);
      // Kind 102 for the lone character. 17592186044416 is 2^44 of the second word, so kind 108,
      // which a following code 91 completes.
      case 64:
         jjmatchedKind = 102;
         return jjMoveStringLiteralDfa1_0(0L, 17592186044416L);
      case 66:
         // Start of a traced example. 256 is bit 8, so kind 8 is the only candidate. For input
         // codes 66, 65, 71, the second step keeps bit 8 because its mask for 65 contains it. The
         // third step then finds bit 8 on 71 and records kind 8 at position 2.
         return jjMoveStringLiteralDfa1_0(256L, 0L);
      case 67:
         // A negative mask only means that bit 63, kind 63, is among the candidates. This mask
         // holds bits 58 and 63, and the second word 48 holds kinds 68 and 69.
         return jjMoveStringLiteralDfa1_0(-8935141660703064064L, 48L);
      case 69:
         return jjMoveStringLiteralDfa1_0(0L, 128L);
      case 70:
         return jjMoveStringLiteralDfa1_0(0L, 2306L);
      case 73:
         return jjMoveStringLiteralDfa1_0(0L, 512L);
      case 76:
         return jjMoveStringLiteralDfa1_0(512L, 0L);
      case 79:
         return jjMoveStringLiteralDfa1_0(1024L, 0L);
      case 82:
         return jjMoveStringLiteralDfa1_0(0L, 8L);
      case 83:
         // 72057594037928064 is 2^56 + 128, so kinds 56 and 7 stay possible. With codes 83, 69,
         // 84, bit 7 survives the second step's mask, and the third step records kind 7.
         return jjMoveStringLiteralDfa1_0(72057594037928064L, 1L);
      case 84:
         return jjMoveStringLiteralDfa1_0(4755801206503243776L, 1028L);
      case 86:
         return jjMoveStringLiteralDfa1_0(576460752303423488L, 0L);
      case 87:
         return jjMoveStringLiteralDfa1_0(0L, 64L);
      case 91:
         jjmatchedKind = 94;
         return jjMoveNfa_0(4, 0);
      case 93:
         jjmatchedKind = 95;
         // Records kind 95 and keeps 35184372088832, which is 2^45 of the second word, so kind
         // 109. A following code 64 completes it at position 1.
         return jjMoveStringLiteralDfa1_0(0L, 35184372088832L);
      case 95:
         // 72057594037925888 is 2^56 − 2048, which sets every bit from 11 to 55. Many fixed words
         // can start with this code, and later characters narrow them down.
         return jjMoveStringLiteralDfa1_0(72057594037925888L, 0L);
      case 98:
         return jjMoveStringLiteralDfa1_0(256L, 0L);
      case 99:
         return jjMoveStringLiteralDfa1_0(-8935141660703064064L, 48L);
      case 101:
         return jjMoveStringLiteralDfa1_0(0L, 128L);
      case 102:
         return jjMoveStringLiteralDfa1_0(0L, 2306L);
      case 105:
         return jjMoveStringLiteralDfa1_0(0L, 512L);
      case 108:
         return jjMoveStringLiteralDfa1_0(512L, 0L);
      case 111:
         return jjMoveStringLiteralDfa1_0(1024L, 0L);
      case 114:
         return jjMoveStringLiteralDfa1_0(0L, 8L);
      case 115:
         return jjMoveStringLiteralDfa1_0(72057594037928064L, 1L);
      case 116:
         return jjMoveStringLiteralDfa1_0(4755801206503243776L, 1028L);
      case 118:
         return jjMoveStringLiteralDfa1_0(576460752303423488L, 0L);
      case 119:
         return jjMoveStringLiteralDfa1_0(0L, 64L);
      case 123:
         jjmatchedKind = 96;
         return jjMoveNfa_0(4, 0);
      case 125:
         jjmatchedKind = 97;
         return jjMoveNfa_0(4, 0);
      // A code with no literal goes straight to the NFA. If that finds nothing too, jjmatchedKind
      // keeps the sentinel set by getNextToken, and getNextToken throws TokenMgrError.
      default :
         return jjMoveNfa_0(4, 0);
   }
}
/**
 * Second literal step. A literal ending on this character is recorded only if its bit is still set
 * in active0 or active1. A continuing case passes the masks it allows, and the next step
 * intersects them with the masks handed down so far.
 */
private static final int jjMoveStringLiteralDfa1_0(long active0, long active1)
{
   // If the input ends here, only the first character was consumed, so the NFA is handed position
   // 0 and whatever the first step recorded stands.
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 0);
   }
   switch(curChar)
   {
      // Which branch fires depends on the first character. After 61 only bit 34 is set, giving
      // kind 98. After 45 only bit 35 is set, giving kind 99. After any other first character
      // neither bit is set and nothing is recorded.
      case 62:
         if ((active1 & 0x400000000L) != 0L)
         {
            jjmatchedKind = 98;
            jjmatchedPos = 1;
         }
         else if ((active1 & 0x800000000L) != 0L)
         {
            jjmatchedKind = 99;
            jjmatchedPos = 1;
         }
         break;
      // Bit 45 of the second word survives only after a first code 93, so the pair 93, 64 gives
      // kind 109 at position 1.
      case 64:
         if ((active1 & 0x200000000000L) != 0L)
         {
            jjmatchedKind = 109;
            jjmatchedPos = 1;
         }
         break;
      case 65:
         return jjMoveStringLiteralDfa2_0(active0, 144132780261900544L, active1, 2068L);
      case 66:
         return jjMoveStringLiteralDfa2_0(active0, 2147565568L, active1, 0L);
      // Kind 59 is recorded if its bit survived, yet matching continues because other candidates
      // share this prefix. A later step overwrites jjmatchedKind only if it completes a longer
      // literal.
      case 67:
         if ((active0 & 0x800000000000000L) != 0L)
         {
            jjmatchedKind = 59;
            jjmatchedPos = 1;
         }
         return jjMoveStringLiteralDfa2_0(active0, 18014398509481984L, active1, 1L);
      case 68:
         return jjMoveStringLiteralDfa2_0(active0, 61471719424L, active1, 0L);
      case 69:
         return jjMoveStringLiteralDfa2_0(active0, 1688849860264064L, active1, 8L);
      // Bit 10 enters only through the first step's case for code 79 or 111, so that letter
      // followed by this one yields kind 10.
      case 70:
         if ((active0 & 0x400L) != 0L)
         {
            jjmatchedKind = 10;
            jjmatchedPos = 1;
         }
         return jjMoveStringLiteralDfa2_0(active0, 536870912L, active1, 0L);
      case 71:
         return jjMoveStringLiteralDfa2_0(active0, 2130303778816L, active1, 0L);
      case 72:
         return jjMoveStringLiteralDfa2_0(active0, 131072L, active1, 32L);
      case 73:
         return jjMoveStringLiteralDfa2_0(active0, 36521378228470272L, active1, 64L);
      case 76:
         return jjMoveStringLiteralDfa2_0(active0, 35184388866048L, active1, 0L);
      // Bit 9 of the second word, kind 73, comes only from the first step's case for code 73 or
      // 105. A following code 78 or 110 completes it as a two-character literal.
      case 78:
         if ((active1 & 0x200L) != 0L)
         {
            jjmatchedKind = 73;
            jjmatchedPos = 1;
         }
         return jjMoveStringLiteralDfa2_0(active0, 15773593819418624L, active1, 0L);
      case 79:
         return jjMoveStringLiteralDfa2_0(active0, -8863084066665136128L, active1, 256L);
      case 80:
         return jjMoveStringLiteralDfa2_0(active0, 524288L, active1, 0L);
      case 81:
         return jjMoveStringLiteralDfa2_0(active0, 4398046511104L, active1, 0L);
      case 82:
         return jjMoveStringLiteralDfa2_0(active0, 0L, active1, 1024L);
      case 83:
         return jjMoveStringLiteralDfa2_0(active0, 67110912L, active1, 0L);
      case 84:
         return jjMoveStringLiteralDfa2_0(active0, 4294975488L, active1, 0L);
      case 85:
         return jjMoveStringLiteralDfa2_0(active0, 176193536L, active1, 2L);
      case 88:
         return jjMoveStringLiteralDfa2_0(active0, 0L, active1, 128L);
      case 89:
         return jjMoveStringLiteralDfa2_0(active0, 4611686018427387904L, active1, 0L);
      // Bit 44 of the second word survives only after a first code 64, so the pair 64, 91 gives
      // kind 108.
      case 91:
         if ((active1 & 0x100000000000L) != 0L)
         {
            jjmatchedKind = 108;
            jjmatchedPos = 1;
         }
         break;
      case 97:
         return jjMoveStringLiteralDfa2_0(active0, 144132780261900544L, active1, 2068L);
      case 98:
         return jjMoveStringLiteralDfa2_0(active0, 2147565568L, active1, 0L);
      case 99:
         if ((active0 & 0x800000000000000L) != 0L)
         {
            jjmatchedKind = 59;
            jjmatchedPos = 1;
         }
         return jjMoveStringLiteralDfa2_0(active0, 18014398509481984L, active1, 1L);
      case 100:
         return jjMoveStringLiteralDfa2_0(active0, 61471719424L, active1, 0L);
      case 101:
         return jjMoveStringLiteralDfa2_0(active0, 1688849860264064L, active1, 8L);
      case 102:
         if ((active0 & 0x400L) != 0L)
         {
            jjmatchedKind = 10;
            jjmatchedPos = 1;
         }
         return jjMoveStringLiteralDfa2_0(active0, 536870912L, active1, 0L);
      case 103:
         return jjMoveStringLiteralDfa2_0(active0, 2130303778816L, active1, 0L);
      case 104:
         return jjMoveStringLiteralDfa2_0(active0, 131072L, active1, 32L);
      case 105:
         return jjMoveStringLiteralDfa2_0(active0, 36521378228470272L, active1, 64L);
      case 108:
         return jjMoveStringLiteralDfa2_0(active0, 35184388866048L, active1, 0L);
      case 110:
         if ((active1 & 0x200L) != 0L)
         {
            jjmatchedKind = 73;
            jjmatchedPos = 1;
         }
         return jjMoveStringLiteralDfa2_0(active0, 15773593819418624L, active1, 0L);
      case 111:
         return jjMoveStringLiteralDfa2_0(active0, -8863084066665136128L, active1, 256L);
      case 112:
         return jjMoveStringLiteralDfa2_0(active0, 524288L, active1, 0L);
      case 113:
         return jjMoveStringLiteralDfa2_0(active0, 4398046511104L, active1, 0L);
      case 114:
         return jjMoveStringLiteralDfa2_0(active0, 0L, active1, 1024L);
      case 115:
         return jjMoveStringLiteralDfa2_0(active0, 67110912L, active1, 0L);
      case 116:
         return jjMoveStringLiteralDfa2_0(active0, 4294975488L, active1, 0L);
      case 117:
         return jjMoveStringLiteralDfa2_0(active0, 176193536L, active1, 2L);
      case 120:
         return jjMoveStringLiteralDfa2_0(active0, 0L, active1, 128L);
      case 121:
         return jjMoveStringLiteralDfa2_0(active0, 4611686018427387904L, active1, 0L);
      // A character that no literal can take after this prefix ends literal matching. Any kind
      // recorded earlier, such as a one-character kind from the first step, stays as the literal
      // result that the NFA must beat.
      default :
         break;
   }
   // Also reached after a completed two-character literal breaks out of the switch. Position 1
   // tells jjMoveNfa_0 that two characters were read and must be pushed back.
   return jjMoveNfa_0(4, 1);
}
/**
 * Each later step has this shape: old0 and old1 are the candidates that survived earlier
 * characters, and active0 and active1 are what the caller's branch allows. The first statement
 * intersects them. If nothing remains, no literal reaches this far, and the NFA takes over at the
 * previous position, one less than this step's index.
 */
private static final int jjMoveStringLiteralDfa2_0(long old0, long active0, long old1, long active1)
{
   // The assignments inside the condition narrow active0 and active1 in place. The checks in the
   // switch therefore see only kinds consistent with every character read so far.
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 1);
   // If the input ends during a literal, matching stops at the previous position, and any kind
   // already recorded remains the literal result.
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 1);
   }
   switch(curChar)
   {
      case 65:
         return jjMoveStringLiteralDfa3_0(active0, 37426345082880L, active1, 32L);
      case 66:
         return jjMoveStringLiteralDfa3_0(active0, 0L, active1, 4L);
      case 67:
         return jjMoveStringLiteralDfa3_0(active0, 8796093022208L, active1, 0L);
      // Records kind 46 at position 2, but the mask passed on can still hold other kinds that
      // extend the same three characters.
      case 68:
         if ((active0 & 0x400000000000L) != 0L)
         {
            jjmatchedKind = 46;
            jjmatchedPos = 2;
         }
         return jjMoveStringLiteralDfa3_0(active0, 422762220879872L, active1, 0L);
      case 69:
         return jjMoveStringLiteralDfa3_0(active0, 269615104L, active1, 0L);
      // Completes the traced example. After codes 66 and 65, bit 8 is still set, so kind 8 is
      // recorded at position 2, and the switch breaks to the NFA with position 2.
      case 71:
         if ((active0 & 0x100L) != 0L)
         {
            jjmatchedKind = 8;
            jjmatchedPos = 2;
         }
         break;
      case 72:
         return jjMoveStringLiteralDfa3_0(active0, 18014398576590848L, active1, 1L);
      case 73:
         return jjMoveStringLiteralDfa3_0(active0, 4294967296L, active1, 128L);
      case 76:
         return jjMoveStringLiteralDfa3_0(active0, 536870912L, active1, 2048L);
      case 77:
         return jjMoveStringLiteralDfa3_0(active0, 49540764132179968L, active1, 0L);
      case 78:
         return jjMoveStringLiteralDfa3_0(active0, -8933430820433788928L, active1, 2L);
      case 79:
         return jjMoveStringLiteralDfa3_0(active0, 2251803058515968L, active1, 0L);
      case 80:
         return jjMoveStringLiteralDfa3_0(active0, 4611686018427387904L, active1, 0L);
      case 82:
         return jjMoveStringLiteralDfa3_0(active0, 144115188075855872L, active1, 256L);
      case 83:
         return jjMoveStringLiteralDfa3_0(active0, 512L, active1, 24L);
      // Kind 7 is reached with codes 83, 69, 84, because bit 7 survived both earlier masks. The
      // step still continues for other candidates through the mask 2048 and the second word 64.
      case 84:
         if ((active0 & 0x80L) != 0L)
         {
            jjmatchedKind = 7;
            jjmatchedPos = 2;
         }
         return jjMoveStringLiteralDfa3_0(active0, 2048L, active1, 64L);
      case 85:
         return jjMoveStringLiteralDfa3_0(active0, 72057611217797120L, active1, 1024L);
      case 89:
         return jjMoveStringLiteralDfa3_0(active0, 412316876800L, active1, 0L);
      case 97:
         return jjMoveStringLiteralDfa3_0(active0, 37426345082880L, active1, 32L);
      case 98:
         return jjMoveStringLiteralDfa3_0(active0, 0L, active1, 4L);
      case 99:
         return jjMoveStringLiteralDfa3_0(active0, 8796093022208L, active1, 0L);
      case 100:
         if ((active0 & 0x400000000000L) != 0L)
         {
            jjmatchedKind = 46;
            jjmatchedPos = 2;
         }
         return jjMoveStringLiteralDfa3_0(active0, 422762220879872L, active1, 0L);
      case 101:
         return jjMoveStringLiteralDfa3_0(active0, 269615104L, active1, 0L);
      case 103:
         if ((active0 & 0x100L) != 0L)
         {
            jjmatchedKind = 8;
            jjmatchedPos = 2;
         }
         break;
      case 104:
         return jjMoveStringLiteralDfa3_0(active0, 18014398576590848L, active1, 1L);
      case 105:
         return jjMoveStringLiteralDfa3_0(active0, 4294967296L, active1, 128L);
      case 108:
         return jjMoveStringLiteralDfa3_0(active0, 536870912L, active1, 2048L);
      case 109:
         return jjMoveStringLiteralDfa3_0(active0, 49540764132179968L, active1, 0L);
      case 110:
         return jjMoveStringLiteralDfa3_0(active0, -8933430820433788928L, active1, 2L);
      case 111:
         return jjMoveStringLiteralDfa3_0(active0, 2251803058515968L, active1, 0L);
      case 112:
         return jjMoveStringLiteralDfa3_0(active0, 4611686018427387904L, active1, 0L);
      case 114:
         return jjMoveStringLiteralDfa3_0(active0, 144115188075855872L, active1, 256L);
      case 115:
         return jjMoveStringLiteralDfa3_0(active0, 512L, active1, 24L);
      case 116:
         if ((active0 & 0x80L) != 0L)
         {
            jjmatchedKind = 7;
            jjmatchedPos = 2;
         }
         return jjMoveStringLiteralDfa3_0(active0, 2048L, active1, 64L);
      case 117:
         return jjMoveStringLiteralDfa3_0(active0, 72057611217797120L, active1, 1024L);
      case 121:
         return jjMoveStringLiteralDfa3_0(active0, 412316876800L, active1, 0L);
      default :
         break;
   }
   // Three characters were read, so position 2 goes to the NFA for its backup.
   return jjMoveNfa_0(4, 2);
}
/**
 * Fourth literal step. Literals completed here are four characters long and are recorded with
 * jjmatchedPos 3.
 */
private static final int jjMoveStringLiteralDfa3_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 2);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 2);
   }
   switch(curChar)
   {
      case 65:
         return jjMoveStringLiteralDfa4_0(active0, 54048143330770944L, active1, 256L);
      case 67:
         return jjMoveStringLiteralDfa4_0(active0, 268435456L, active1, 2L);
      case 68:
         if ((active0 & 0x400000000000000L) != 0L)
         {
            jjmatchedKind = 58;
            jjmatchedPos = 3;
         }
         break;
      // If several candidates could end on this character, the else-if order decides the winner:
      // kind 62 is checked first, then 68, then 74. Matching then continues with the mask for
      // longer literals.
      case 69:
         if ((active0 & 0x4000000000000000L) != 0L)
         {
            jjmatchedKind = 62;
            jjmatchedPos = 3;
         }
         else if ((active1 & 0x10L) != 0L)
         {
            jjmatchedKind = 68;
            jjmatchedPos = 3;
         }
         else if ((active1 & 0x400L) != 0L)
         {
            jjmatchedKind = 74;
            jjmatchedPos = 3;
         }
         return jjMoveStringLiteralDfa4_0(active0, 412316860416L, active1, 1L);
      case 71:
         return jjMoveStringLiteralDfa4_0(active0, 144115188076904448L, active1, 0L);
      case 72:
         if ((active1 & 0x40L) != 0L)
         {
            jjmatchedKind = 70;
            jjmatchedPos = 3;
         }
         break;
      case 75:
         return jjMoveStringLiteralDfa4_0(active0, 8192L, active1, 0L);
      case 76:
         return jjMoveStringLiteralDfa4_0(active0, 0L, active1, 4L);
      case 77:
         return jjMoveStringLiteralDfa4_0(active0, 2203318222848L, active1, 0L);
      case 78:
         return jjMoveStringLiteralDfa4_0(active0, 43980488179712L, active1, 0L);
      case 79:
         return jjMoveStringLiteralDfa4_0(active0, 1170982567936L, active1, 0L);
      case 82:
         return jjMoveStringLiteralDfa4_0(active0, 72479823682869248L, active1, 0L);
      case 83:
         // This mask has bit 63 set, so kind 63 stays a candidate here and is completed at
         // position 9 by the tenth step.
         return jjMoveStringLiteralDfa4_0(active0, -9223372036677992448L, active1, 2208L);
      case 84:
         if ((active0 & 0x200L) != 0L)
         {
            jjmatchedKind = 9;
            jjmatchedPos = 3;
         }
         return jjMoveStringLiteralDfa4_0(active0, 17451491506012160L, active1, 8L);
      case 85:
         return jjMoveStringLiteralDfa4_0(active0, 1073741824L, active1, 0L);
      case 88:
         return jjMoveStringLiteralDfa4_0(active0, 131072L, active1, 0L);
      case 89:
         return jjMoveStringLiteralDfa4_0(active0, 17592186044416L, active1, 0L);
      case 97:
         return jjMoveStringLiteralDfa4_0(active0, 54048143330770944L, active1, 256L);
      case 99:
         return jjMoveStringLiteralDfa4_0(active0, 268435456L, active1, 2L);
      case 100:
         if ((active0 & 0x400000000000000L) != 0L)
         {
            jjmatchedKind = 58;
            jjmatchedPos = 3;
         }
         break;
      case 101:
         if ((active0 & 0x4000000000000000L) != 0L)
         {
            jjmatchedKind = 62;
            jjmatchedPos = 3;
         }
         else if ((active1 & 0x10L) != 0L)
         {
            jjmatchedKind = 68;
            jjmatchedPos = 3;
         }
         else if ((active1 & 0x400L) != 0L)
         {
            jjmatchedKind = 74;
            jjmatchedPos = 3;
         }
         return jjMoveStringLiteralDfa4_0(active0, 412316860416L, active1, 1L);
      case 103:
         return jjMoveStringLiteralDfa4_0(active0, 144115188076904448L, active1, 0L);
      case 104:
         if ((active1 & 0x40L) != 0L)
         {
            jjmatchedKind = 70;
            jjmatchedPos = 3;
         }
         break;
      case 107:
         return jjMoveStringLiteralDfa4_0(active0, 8192L, active1, 0L);
      case 108:
         return jjMoveStringLiteralDfa4_0(active0, 0L, active1, 4L);
      case 109:
         return jjMoveStringLiteralDfa4_0(active0, 2203318222848L, active1, 0L);
      case 110:
         return jjMoveStringLiteralDfa4_0(active0, 43980488179712L, active1, 0L);
      case 111:
         return jjMoveStringLiteralDfa4_0(active0, 1170982567936L, active1, 0L);
      case 114:
         return jjMoveStringLiteralDfa4_0(active0, 72479823682869248L, active1, 0L);
      case 115:
         return jjMoveStringLiteralDfa4_0(active0, -9223372036677992448L, active1, 2208L);
      case 116:
         if ((active0 & 0x200L) != 0L)
         {
            jjmatchedKind = 9;
            jjmatchedPos = 3;
         }
         return jjMoveStringLiteralDfa4_0(active0, 17451491506012160L, active1, 8L);
      case 117:
         return jjMoveStringLiteralDfa4_0(active0, 1073741824L, active1, 0L);
      case 120:
         return jjMoveStringLiteralDfa4_0(active0, 131072L, active1, 0L);
      case 121:
         return jjMoveStringLiteralDfa4_0(active0, 17592186044416L, active1, 0L);
      default :
         break;
   }
   // Four characters were read, so position 3 goes to the NFA.
   return jjMoveNfa_0(4, 3);
}
/**
 * Fifth literal step, recording completed literals at position 4, with the same intersection and
 * fallback rules as the earlier steps.
 */
private static final int jjMoveStringLiteralDfa4_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 3);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 3);
   }
   switch(curChar)
   {
      case 65:
         return jjMoveStringLiteralDfa5_0(active0, 2261025941356544L, active1, 0L);
      case 66:
         return jjMoveStringLiteralDfa5_0(active0, 1073872896L, active1, 0L);
      case 67:
         return jjMoveStringLiteralDfa5_0(active0, 72057594037927936L, active1, 0L);
      // Six kinds can end on this character. The chain checks 14, 32, 35, 41, 69 and 75 in that
      // order and records the first whose bit survived, then continues with the mask for longer
      // literals.
      case 69:
         if ((active0 & 0x4000L) != 0L)
         {
            jjmatchedKind = 14;
            jjmatchedPos = 4;
         }
         else if ((active0 & 0x100000000L) != 0L)
         {
            jjmatchedKind = 32;
            jjmatchedPos = 4;
         }
         else if ((active0 & 0x800000000L) != 0L)
         {
            jjmatchedKind = 35;
            jjmatchedPos = 4;
         }
         else if ((active0 & 0x20000000000L) != 0L)
         {
            jjmatchedKind = 41;
            jjmatchedPos = 4;
         }
         else if ((active1 & 0x20L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 4;
         }
         else if ((active1 & 0x800L) != 0L)
         {
            jjmatchedKind = 75;
            jjmatchedPos = 4;
         }
         return jjMoveStringLiteralDfa5_0(active0, 144537409131192320L, active1, 4L);
      // Kind 24 ends here if bit 24 survived, and longer candidates continue through mask
      // 36063981391052800.
      case 71:
         if ((active0 & 0x1000000L) != 0L)
         {
            jjmatchedKind = 24;
            jjmatchedPos = 4;
         }
         return jjMoveStringLiteralDfa5_0(active0, 36063981391052800L, active1, 0L);
      case 73:
         return jjMoveStringLiteralDfa5_0(active0, 1688850305419264L, active1, 0L);
      case 76:
         return jjMoveStringLiteralDfa5_0(active0, 2147483648L, active1, 256L);
      case 77:
         return jjMoveStringLiteralDfa5_0(active0, 4398046515200L, active1, 1L);
      case 78:
         return jjMoveStringLiteralDfa5_0(active0, 1168233201664L, active1, 0L);
      case 79:
         return jjMoveStringLiteralDfa5_0(active0, 13510798882111488L, active1, 0L);
      case 80:
         return jjMoveStringLiteralDfa5_0(active0, 4194304L, active1, 0L);
      // Kind 54 ends here, and the masks 67108864 and 8 keep kinds 26 and 67 going.
      case 82:
         if ((active0 & 0x40000000000000L) != 0L)
         {
            jjmatchedKind = 54;
            jjmatchedPos = 4;
         }
         return jjMoveStringLiteralDfa5_0(active0, 67108864L, active1, 8L);
      case 84:
         return jjMoveStringLiteralDfa5_0(active0, -9223372036854775808L, active1, 130L);
      case 85:
         return jjMoveStringLiteralDfa5_0(active0, 17592186044416L, active1, 0L);
      // A terminal character: kind 39 is recorded if its bit survived, and no literal continues
      // past it, so the switch breaks to the NFA at position 4.
      case 89:
         if ((active0 & 0x8000000000L) != 0L)
         {
            jjmatchedKind = 39;
            jjmatchedPos = 4;
         }
         break;
      case 97:
         return jjMoveStringLiteralDfa5_0(active0, 2261025941356544L, active1, 0L);
      case 98:
         return jjMoveStringLiteralDfa5_0(active0, 1073872896L, active1, 0L);
      case 99:
         return jjMoveStringLiteralDfa5_0(active0, 72057594037927936L, active1, 0L);
      case 101:
         if ((active0 & 0x4000L) != 0L)
         {
            jjmatchedKind = 14;
            jjmatchedPos = 4;
         }
         else if ((active0 & 0x100000000L) != 0L)
         {
            jjmatchedKind = 32;
            jjmatchedPos = 4;
         }
         else if ((active0 & 0x800000000L) != 0L)
         {
            jjmatchedKind = 35;
            jjmatchedPos = 4;
         }
         else if ((active0 & 0x20000000000L) != 0L)
         {
            jjmatchedKind = 41;
            jjmatchedPos = 4;
         }
         else if ((active1 & 0x20L) != 0L)
         {
            jjmatchedKind = 69;
            jjmatchedPos = 4;
         }
         else if ((active1 & 0x800L) != 0L)
         {
            jjmatchedKind = 75;
            jjmatchedPos = 4;
         }
         return jjMoveStringLiteralDfa5_0(active0, 144537409131192320L, active1, 4L);
      case 103:
         if ((active0 & 0x1000000L) != 0L)
         {
            jjmatchedKind = 24;
            jjmatchedPos = 4;
         }
         return jjMoveStringLiteralDfa5_0(active0, 36063981391052800L, active1, 0L);
      case 105:
         return jjMoveStringLiteralDfa5_0(active0, 1688850305419264L, active1, 0L);
      case 108:
         return jjMoveStringLiteralDfa5_0(active0, 2147483648L, active1, 256L);
      case 109:
         return jjMoveStringLiteralDfa5_0(active0, 4398046515200L, active1, 1L);
      case 110:
         return jjMoveStringLiteralDfa5_0(active0, 1168233201664L, active1, 0L);
      case 111:
         return jjMoveStringLiteralDfa5_0(active0, 13510798882111488L, active1, 0L);
      case 112:
         return jjMoveStringLiteralDfa5_0(active0, 4194304L, active1, 0L);
      case 114:
         if ((active0 & 0x40000000000000L) != 0L)
         {
            jjmatchedKind = 54;
            jjmatchedPos = 4;
         }
         return jjMoveStringLiteralDfa5_0(active0, 67108864L, active1, 8L);
      case 116:
         return jjMoveStringLiteralDfa5_0(active0, -9223372036854775808L, active1, 130L);
      case 117:
         return jjMoveStringLiteralDfa5_0(active0, 17592186044416L, active1, 0L);
      case 121:
         if ((active0 & 0x8000000000L) != 0L)
         {
            jjmatchedKind = 39;
            jjmatchedPos = 4;
         }
         break;
      default :
         break;
   }
   // Five characters were read, so position 4 goes to the NFA.
   return jjMoveNfa_0(4, 4);
}
/**
 * Sixth literal step, recording at position 5.
 */
private static final int jjMoveStringLiteralDfa5_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 4);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 4);
   }
   switch(curChar)
   {
      // The one non-letter code that continues a literal at this depth. Its mask 65536 is 2^16, so
      // only kind 16 stays, and it completes at position 12.
      case 54:
         return jjMoveStringLiteralDfa6_0(active0, 65536L, active1, 0L);
      case 65:
         if ((active1 & 0x1L) != 0L)
         {
            jjmatchedKind = 64;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 4096L, active1, 4L);
      // Kinds 42, 55 and 56 can end here, checked in that order. The mask passed on keeps longer
      // candidates such as kind 31.
      case 69:
         if ((active0 & 0x40000000000L) != 0L)
         {
            jjmatchedKind = 42;
            jjmatchedPos = 5;
         }
         else if ((active0 & 0x80000000000000L) != 0L)
         {
            jjmatchedKind = 55;
            jjmatchedPos = 5;
         }
         else if ((active0 & 0x100000000000000L) != 0L)
         {
            jjmatchedKind = 56;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 2149580800L, active1, 0L);
      case 70:
         if ((active0 & 0x800000000000L) != 0L)
         {
            jjmatchedKind = 47;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 281474976710656L, active1, 0L);
      case 71:
         return jjMoveStringLiteralDfa6_0(active0, 176455680L, active1, 0L);
      case 73:
         return jjMoveStringLiteralDfa6_0(active0, 131072L, active1, 10L);
      case 75:
         return jjMoveStringLiteralDfa6_0(active0, 13510798882111488L, active1, 0L);
      case 76:
         if ((active1 & 0x100L) != 0L)
         {
            jjmatchedKind = 72;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 1073741824L, active1, 0L);
      case 77:
         return jjMoveStringLiteralDfa6_0(active0, 8796361457664L, active1, 0L);
      case 78:
         if ((active0 & 0x2000L) != 0L)
         {
            jjmatchedKind = 13;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 2048L, active1, 0L);
      case 79:
         return jjMoveStringLiteralDfa6_0(active0, 4194304L, active1, 0L);
      case 82:
         if ((active0 & 0x2000000000L) != 0L)
         {
            jjmatchedKind = 37;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, -9223354169790824448L, active1, 0L);
      // Kind 71 is recorded as a six-character literal if bit 7 of the second word survived.
      // Nothing longer continues.
      case 83:
         if ((active1 & 0x80L) != 0L)
         {
            jjmatchedKind = 71;
            jjmatchedPos = 5;
         }
         break;
      // Kinds 26, 29 and 57 are checked in that order, and the mask 3941843676430336 carries
      // several longer candidates onward.
      case 84:
         if ((active0 & 0x4000000L) != 0L)
         {
            jjmatchedKind = 26;
            jjmatchedPos = 5;
         }
         else if ((active0 & 0x20000000L) != 0L)
         {
            jjmatchedKind = 29;
            jjmatchedPos = 5;
         }
         else if ((active0 & 0x200000000000000L) != 0L)
         {
            jjmatchedKind = 57;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 3941843676430336L, active1, 0L);
      case 85:
         return jjMoveStringLiteralDfa6_0(active0, 35184372088832L, active1, 0L);
      case 97:
         if ((active1 & 0x1L) != 0L)
         {
            jjmatchedKind = 64;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 4096L, active1, 4L);
      case 101:
         if ((active0 & 0x40000000000L) != 0L)
         {
            jjmatchedKind = 42;
            jjmatchedPos = 5;
         }
         else if ((active0 & 0x80000000000000L) != 0L)
         {
            jjmatchedKind = 55;
            jjmatchedPos = 5;
         }
         else if ((active0 & 0x100000000000000L) != 0L)
         {
            jjmatchedKind = 56;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 2149580800L, active1, 0L);
      case 102:
         if ((active0 & 0x800000000000L) != 0L)
         {
            jjmatchedKind = 47;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 281474976710656L, active1, 0L);
      case 103:
         return jjMoveStringLiteralDfa6_0(active0, 176455680L, active1, 0L);
      case 105:
         return jjMoveStringLiteralDfa6_0(active0, 131072L, active1, 10L);
      case 107:
         return jjMoveStringLiteralDfa6_0(active0, 13510798882111488L, active1, 0L);
      case 108:
         if ((active1 & 0x100L) != 0L)
         {
            jjmatchedKind = 72;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 1073741824L, active1, 0L);
      case 109:
         return jjMoveStringLiteralDfa6_0(active0, 8796361457664L, active1, 0L);
      case 110:
         if ((active0 & 0x2000L) != 0L)
         {
            jjmatchedKind = 13;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 2048L, active1, 0L);
      case 111:
         return jjMoveStringLiteralDfa6_0(active0, 4194304L, active1, 0L);
      case 114:
         if ((active0 & 0x2000000000L) != 0L)
         {
            jjmatchedKind = 37;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, -9223354169790824448L, active1, 0L);
      case 115:
         if ((active1 & 0x80L) != 0L)
         {
            jjmatchedKind = 71;
            jjmatchedPos = 5;
         }
         break;
      case 116:
         if ((active0 & 0x4000000L) != 0L)
         {
            jjmatchedKind = 26;
            jjmatchedPos = 5;
         }
         else if ((active0 & 0x20000000L) != 0L)
         {
            jjmatchedKind = 29;
            jjmatchedPos = 5;
         }
         else if ((active0 & 0x200000000000000L) != 0L)
         {
            jjmatchedKind = 57;
            jjmatchedPos = 5;
         }
         return jjMoveStringLiteralDfa6_0(active0, 3941843676430336L, active1, 0L);
      case 117:
         return jjMoveStringLiteralDfa6_0(active0, 35184372088832L, active1, 0L);
      default :
         break;
   }
   // Six characters were read, so position 5 goes to the NFA.
   return jjMoveNfa_0(4, 5);
}
/**
 * Seventh literal step, recording at position 6.
 */
private static final int jjMoveStringLiteralDfa6_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 5);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 5);
   }
   switch(curChar)
   {
      // Continues the kind-16 path, which is the only candidate that takes a non-letter code at
      // this depth.
      case 52:
         return jjMoveStringLiteralDfa7_0(active0, 65536L, active1, 0L);
      case 65:
         return jjMoveStringLiteralDfa7_0(active0, -9223336850066767872L, active1, 0L);
      case 67:
         return jjMoveStringLiteralDfa7_0(active0, 0L, active1, 8L);
      case 69:
         if ((active0 & 0x40000000L) != 0L)
         {
            jjmatchedKind = 30;
            jjmatchedPos = 6;
         }
         else if ((active0 & 0x80000000000L) != 0L)
         {
            jjmatchedKind = 43;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 13510798882373632L, active1, 0L);
      case 71:
         if ((active0 & 0x800L) != 0L)
         {
            jjmatchedKind = 11;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 2097152L, active1, 0L);
      case 72:
         if ((active0 & 0x1000000000L) != 0L)
         {
            jjmatchedKind = 36;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 1099511627776L, active1, 0L);
      case 73:
         if ((active0 & 0x100000000000L) != 0L)
         {
            jjmatchedKind = 44;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 3377725491904512L, active1, 0L);
      case 76:
         return jjMoveStringLiteralDfa7_0(active0, 4096L, active1, 0L);
      case 77:
         return jjMoveStringLiteralDfa7_0(active0, 274877906944L, active1, 0L);
      case 78:
         return jjMoveStringLiteralDfa7_0(active0, 176324608L, active1, 0L);
      case 79:
         return jjMoveStringLiteralDfa7_0(active0, 0L, active1, 2L);
      case 83:
         if ((active0 & 0x1000000000000L) != 0L)
         {
            jjmatchedKind = 48;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 4194304L, active1, 0L);
      // Kind 66, bit 2 of the second word, ends here as a seven-character literal, and nothing
      // longer continues.
      case 85:
         if ((active1 & 0x4L) != 0L)
         {
            jjmatchedKind = 66;
            jjmatchedPos = 6;
         }
         break;
      case 89:
         if ((active0 & 0x2000000000000L) != 0L)
         {
            jjmatchedKind = 49;
            jjmatchedPos = 6;
         }
         break;
      case 97:
         return jjMoveStringLiteralDfa7_0(active0, -9223336850066767872L, active1, 0L);
      case 99:
         return jjMoveStringLiteralDfa7_0(active0, 0L, active1, 8L);
      case 101:
         if ((active0 & 0x40000000L) != 0L)
         {
            jjmatchedKind = 30;
            jjmatchedPos = 6;
         }
         else if ((active0 & 0x80000000000L) != 0L)
         {
            jjmatchedKind = 43;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 13510798882373632L, active1, 0L);
      case 103:
         if ((active0 & 0x800L) != 0L)
         {
            jjmatchedKind = 11;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 2097152L, active1, 0L);
      case 104:
         if ((active0 & 0x1000000000L) != 0L)
         {
            jjmatchedKind = 36;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 1099511627776L, active1, 0L);
      case 105:
         if ((active0 & 0x100000000000L) != 0L)
         {
            jjmatchedKind = 44;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 3377725491904512L, active1, 0L);
      case 108:
         return jjMoveStringLiteralDfa7_0(active0, 4096L, active1, 0L);
      case 109:
         return jjMoveStringLiteralDfa7_0(active0, 274877906944L, active1, 0L);
      case 110:
         return jjMoveStringLiteralDfa7_0(active0, 176324608L, active1, 0L);
      case 111:
         return jjMoveStringLiteralDfa7_0(active0, 0L, active1, 2L);
      case 115:
         if ((active0 & 0x1000000000000L) != 0L)
         {
            jjmatchedKind = 48;
            jjmatchedPos = 6;
         }
         return jjMoveStringLiteralDfa7_0(active0, 4194304L, active1, 0L);
      case 117:
         if ((active1 & 0x4L) != 0L)
         {
            jjmatchedKind = 66;
            jjmatchedPos = 6;
         }
         break;
      case 121:
         if ((active0 & 0x2000000000000L) != 0L)
         {
            jjmatchedKind = 49;
            jjmatchedPos = 6;
         }
         break;
      default :
         break;
   }
   // Seven characters were read, so position 6 goes to the NFA.
   return jjMoveNfa_0(4, 6);
}
/**
 * Eighth literal step, recording at position 7.
 */
private static final int jjMoveStringLiteralDfa7_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 6);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 6);
   }
   switch(curChar)
   {
      case 65:
         return jjMoveStringLiteralDfa8_0(active0, 2228224L, active1, 0L);
      case 66:
         return jjMoveStringLiteralDfa8_0(active0, 65536L, active1, 0L);
      case 68:
         return jjMoveStringLiteralDfa8_0(active0, 1099511627776L, active1, 0L);
      case 69:
         return jjMoveStringLiteralDfa8_0(active0, 1125900083036160L, active1, 0L);
      case 71:
         return jjMoveStringLiteralDfa8_0(active0, 35184372088832L, active1, 0L);
      case 73:
         return jjMoveStringLiteralDfa8_0(active0, -9223372036850577408L, active1, 0L);
      // Kind 28 ends here, and no other candidate takes this character at this depth.
      case 76:
         if ((active0 & 0x10000000L) != 0L)
         {
            jjmatchedKind = 28;
            jjmatchedPos = 7;
         }
         break;
      case 77:
         return jjMoveStringLiteralDfa8_0(active0, 8589934592L, active1, 0L);
      // Three kinds can end on this character, checked as 31, 52 and then 65. Only kind 53
      // continues, through mask 9007199254740992 (2^53).
      case 78:
         if ((active0 & 0x80000000L) != 0L)
         {
            jjmatchedKind = 31;
            jjmatchedPos = 7;
         }
         else if ((active0 & 0x10000000000000L) != 0L)
         {
            jjmatchedKind = 52;
            jjmatchedPos = 7;
         }
         else if ((active1 & 0x2L) != 0L)
         {
            jjmatchedKind = 65;
            jjmatchedPos = 7;
         }
         return jjMoveStringLiteralDfa8_0(active0, 9007199254740992L, active1, 0L);
      case 79:
         return jjMoveStringLiteralDfa8_0(active0, 2252091871461376L, active1, 0L);
      case 82:
         if ((active0 & 0x40000L) != 0L)
         {
            jjmatchedKind = 18;
            jjmatchedPos = 7;
         }
         break;
      case 84:
         return jjMoveStringLiteralDfa8_0(active0, 0L, active1, 8L);
      case 86:
         return jjMoveStringLiteralDfa8_0(active0, 1572864L, active1, 0L);
      case 97:
         return jjMoveStringLiteralDfa8_0(active0, 2228224L, active1, 0L);
      case 98:
         return jjMoveStringLiteralDfa8_0(active0, 65536L, active1, 0L);
      case 100:
         return jjMoveStringLiteralDfa8_0(active0, 1099511627776L, active1, 0L);
      case 101:
         return jjMoveStringLiteralDfa8_0(active0, 1125900083036160L, active1, 0L);
      case 103:
         return jjMoveStringLiteralDfa8_0(active0, 35184372088832L, active1, 0L);
      case 105:
         return jjMoveStringLiteralDfa8_0(active0, -9223372036850577408L, active1, 0L);
      case 108:
         if ((active0 & 0x10000000L) != 0L)
         {
            jjmatchedKind = 28;
            jjmatchedPos = 7;
         }
         break;
      case 109:
         return jjMoveStringLiteralDfa8_0(active0, 8589934592L, active1, 0L);
      case 110:
         if ((active0 & 0x80000000L) != 0L)
         {
            jjmatchedKind = 31;
            jjmatchedPos = 7;
         }
         else if ((active0 & 0x10000000000000L) != 0L)
         {
            jjmatchedKind = 52;
            jjmatchedPos = 7;
         }
         else if ((active1 & 0x2L) != 0L)
         {
            jjmatchedKind = 65;
            jjmatchedPos = 7;
         }
         return jjMoveStringLiteralDfa8_0(active0, 9007199254740992L, active1, 0L);
      case 111:
         return jjMoveStringLiteralDfa8_0(active0, 2252091871461376L, active1, 0L);
      case 114:
         if ((active0 & 0x40000L) != 0L)
         {
            jjmatchedKind = 18;
            jjmatchedPos = 7;
         }
         break;
      case 116:
         return jjMoveStringLiteralDfa8_0(active0, 0L, active1, 8L);
      case 118:
         return jjMoveStringLiteralDfa8_0(active0, 1572864L, active1, 0L);
      default :
         break;
   }
   // Eight characters were read, so position 7 goes to the NFA.
   return jjMoveNfa_0(4, 7);
}
/**
 * Ninth literal step, recording at position 8.
 */
private static final int jjMoveStringLiteralDfa8_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 7);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 7);
   }
   switch(curChar)
   {
      case 65:
         return jjMoveStringLiteralDfa9_0(active0, 1099511627776L, active1, 0L);
      case 68:
         return jjMoveStringLiteralDfa9_0(active0, 176193536L, active1, 0L);
      case 69:
         if ((active0 & 0x200000000L) != 0L)
         {
            jjmatchedKind = 33;
            jjmatchedPos = 8;
         }
         else if ((active0 & 0x200000000000L) != 0L)
         {
            jjmatchedKind = 45;
            jjmatchedPos = 8;
         }
         return jjMoveStringLiteralDfa9_0(active0, 1572864L, active1, 0L);
      case 73:
         return jjMoveStringLiteralDfa9_0(active0, 65536L, active1, 8L);
      case 78:
         if ((active0 & 0x400000000L) != 0L)
         {
            jjmatchedKind = 34;
            jjmatchedPos = 8;
         }
         else if ((active0 & 0x8000000000000L) != 0L)
         {
            jjmatchedKind = 51;
            jjmatchedPos = 8;
         }
         return jjMoveStringLiteralDfa9_0(active0, -9223371761976868864L, active1, 0L);
      case 82:
         return jjMoveStringLiteralDfa9_0(active0, 131072L, active1, 0L);
      // Kinds 50 and 53 are checked in that order, and both are terminal, so the NFA follows with
      // position 8.
      case 83:
         if ((active0 & 0x4000000000000L) != 0L)
         {
            jjmatchedKind = 50;
            jjmatchedPos = 8;
         }
         else if ((active0 & 0x20000000000000L) != 0L)
         {
            jjmatchedKind = 53;
            jjmatchedPos = 8;
         }
         break;
      case 84:
         return jjMoveStringLiteralDfa9_0(active0, 6291456L, active1, 0L);
      case 90:
         return jjMoveStringLiteralDfa9_0(active0, 4096L, active1, 0L);
      case 97:
         return jjMoveStringLiteralDfa9_0(active0, 1099511627776L, active1, 0L);
      case 100:
         return jjMoveStringLiteralDfa9_0(active0, 176193536L, active1, 0L);
      case 101:
         if ((active0 & 0x200000000L) != 0L)
         {
            jjmatchedKind = 33;
            jjmatchedPos = 8;
         }
         else if ((active0 & 0x200000000000L) != 0L)
         {
            jjmatchedKind = 45;
            jjmatchedPos = 8;
         }
         return jjMoveStringLiteralDfa9_0(active0, 1572864L, active1, 0L);
      case 105:
         return jjMoveStringLiteralDfa9_0(active0, 65536L, active1, 8L);
      case 110:
         if ((active0 & 0x400000000L) != 0L)
         {
            jjmatchedKind = 34;
            jjmatchedPos = 8;
         }
         else if ((active0 & 0x8000000000000L) != 0L)
         {
            jjmatchedKind = 51;
            jjmatchedPos = 8;
         }
         return jjMoveStringLiteralDfa9_0(active0, -9223371761976868864L, active1, 0L);
      case 114:
         return jjMoveStringLiteralDfa9_0(active0, 131072L, active1, 0L);
      case 115:
         if ((active0 & 0x4000000000000L) != 0L)
         {
            jjmatchedKind = 50;
            jjmatchedPos = 8;
         }
         else if ((active0 & 0x20000000000000L) != 0L)
         {
            jjmatchedKind = 53;
            jjmatchedPos = 8;
         }
         break;
      case 116:
         return jjMoveStringLiteralDfa9_0(active0, 6291456L, active1, 0L);
      case 122:
         return jjMoveStringLiteralDfa9_0(active0, 4096L, active1, 0L);
      default :
         break;
   }
   // Nine characters were read, so position 8 goes to the NFA.
   return jjMoveNfa_0(4, 8);
}
/**
 * Tenth literal step, recording at position 9.
 */
private static final int jjMoveStringLiteralDfa9_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 8);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 8);
   }
   switch(curChar)
   {
      case 66:
         return jjMoveStringLiteralDfa10_0(active0, 32768L, active1, 0L);
      case 69:
         return jjMoveStringLiteralDfa10_0(active0, 4096L, active1, 0L);
      case 73:
         return jjMoveStringLiteralDfa10_0(active0, 16252928L, active1, 0L);
      case 76:
         return jjMoveStringLiteralDfa10_0(active0, 33554432L, active1, 0L);
      case 78:
         return jjMoveStringLiteralDfa10_0(active0, 65536L, active1, 0L);
      case 79:
         return jjMoveStringLiteralDfa10_0(active0, 0L, active1, 8L);
      case 83:
         return jjMoveStringLiteralDfa10_0(active0, 134217728L, active1, 0L);
      // 0x8000000000000000 is the sign bit of a long, so kind 63. The step continues with 2^38,
      // which becomes kind 38 at position 10 if the next code is 72 or 104.
      case 84:
         if ((active0 & 0x8000000000000000L) != 0L)
         {
            jjmatchedKind = 63;
            jjmatchedPos = 9;
         }
         return jjMoveStringLiteralDfa10_0(active0, 274877906944L, active1, 0L);
      // Kinds 17 and 40 end here, checked in that order, and neither continues.
      case 89:
         if ((active0 & 0x20000L) != 0L)
         {
            jjmatchedKind = 17;
            jjmatchedPos = 9;
         }
         else if ((active0 & 0x10000000000L) != 0L)
         {
            jjmatchedKind = 40;
            jjmatchedPos = 9;
         }
         break;
      case 98:
         return jjMoveStringLiteralDfa10_0(active0, 32768L, active1, 0L);
      case 101:
         return jjMoveStringLiteralDfa10_0(active0, 4096L, active1, 0L);
      case 105:
         return jjMoveStringLiteralDfa10_0(active0, 16252928L, active1, 0L);
      case 108:
         return jjMoveStringLiteralDfa10_0(active0, 33554432L, active1, 0L);
      case 110:
         return jjMoveStringLiteralDfa10_0(active0, 65536L, active1, 0L);
      case 111:
         return jjMoveStringLiteralDfa10_0(active0, 0L, active1, 8L);
      case 115:
         return jjMoveStringLiteralDfa10_0(active0, 134217728L, active1, 0L);
      case 116:
         if ((active0 & 0x8000000000000000L) != 0L)
         {
            jjmatchedKind = 63;
            jjmatchedPos = 9;
         }
         return jjMoveStringLiteralDfa10_0(active0, 274877906944L, active1, 0L);
      case 121:
         if ((active0 & 0x20000L) != 0L)
         {
            jjmatchedKind = 17;
            jjmatchedPos = 9;
         }
         else if ((active0 & 0x10000000000L) != 0L)
         {
            jjmatchedKind = 40;
            jjmatchedPos = 9;
         }
         break;
      default :
         break;
   }
   // Ten characters were read, so position 9 goes to the NFA.
   return jjMoveNfa_0(4, 9);
}
/**
 * Eleventh literal step. An unmatched character returns to the NFA directly from the default
 * branch, with position 10, the same result a break would give.
 */
private static final int jjMoveStringLiteralDfa10_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 9);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 9);
   }
   switch(curChar)
   {
      case 65:
         return jjMoveStringLiteralDfa11_0(active0, 65536L, active1, 0L);
      case 68:
         return jjMoveStringLiteralDfa11_0(active0, 4096L, active1, 0L);
      case 72:
         if ((active0 & 0x4000000000L) != 0L)
         {
            jjmatchedKind = 38;
            jjmatchedPos = 10;
         }
         return jjMoveStringLiteralDfa11_0(active0, 134217728L, active1, 0L);
      case 78:
         return jjMoveStringLiteralDfa11_0(active0, 9961472L, active1, 8L);
      case 79:
         return jjMoveStringLiteralDfa11_0(active0, 33554432L, active1, 0L);
      case 86:
         return jjMoveStringLiteralDfa11_0(active0, 6291456L, active1, 0L);
      case 89:
         return jjMoveStringLiteralDfa11_0(active0, 32768L, active1, 0L);
      case 97:
         return jjMoveStringLiteralDfa11_0(active0, 65536L, active1, 0L);
      case 100:
         return jjMoveStringLiteralDfa11_0(active0, 4096L, active1, 0L);
      case 104:
         if ((active0 & 0x4000000000L) != 0L)
         {
            jjmatchedKind = 38;
            jjmatchedPos = 10;
         }
         return jjMoveStringLiteralDfa11_0(active0, 134217728L, active1, 0L);
      case 110:
         return jjMoveStringLiteralDfa11_0(active0, 9961472L, active1, 8L);
      case 111:
         return jjMoveStringLiteralDfa11_0(active0, 33554432L, active1, 0L);
      case 118:
         return jjMoveStringLiteralDfa11_0(active0, 6291456L, active1, 0L);
      case 121:
         return jjMoveStringLiteralDfa11_0(active0, 32768L, active1, 0L);
      // Position 10 counts the character just read, so the NFA pushes back all eleven characters.
      default :
         return jjMoveNfa_0(4, 10);
   }
}
/**
 * Twelfth literal step, recording at position 11.
 */
private static final int jjMoveStringLiteralDfa11_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 10);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 10);
   }
   switch(curChar)
   {
      case 69:
         return jjMoveStringLiteralDfa12_0(active0, 6291456L, active1, 0L);
      case 78:
         return jjMoveStringLiteralDfa12_0(active0, 33554432L, active1, 0L);
      case 79:
         return jjMoveStringLiteralDfa12_0(active0, 134217728L, active1, 8L);
      case 82:
         return jjMoveStringLiteralDfa12_0(active0, 65536L, active1, 0L);
      case 83:
         return jjMoveStringLiteralDfa12_0(active0, 4096L, active1, 0L);
      // Kind 23 ends here, and mask 1605632 keeps kinds 15, 19 and 20 going.
      case 84:
         if ((active0 & 0x800000L) != 0L)
         {
            jjmatchedKind = 23;
            jjmatchedPos = 11;
         }
         return jjMoveStringLiteralDfa12_0(active0, 1605632L, active1, 0L);
      case 101:
         return jjMoveStringLiteralDfa12_0(active0, 6291456L, active1, 0L);
      case 110:
         return jjMoveStringLiteralDfa12_0(active0, 33554432L, active1, 0L);
      case 111:
         return jjMoveStringLiteralDfa12_0(active0, 134217728L, active1, 8L);
      case 114:
         return jjMoveStringLiteralDfa12_0(active0, 65536L, active1, 0L);
      case 115:
         return jjMoveStringLiteralDfa12_0(active0, 4096L, active1, 0L);
      case 116:
         if ((active0 & 0x800000L) != 0L)
         {
            jjmatchedKind = 23;
            jjmatchedPos = 11;
         }
         return jjMoveStringLiteralDfa12_0(active0, 1605632L, active1, 0L);
      // An unmatched character falls back with position 11, so twelve characters are pushed back.
      default :
         return jjMoveNfa_0(4, 11);
   }
}
/**
 * Thirteenth literal step. Every continuing branch here passes 0 for the second mask, so the later
 * steps track only the first word and take two arguments.
 */
private static final int jjMoveStringLiteralDfa12_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 11);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 11);
   }
   switch(curChar)
   {
      case 69:
         if ((active0 & 0x8000L) != 0L)
         {
            jjmatchedKind = 15;
            jjmatchedPos = 12;
         }
         return jjMoveStringLiteralDfa13_0(active0, 1572864L, active1, 0L);
      // Kind 67, bit 3 of the second word, is the last second-word kind to complete, here at
      // position 12.
      case 70:
         if ((active1 & 0x8L) != 0L)
         {
            jjmatchedKind = 67;
            jjmatchedPos = 12;
         }
         break;
      case 71:
         if ((active0 & 0x2000000L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 12;
         }
         break;
      case 73:
         return jjMoveStringLiteralDfa13_0(active0, 6291456L, active1, 0L);
      case 82:
         return jjMoveStringLiteralDfa13_0(active0, 134217728L, active1, 0L);
      case 84:
         return jjMoveStringLiteralDfa13_0(active0, 4096L, active1, 0L);
      case 89:
         if ((active0 & 0x10000L) != 0L)
         {
            jjmatchedKind = 16;
            jjmatchedPos = 12;
         }
         break;
      case 101:
         if ((active0 & 0x8000L) != 0L)
         {
            jjmatchedKind = 15;
            jjmatchedPos = 12;
         }
         return jjMoveStringLiteralDfa13_0(active0, 1572864L, active1, 0L);
      case 102:
         if ((active1 & 0x8L) != 0L)
         {
            jjmatchedKind = 67;
            jjmatchedPos = 12;
         }
         break;
      case 103:
         if ((active0 & 0x2000000L) != 0L)
         {
            jjmatchedKind = 25;
            jjmatchedPos = 12;
         }
         break;
      case 105:
         return jjMoveStringLiteralDfa13_0(active0, 6291456L, active1, 0L);
      case 114:
         return jjMoveStringLiteralDfa13_0(active0, 134217728L, active1, 0L);
      case 116:
         return jjMoveStringLiteralDfa13_0(active0, 4096L, active1, 0L);
      case 121:
         if ((active0 & 0x10000L) != 0L)
         {
            jjmatchedKind = 16;
            jjmatchedPos = 12;
         }
         break;
      default :
         break;
   }
   // Thirteen characters were read, so position 12 goes to the NFA.
   return jjMoveNfa_0(4, 12);
}
/**
 * Fourteenth literal step, position 13. It receives both words but passes only active0 onward.
 */
private static final int jjMoveStringLiteralDfa13_0(long old0, long active0, long old1, long active1)
{
   if (((active0 &= old0) | (active1 &= old1)) == 0L)
      return jjMoveNfa_0(4, 12);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 12);
   }
   switch(curChar)
   {
      case 71:
         return jjMoveStringLiteralDfa14_0(active0, 1572864L);
      case 78:
         return jjMoveStringLiteralDfa14_0(active0, 6291456L);
      case 82:
         return jjMoveStringLiteralDfa14_0(active0, 4096L);
      // Kind 27 ends here. The other branches feed the remaining long candidates, 12 and 19 to 22.
      case 84:
         if ((active0 & 0x8000000L) != 0L)
         {
            jjmatchedKind = 27;
            jjmatchedPos = 13;
         }
         break;
      case 103:
         return jjMoveStringLiteralDfa14_0(active0, 1572864L);
      case 110:
         return jjMoveStringLiteralDfa14_0(active0, 6291456L);
      case 114:
         return jjMoveStringLiteralDfa14_0(active0, 4096L);
      case 116:
         if ((active0 & 0x8000000L) != 0L)
         {
            jjmatchedKind = 27;
            jjmatchedPos = 13;
         }
         break;
      default :
         break;
   }
   return jjMoveNfa_0(4, 13);
}
/**
 * Fifteenth literal step. Only active0 remains, and a character outside the continuing groups
 * returns to the NFA at position 14 directly.
 */
private static final int jjMoveStringLiteralDfa14_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjMoveNfa_0(4, 13);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 13);
   }
   switch(curChar)
   {
      case 69:
         return jjMoveStringLiteralDfa15_0(active0, 1572864L);
      case 73:
         return jjMoveStringLiteralDfa15_0(active0, 4096L);
      case 84:
         return jjMoveStringLiteralDfa15_0(active0, 6291456L);
      case 101:
         return jjMoveStringLiteralDfa15_0(active0, 1572864L);
      case 105:
         return jjMoveStringLiteralDfa15_0(active0, 4096L);
      case 116:
         return jjMoveStringLiteralDfa15_0(active0, 6291456L);
      default :
         return jjMoveNfa_0(4, 14);
   }
}
/**
 * Sixteenth literal step. Kinds 19 and 20 end at position 15, and kinds 12, 21 and 22 continue.
 */
private static final int jjMoveStringLiteralDfa15_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjMoveNfa_0(4, 14);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 14);
   }
   switch(curChar)
   {
      case 69:
         return jjMoveStringLiteralDfa16_0(active0, 6291456L);
      case 78:
         return jjMoveStringLiteralDfa16_0(active0, 4096L);
      // Kinds 19 and 20 are checked in that order, and both are sixteen-character literals.
      case 82:
         if ((active0 & 0x80000L) != 0L)
         {
            jjmatchedKind = 19;
            jjmatchedPos = 15;
         }
         else if ((active0 & 0x100000L) != 0L)
         {
            jjmatchedKind = 20;
            jjmatchedPos = 15;
         }
         break;
      case 101:
         return jjMoveStringLiteralDfa16_0(active0, 6291456L);
      case 110:
         return jjMoveStringLiteralDfa16_0(active0, 4096L);
      case 114:
         if ((active0 & 0x80000L) != 0L)
         {
            jjmatchedKind = 19;
            jjmatchedPos = 15;
         }
         else if ((active0 & 0x100000L) != 0L)
         {
            jjmatchedKind = 20;
            jjmatchedPos = 15;
         }
         break;
      default :
         break;
   }
   return jjMoveNfa_0(4, 15);
}
/**
 * Seventeenth literal step, position 16.
 */
private static final int jjMoveStringLiteralDfa16_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjMoveNfa_0(4, 15);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 15);
   }
   switch(curChar)
   {
      // Kind 12 ends here if its bit survived. Matching still continues with 6291456, which is
      // 2^21 + 2^22, for kinds 21 and 22.
      case 71:
         if ((active0 & 0x1000L) != 0L)
         {
            jjmatchedKind = 12;
            jjmatchedPos = 16;
         }
         return jjMoveStringLiteralDfa17_0(active0, 6291456L);
      case 103:
         if ((active0 & 0x1000L) != 0L)
         {
            jjmatchedKind = 12;
            jjmatchedPos = 16;
         }
         return jjMoveStringLiteralDfa17_0(active0, 6291456L);
      default :
         return jjMoveNfa_0(4, 16);
   }
}
/**
 * Eighteenth literal step. It only passes kinds 21 and 22 on when the code is 69 or 101.
 */
private static final int jjMoveStringLiteralDfa17_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjMoveNfa_0(4, 16);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 16);
   }
   switch(curChar)
   {
      case 69:
         return jjMoveStringLiteralDfa18_0(active0, 6291456L);
      case 101:
         return jjMoveStringLiteralDfa18_0(active0, 6291456L);
      default :
         return jjMoveNfa_0(4, 17);
   }
}
/**
 * Last literal step. Kinds 21 and 22 are the longest literals this chain matches, nineteen
 * characters ending at position 18. Nothing continues, so the NFA always follows with position 18.
 */
private static final int jjMoveStringLiteralDfa18_0(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return jjMoveNfa_0(4, 17);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      return jjMoveNfa_0(4, 17);
   }
   switch(curChar)
   {
      // 0x200000 is 2^21 and 0x400000 is 2^22, so kinds 21 and 22, with 21 checked first.
      case 82:
         if ((active0 & 0x200000L) != 0L)
         {
            jjmatchedKind = 21;
            jjmatchedPos = 18;
         }
         else if ((active0 & 0x400000L) != 0L)
         {
            jjmatchedKind = 22;
            jjmatchedPos = 18;
         }
         break;
      case 114:
         if ((active0 & 0x200000L) != 0L)
         {
            jjmatchedKind = 21;
            jjmatchedPos = 18;
         }
         else if ((active0 & 0x400000L) != 0L)
         {
            jjmatchedKind = 22;
            jjmatchedPos = 18;
         }
         break;
      default :
         break;
   }
   return jjMoveNfa_0(4, 18);
}
/**
 * Queues state for the next character at most once per character. jjrounds stores the round in
 * which each state was last queued, so a state reached by two paths is pushed only once.
 */
private static final void jjCheckNAdd(int state)
{
   // jjround changes for every character, so a mark left from an earlier character never matches
   // and the state is queued again.
   if (jjrounds[state] != jjround)
   {
      jjstateSet[jjnewStateCnt++] = state;
      jjrounds[state] = jjround;
   }
}
/**
 * Appends jjnextStates[start] through jjnextStates[end], inclusive, without the duplicate check.
 * The do-while compares before incrementing, so start == end still adds one entry. For example,
 * jjAddStates(4, 5) adds states 46 and 52.
 */
private static final void jjAddStates(int start, int end)
{
   do {
      jjstateSet[jjnewStateCnt++] = jjnextStates[start];
   } while (start++ != end);
}
/**
 * Duplicate-checked add of two states given by number instead of by jjnextStates index.
 */
private static final void jjCheckNAddTwoStates(int state1, int state2)
{
   jjCheckNAdd(state1);
   jjCheckNAdd(state2);
}
/**
 * Duplicate-checked add of the inclusive range of jjnextStates. For example, jjCheckNAddStates(0,
 * 3) queues 55, 56, 59 and 64, and (6, 8) queues 32, 33 and 36.
 */
private static final void jjCheckNAddStates(int start, int end)
{
   do {
      jjCheckNAdd(jjnextStates[start]);
   } while (start++ != end);
}
/**
 * Adds the two jjnextStates entries at start and start + 1. For start 0 these are 55 and 56.
 */
private static final void jjCheckNAddStates(int start)
{
   jjCheckNAdd(jjnextStates[start]);
   jjCheckNAdd(jjnextStates[start + 1]);
}
/**
 * Membership table for characters of code 128 and above, read as four words indexed by bits 6 and
 * 7 of the character's low byte. The first two words are empty and the last two full, so a state
 * testing it accepts such a character when its low byte is 128 or more.
 */
static final long[] jjbitVec0 = {
   0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
};
// Re-reads the input from the token start and runs the NFA, keeping the longer of the literal and NFA matches.
private static final int jjMoveNfa_0(int startState, int curPos)
{
   // The literal steps' result is saved here, because jjmatchedKind and jjmatchedPos are about to
   // hold the NFA's own best match, and the two must be compared at the end.
   int strKind = jjmatchedKind;
   int strPos = jjmatchedPos;
   int seenUpto;
   // curPos is the index of the last character the literal steps consumed, so curPos + 1
   // characters are pushed back to reach the token start. seenUpto remembers how far the stream
   // had already gone. For example, when the second step falls back with position 1, two
   // characters are backed up.
   input_stream.backup(seenUpto = curPos + 1);
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) { throw new Error("Internal Error"); }
   // The NFA counts positions from 0 again, relative to the token start.
   curPos = 0;
   int startsAt = 0;
   // jjstateSet is split into two halves of 65. The current states are read from [startsAt, i),
   // and the next character's states are written from jjnewStateCnt onward. At first the current
   // set is only startState at index 0, and new states go from index 65.
   jjnewStateCnt = 65;
   int i = 1;
   jjstateSet[0] = startState;
   // kind holds the smallest accepting kind at the current position, and 0x7fffffff means none.
   // When two states accept the same characters, the smaller kind number wins.
   int kind = 0x7fffffff;
   for (;;)
   {
      // Each character starts a new round, which invalidates every jjrounds mark from the previous
      // one. Just before the counter would reach Integer.MAX_VALUE, ReInitRounds resets the
      // counter and all marks, so no stale mark can equal a later round.
      if (++jjround == 0x7fffffff)
         ReInitRounds();
      // Characters are split into three ranges so that one 64-bit mask per state can test
      // membership. Below 64, bit curChar of l is tested directly.
      if (curChar < 64)
      {
         long l = 1L << curChar;
         do
         {
            // Each state is popped from the current half and may push successors for the next
            // character. A state with no matching branch for this character pushes nothing and
            // drops out.
            switch(jjstateSet[--i])
            {
               // State 4 is the start state for the first character. The else-if chain picks at
               // most one path, and the separate check for code 47 below can add a second path for
               // that same character.
               case 4:
                  if ((0x3ff000000000000L & l) != 0L)
                  {
                     if (kind > 78)
                        kind = 78;
                     // A character in this mask is a complete kind-78 match on its own, and
                     // jjnextStates[0..3] (55, 56, 59 and 64) are queued to extend it.
                     jjCheckNAddStates(0, 3);
                  }
                  else if (curChar == 47)
                     jjAddStates(4, 5);
                  else if (curChar == 35)
                     jjstateSet[jjnewStateCnt++] = 31;
                  else if (curChar == 36)
                     jjstateSet[jjnewStateCnt++] = 29;
                  else if (curChar == 39)
                     jjstateSet[jjnewStateCnt++] = 26;
                  else if (curChar == 34)
                     jjCheckNAddTwoStates(19, 20);
                  else if (curChar == 46)
                     jjCheckNAddTwoStates(14, 15);
                  else if (curChar == 38)
                     jjstateSet[jjnewStateCnt++] = 8;
                  // This check is separate from the chain above, so code 47 both starts the states
                  // from jjAddStates(4, 5) and accepts kind 83 as a one-character match with 22
                  // and 24 queued.
                  if (curChar == 47)
                  {
                     if (kind > 83)
                        kind = 83;
                     jjCheckNAddTwoStates(22, 24);
                  }
                  break;
               // From the start, code 38 queues state 8, and state 8 accepts kind 76 on a second
               // code 38. A pair of these characters is therefore kind 76.
               case 9:
                  if (curChar == 38)
                     jjstateSet[jjnewStateCnt++] = 8;
                  break;
               case 8:
                  if (curChar == 38 && kind > 76)
                     kind = 76;
                  break;
               // State 14 loops on its mask and has no kind of its own. Its partner 15 only reacts
               // to codes 64 to 127, and one of those leads through jjAddStates(17, 18) to states
               // 16 and 17.
               case 14:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddTwoStates(14, 15);
                  break;
               case 13:
                  if (curChar == 46)
                     jjCheckNAddTwoStates(14, 15);
                  break;
               // State 17 accepts kind 77 and queues itself again, so each further character in
               // its mask extends the match by one position.
               case 17:
                  if ((0x3ff000000000000L & l) != 0L)
                  {
                     if (kind > 77)
                        kind = 77;
                     jjCheckNAdd(17);
                  }
                  break;
               // Mask 0x280000000000L has exactly two bits set, so state 16 takes one of two codes
               // before the run of state 17.
               case 16:
                  if ((0x280000000000L & l) != 0L)
                     jjCheckNAdd(17);
                  break;
               // From the start, code 34 queues 19 and 20. State 19 re-queues both on every
               // character its masks allow, and bit 34 is clear in this mask. State 20 accepts
               // kind 79 on code 34, so a kind-79 match ends at the first code 34 after the
               // opening one.
               case 19:
                  if ((0xfffffffbffffffffL & l) != 0L)
                     jjCheckNAddTwoStates(19, 20);
                  break;
               case 18:
                  if (curChar == 34)
                     jjCheckNAddTwoStates(19, 20);
                  break;
               case 20:
                  if (curChar == 34 && kind > 79)
                     kind = 79;
                  break;
               // State 22 is the body of kind 83, and each accepted character re-queues 22 and 24.
               // State 24 leads to 23 on code 61, and 23 accepts kind 83 again on code 62 and
               // returns to 22. That two-character sequence can therefore appear inside a kind-83
               // token.
               case 22:
                  if ((0x3ff841000000000L & l) == 0L)
                     break;
                  if (kind > 83)
                     kind = 83;
                  jjCheckNAddTwoStates(22, 24);
                  break;
               case 21:
                  if (curChar == 47)
                  {
                     if (kind > 83)
                        kind = 83;
                     jjCheckNAddTwoStates(22, 24);
                  }
                  break;
               case 23:
                  if (curChar == 62)
                  {
                     if (kind > 83)
                        kind = 83;
                     jjCheckNAddTwoStates(22, 24);
                  }
                  break;
               case 24:
                  if (curChar == 61)
                     jjstateSet[jjnewStateCnt++] = 23;
                  break;
               case 25:
                  if (curChar == 39)
                     jjstateSet[jjnewStateCnt++] = 26;
                  break;
               // From the start, code 39 leads to 26. State 26 takes exactly one character into
               // 27, and 27 accepts kind 84 only on a second code 39. A kind-84 match from the
               // start state is therefore three characters long.
               case 26:
                  if ((0xffffff7fffffffffL & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 27;
                  break;
               case 27:
                  if (curChar == 39 && kind > 84)
                     kind = 84;
                  break;
               case 28:
                  if (curChar == 36)
                     jjstateSet[jjnewStateCnt++] = 29;
                  break;
               // State 30 accepts kind 85 and keeps looping. It is entered from 29, which the
               // start state reaches on code 36 and which needs a character from the 64 to 127
               // mask first. A lone code 36 therefore stays kind 107 from the literal step.
               case 30:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 85)
                     kind = 85;
                  jjstateSet[jjnewStateCnt++] = 30;
                  break;
               // From the start, code 35 leads to 31, and a following code 42 opens a body kept
               // alive by 32, 33 and 36 (jjnextStates[6..8]). When 36 sees code 42, state 35
               // accepts kind 86 on a following code 35. The body masks refuse that closing pair,
               // so the match ends at the first one.
               case 31:
                  if (curChar == 42)
                     jjCheckNAddStates(6, 8);
                  break;
               case 32:
                  if ((0xfffffbffffffffffL & l) != 0L)
                     jjCheckNAddStates(6, 8);
                  break;
               case 33:
                  if (curChar == 42)
                     jjstateSet[jjnewStateCnt++] = 34;
                  break;
               case 34:
                  if ((0xfffffff7ffffffffL & l) != 0L)
                     jjCheckNAddStates(6, 8);
                  break;
               case 35:
                  if (curChar == 35 && kind > 86)
                     kind = 86;
                  break;
               case 36:
                  if (curChar == 42)
                     jjstateSet[jjnewStateCnt++] = 35;
                  break;
               case 37:
                  if (curChar == 35)
                     jjstateSet[jjnewStateCnt++] = 31;
                  break;
               case 45:
                  if (curChar == 47)
                     jjAddStates(4, 5);
                  break;
               // The same structure follows code 47 and then code 42. States 47, 48 and 51 form
               // the body, and 50 accepts kind 5 on code 47 after a code 42. Kind 5 is unflagged
               // in jjtoToken, so getNextToken drops it.
               case 46:
                  if (curChar == 42)
                     jjCheckNAddStates(9, 11);
                  break;
               case 47:
                  if ((0xfffffbffffffffffL & l) != 0L)
                     jjCheckNAddStates(9, 11);
                  break;
               case 48:
                  if (curChar == 42)
                     jjstateSet[jjnewStateCnt++] = 49;
                  break;
               case 49:
                  if ((0xffff7fffffffffffL & l) != 0L)
                     jjCheckNAddStates(9, 11);
                  break;
               case 50:
                  if (curChar == 47 && kind > 5)
                     kind = 5;
                  break;
               case 51:
                  if (curChar == 42)
                     jjstateSet[jjnewStateCnt++] = 50;
                  break;
               // The other state from jjAddStates(4, 5). A second code 47 accepts kind 6, and 53
               // then takes every character except code 10, which its mask clears. Kind 6
               // therefore runs up to the next code 10 or the end of input and is dropped like
               // kind 5.
               case 52:
                  if (curChar == 47)
                  {
                     if (kind > 6)
                        kind = 6;
                     jjCheckNAdd(53);
                  }
                  break;
               case 53:
                  if ((0xfffffffffffffbffL & l) == 0L)
                     break;
                  if (kind > 6)
                     kind = 6;
                  jjCheckNAdd(53);
                  break;
               case 54:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 78)
                     kind = 78;
                  jjCheckNAddStates(0, 3);
                  break;
               // State 55 extends the leading kind-78 run and queues 55, 56 and 59
               // (jjnextStates[12..14]), while 64 keeps accepting kind 78 alone. A run that only
               // passes through 55 and 64 therefore stays kind 78, and state 59 turns it into kind
               // 77 on code 46.
               case 55:
                  if ((0x3ff000000000000L & l) != 0L)
                     jjCheckNAddStates(12, 14);
                  break;
               case 58:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 77)
                     kind = 77;
                  jjCheckNAdd(58);
                  break;
               case 57:
                  if ((0x280000000000L & l) != 0L)
                     jjCheckNAdd(58);
                  break;
               // After code 46, states 60 and 61 take over. State 60 accepts kind 77 on each
               // character of its mask, and 61 can branch into the tail 62, 63, which again
               // accepts kind 77.
               case 59:
                  if (curChar == 46)
                  {
                     if (kind > 77)
                        kind = 77;
                     jjCheckNAddTwoStates(60, 61);
                  }
                  break;
               case 60:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 77)
                     kind = 77;
                  jjCheckNAddTwoStates(60, 61);
                  break;
               case 63:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 77)
                     kind = 77;
                  jjCheckNAdd(63);
                  break;
               case 62:
                  if ((0x280000000000L & l) != 0L)
                     jjCheckNAdd(63);
                  break;
               case 64:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 78)
                     kind = 78;
                  jjCheckNAdd(64);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         // Codes 64 to 127 use the same scheme with the low six bits, so bit n of these masks
         // stands for code 64 + n.
         long l = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               // In this range the start state may accept kind 83 and also begin one of the word
               // paths below, which accept kinds 61, 76 and 60 after more characters. Each of
               // their masks sets two bits 32 apart, so these words also ignore letter case.
               case 4:
                  if ((0x7fffffe87fffffeL & l) != 0L)
                  {
                     if (kind > 83)
                        kind = 83;
                     jjCheckNAddTwoStates(22, 24);
                  }
                  // Only the first matching mask starts a word path. Kind 83 is set independently
                  // above, so both shapes run side by side, and at equal length the smaller kind
                  // 60, 61 or 76 beats 83.
                  if ((0x4000000040000L & l) != 0L)
                     jjAddStates(15, 16);
                  else if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 11;
                  else if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 6;
                  else if ((0x20000000200000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 3;
                  break;
               // State 5 is the end of the two-step path 6, 5 and accepts kind 61 on one more
               // character.
               case 5:
                  if ((0x800000008L & l) != 0L && kind > 61)
                     kind = 61;
                  break;
               // State 0 is the end of the path 3, 2, 1, 0, a longer route to the same kind 61.
               case 0:
                  if ((0x400000004000L & l) != 0L && kind > 61)
                     kind = 61;
                  break;
               case 1:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 0;
                  break;
               case 2:
                  if ((0x20000000200L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 1;
                  break;
               case 3:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 2;
                  break;
               case 6:
                  if ((0x10000000100L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 5;
                  break;
               case 7:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 6;
                  break;
               // State 10 accepts kind 76 after 11. Kind 76 can therefore come either from this
               // letter path or from the code-38 pair handled below 64.
               case 10:
                  if ((0x1000000010L & l) != 0L && kind > 76)
                     kind = 76;
                  break;
               case 11:
                  if ((0x400000004000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 10;
                  break;
               case 12:
                  if ((0x200000002L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 11;
                  break;
               case 15:
                  if ((0x2000000020L & l) != 0L)
                     jjAddStates(17, 18);
                  break;
               // Inside the kind-79 body this range also has one cleared bit. Here the successors
               // are added with jjAddStates, without the per-round duplicate check.
               case 19:
                  if ((0xffffffffefffffffL & l) != 0L)
                     jjAddStates(19, 20);
                  break;
               case 22:
                  if ((0x7fffffe87fffffeL & l) == 0L)
                     break;
                  if (kind > 83)
                     kind = 83;
                  jjCheckNAddTwoStates(22, 24);
                  break;
               case 21:
                  if ((0x7fffffe87fffffeL & l) == 0L)
                     break;
                  if (kind > 83)
                     kind = 83;
                  jjCheckNAddTwoStates(22, 24);
                  break;
               // Any code in this range is taken without a mask as the single middle character of
               // kind 84.
               case 26:
                  jjstateSet[jjnewStateCnt++] = 27;
                  break;
               // The first character after code 36 must be in this mask. Both 29 and 30 accept
               // kind 85 here, so the shortest kind-85 token is two characters long.
               case 29:
                  if ((0x7fffffe87fffffeL & l) == 0L)
                     break;
                  if (kind > 85)
                     kind = 85;
                  jjCheckNAdd(30);
                  break;
               case 30:
                  if ((0x7fffffe87fffffeL & l) == 0L)
                     break;
                  if (kind > 85)
                     kind = 85;
                  jjCheckNAdd(30);
                  break;
               case 32:
                  jjCheckNAddStates(6, 8);
                  break;
               case 34:
                  jjCheckNAddStates(6, 8);
                  break;
               // Start of the kind-60 word paths: 43, 42, 41, 40 leads to 39, and the shorter 44
               // also leads to 39. State 39 accepts kind 60 on its final character.
               case 38:
                  if ((0x4000000040000L & l) != 0L)
                     jjAddStates(15, 16);
                  break;
               case 39:
                  if ((0x1000000010L & l) != 0L && kind > 60)
                     kind = 60;
                  break;
               case 40:
                  if ((0x4000000040000L & l) != 0L)
                     jjCheckNAdd(39);
                  break;
               case 41:
                  if ((0x800000008000L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 40;
                  break;
               case 42:
                  if ((0x800000008L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 41;
                  break;
               case 43:
                  if ((0x2000000020L & l) != 0L)
                     jjstateSet[jjnewStateCnt++] = 42;
                  break;
               case 44:
                  if ((0x800000008L & l) != 0L)
                     jjCheckNAdd(39);
                  break;
               case 47:
                  jjCheckNAddStates(9, 11);
                  break;
               case 49:
                  jjCheckNAddStates(9, 11);
                  break;
               // Every code in this range continues kind 6.
               case 53:
                  if (kind > 6)
                     kind = 6;
                  jjstateSet[jjnewStateCnt++] = 53;
                  break;
               // States 56 and 61 each need one character from mask 0x2000000020L before their
               // tails (57, 58 and 62, 63) can accept kind 77.
               case 56:
                  if ((0x2000000020L & l) != 0L)
                     jjAddStates(21, 22);
                  break;
               case 61:
                  if ((0x2000000020L & l) != 0L)
                     jjAddStates(23, 24);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         // Codes of 128 and above are looked up in jjbitVec0 using bits 6 and 7 of the low byte.
         // Only the body states of kinds 79, 84, 86, 5 and 6 appear here, so every other token
         // shape stops at such a character.
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               case 19:
                  if ((jjbitVec0[i2] & l2) != 0L)
                     jjAddStates(19, 20);
                  break;
               case 26:
                  if ((jjbitVec0[i2] & l2) != 0L)
                     jjstateSet[jjnewStateCnt++] = 27;
                  break;
               case 32:
                  if ((jjbitVec0[i2] & l2) != 0L)
                     jjCheckNAddStates(6, 8);
                  break;
               case 34:
                  if ((jjbitVec0[i2] & l2) != 0L)
                     jjCheckNAddStates(6, 8);
                  break;
               case 47:
                  if ((jjbitVec0[i2] & l2) != 0L)
                     jjCheckNAddStates(9, 11);
                  break;
               case 49:
                  if ((jjbitVec0[i2] & l2) != 0L)
                     jjCheckNAddStates(9, 11);
                  break;
               case 53:
                  if ((jjbitVec0[i2] & l2) == 0L)
                     break;
                  if (kind > 6)
                     kind = 6;
                  jjstateSet[jjnewStateCnt++] = 53;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      // A state that accepted at this position makes this the NFA's best match so far. Positions
      // only grow, so each later acceptance overrides the earlier one, and the result is the
      // longest match.
      if (kind != 0x7fffffff)
      {
         jjmatchedKind = kind;
         jjmatchedPos = curPos;
         kind = 0x7fffffff;
      }
      // curPos now counts the characters the NFA has read.
      ++curPos;
      // Swaps the buffer halves. i becomes the end of the states just written, jjnewStateCnt moves
      // to the half just read, and startsAt flips between 0 and 65. If nothing was written, i
      // equals startsAt, no token can grow further, and the scan stops. For example, after the
      // first character startsAt is 65 and jjnewStateCnt is 0.
      if ((i = jjnewStateCnt) == (startsAt = 65 - (jjnewStateCnt = startsAt)))
         break;
      // End of input ends the scan with the best match found so far.
      try { curChar = input_stream.readChar(); }
      catch(java.io.IOException e) { break; }
   }
   // The NFA found a strictly longer token than the literal steps, so its kind and position stand,
   // and the number of characters it read is returned.
   if (jjmatchedPos > strPos)
      return curPos;

   // Otherwise the stream must end up as far as the farther of the two scans. getNextToken
   // subtracts from the returned count, so this makes its backup land right after the chosen
   // match.
   int toRet = Math.max(curPos, seenUpto);

   // Re-reads characters the literal steps had consumed but the rescan stopped short of. For
   // example, if the literal steps read 5 characters (seenUpto 5) and the NFA stopped after 3,
   // then 2 more are read and 5 is returned.
   if (curPos < toRet)
      for (i = toRet - Math.min(curPos, seenUpto); i-- > 0; )
         try { curChar = input_stream.readChar(); }
         catch(java.io.IOException e) { throw new Error("Internal Error : Please send a bug report."); }

   // A longer literal wins outright, and at equal length the smaller kind number wins. For
   // example, codes 66, 65, 71 and then 32 give literal kind 8 and NFA kind 83, both ending at 2,
   // so kind 8 is kept. If another kind-83 character followed instead, the NFA would reach
   // position 3 and kind 83 would win.
   if (jjmatchedPos < strPos)
   {
      jjmatchedKind = strKind;
      jjmatchedPos = strPos;
   }
   else if (jjmatchedPos == strPos && jjmatchedKind > strKind)
      jjmatchedKind = strKind;

   // The returned count is at least seenUpto, which matches how far the stream has actually
   // advanced.
   return toRet;
}
/**
 * Successor lists referred to by index range. jjAddStates and jjCheckNAddStates take inclusive
 * start and end positions in this array. For example, 12 to 14 yields 55, 56 and 59.
 */
static final int[] jjnextStates = {
   55, 56, 59, 64, 46, 52, 32, 33, 36, 47, 48, 51, 55, 56, 59, 43, 44, 16, 17, 19,
   20, 57, 58, 62, 63,
};
/**
 * The most recently read character, shared by getNextToken, every literal step and the NFA. Each
 * of them overwrites it before using it.
 */
protected static char curChar;
// The lexer keeps its state in static fields, so only one instance may be constructed.
public CodiParserTokenManager(SimpleCharStream stream)
{
   // input_stream is static, so a second constructor call while a stream is set fails with error
   // code 1. ReInit is the way to point the lexer at new input.
   if (input_stream != null)
      throw new TokenMgrError("ERROR: Second call to constructor of static lexer. You must use ReInit() to initialize the static variables.", 1);
   input_stream = stream;
}
/**
 * Installs the stream like the one-argument constructor, then selects the lexical state. SwitchTo
 * accepts only 0.
 */
public CodiParserTokenManager(SimpleCharStream stream, int lexState)
{
   this(stream);
   SwitchTo(lexState);
}
/**
 * Resets the match position, the lexical state and the NFA round marks, then installs the new
 * stream. Unlike the constructor it does not check for an existing stream, so it works after
 * construction.
 */
public static void ReInit(SimpleCharStream stream)
{
   jjnewStateCnt = 0;
   jjmatchedPos = 0;
   curLexState = defaultLexState;
   input_stream = stream;
   ReInitRounds();
}
/**
 * Sets every mark to 0x80000000 and the counter to 0x80000001, so no mark equals the current
 * round. jjMoveNfa_0 calls this instead of letting the counter reach Integer.MAX_VALUE, and the
 * current character then uses round 0x80000001.
 */
private static final void ReInitRounds()
{
   int i;
   jjround = 0x80000001;
   for (i = 65; i-- > 0;)
      jjrounds[i] = 0x80000000;
}
/**
 * Same as the one-argument ReInit, followed by SwitchTo, which throws for any state other than 0.
 */
public static void ReInit(SimpleCharStream stream, int lexState)
{
   ReInit(stream);
   SwitchTo(lexState);
}
/**
 * lexStateNames has a single entry, so only state 0 is valid. Any other value throws TokenMgrError
 * with code 2 and leaves curLexState unchanged.
 */
public static void SwitchTo(int lexState)
{
   if (lexState >= 1 || lexState < 0)
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 2);
   else
      curLexState = lexState;
}
/**
 * Indexed by lexical state number.
 */
public static final String[] lexStateNames = {
   "DEFAULT",
};
/**
 * Indexed by kind. A non-null entry is the fixed text jjFillToken uses as the token image. A null
 * entry, such as kind 8, whose literal matching ignores case, takes the text actually read, so the
 * token keeps the input's letter case.
 */
public static final String[] jjstrLiteralImages = {
"", null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, "\56", "\73", "\50", "\51", "\54", "\72", 
"\75", "\133", "\135", "\173", "\175", "\75\76", "\55\76", "\77", "\43", "\100", 
"\53", "\55", "\52", "\57", "\44", "\100\133", "\135\100", };
/**
 * Round marks, one for each of the 65 NFA states, compared with jjround by jjCheckNAdd.
 */
private static final int[] jjrounds = new int[65];
/**
 * Two halves of 65 entries, used in turn as the current and the next state list.
 */
private static final int[] jjstateSet = new int[2 * 65];
/**
 * Always 0 in practice, since SwitchTo rejects every other value.
 */
static int curLexState = 0;
static int defaultLexState = 0;
/**
 * Write position for the next state in jjstateSet during the NFA scan.
 */
static int jjnewStateCnt;
/**
 * Round number for the current NFA character, incremented once per character.
 */
static int jjround;
/**
 * Index of the last character of the best match so far, counted from the token start.
 */
static int jjmatchedPos;
/**
 * Kind of the best match so far. 0x7fffffff means that nothing has matched yet.
 */
static int jjmatchedKind;

/**
 * Returns the next match whose kind jjtoToken flags. Each pass marks the token start, resets the
 * match to the sentinel, runs the literal steps, which always end in the NFA, and pushes back any
 * characters read past the match. End of input at a token start yields a kind-0 token, and a
 * character that no pattern accepts throws TokenMgrError.
 */
public static final Token getNextToken() 
{
  Token specialToken = null;
  Token matchedToken;
  int curPos = 0;

  for (;;)
  {   
   try   
   {     
      // BeginToken marks the token start and returns its first character. An IOException here is
      // treated as end of input.
      curChar = input_stream.BeginToken();
   }     
   catch(java.io.IOException e)
   {        
      // Kind 0 is returned as the end-of-input token, and its image comes from
      // jjstrLiteralImages[0].
      jjmatchedKind = 0;
      matchedToken = jjFillToken();
      return matchedToken;
   }
   // Reset for every token, because the literal steps and the NFA only overwrite a match when they
   // find one and never clear it.
   jjmatchedKind = 0x7fffffff;
   jjmatchedPos = 0;
   curPos = jjMoveStringLiteralDfa0_0();
   // Neither the literal steps nor the NFA accepted even one character.
   if (jjmatchedKind == 0x7fffffff)
   {
      int error_line = input_stream.getEndLine();
      int error_column = input_stream.getEndColumn();
      String error_after = null;
      boolean EOFSeen = false;
      // Probes one character ahead to find out whether the failure happened at end of input. When
      // the probe succeeds, backup(1) undoes it.
      try { input_stream.readChar(); input_stream.backup(1); }
      catch (java.io.IOException e1) {
         EOFSeen = true;
         error_after = curPos <= 1 ? "" : input_stream.GetImage();
         // At end of input the reported position moves past the failing character: to column 0 of
         // the next line after code 10 or 13, otherwise one column to the right.
         if (curChar == '\n' || curChar == '\r') {
            error_line++;
            error_column = 0;
         }
         else
            error_column++;
      }
      // One further step back before GetImage, so the reported text ends before the failing
      // character. When curPos is 0 or 1 no text is reported.
      if (!EOFSeen) {
         input_stream.backup(1);
         error_after = curPos <= 1 ? "" : input_stream.GetImage();
      }
      // The error carries whether end of input was seen, the lexical state, the position, the text
      // read and the failing character. The last argument, 0, is the error code.
      throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, 0);
   }
   // curPos counts the characters read, and the match covers jjmatchedPos + 1 of them, so the
   // surplus is pushed back for the next token. For example, with 5 read and the match ending at
   // position 2, 2 characters are backed up.
   if (jjmatchedPos + 1 < curPos)
      input_stream.backup(curPos - jjmatchedPos - 1);
   // jjmatchedKind >> 6 picks the word and the low six bits pick the bit. An unflagged kind, such
   // as 1 to 6, sends the loop back to BeginToken, so it is dropped.
   if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L)
   {
      matchedToken = jjFillToken();
      return matchedToken;
   }
  }
}
/**
 * Bitmask by kind of the matches that become tokens. The first word clears only kinds 1 to 6, and
 * the second sets kinds 64 to 79 and 83 to 109.
 */
static final long[] jjtoToken = {
   0xffffffffffffff81L, 0x3ffffff8ffffL, 
};
/**
 * Marks kinds 1 to 6 as skipped. getNextToken itself consults only jjtoToken, and any unflagged
 * kind is dropped the same way.
 */
static final long[] jjtoSkip = {
   0x7eL, 0x0L, 
};
/**
 * The one shared stream. It stays null until the first constructor or ReInit, and the
 * constructor's guard relies on that.
 */
private static SimpleCharStream input_stream;
/**
 * Builds a Token for jjmatchedKind from the stream's current token marks. It must run before the
 * stream moves on to the next token, because the image and the begin and end positions are read
 * from the stream at the time of the call.
 */
private static final Token jjFillToken()
{
   Token t = Token.newToken(jjmatchedKind);
   t.kind = jjmatchedKind;
   String im = jjstrLiteralImages[jjmatchedKind];
   // A fixed-text kind takes its image from the table, and every other kind copies the characters
   // matched from the stream.
   t.image = (im == null) ? input_stream.GetImage() : im;
   t.beginLine = input_stream.getBeginLine();
   t.beginColumn = input_stream.getBeginColumn();
   t.endLine = input_stream.getEndLine();
   t.endColumn = input_stream.getEndColumn();
   return t;
}
}

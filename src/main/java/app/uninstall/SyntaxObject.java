/*
 * Adds syntax highlighting for XML-like text by attaching ForegroundColorSpan and StyleSpan
 * objects to an Editable in place, and each coloring helper returns the same Editable it received.
 * getXmlSyntax runs a fixed sequence of these helpers, and the sequence matters. Spans added later
 * are drawn over earlier ones where they overlap, and colorFromWord clears earlier foreground
 * spans in its range, so declaration and comment coloring comes last. getXmlSyntaxString first
 * wraps a String in a new Editable, and getFromTag extracts substrings instead of coloring.
 */
package app.uninstall;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class SyntaxObject {

     /**
      * Shared palette read by getXmlSyntax; these fields are public and non-final, so changing one
      * changes the colors of every later call.
      */
     public static int tagColor = Color.rgb(48, 221, 48); // green tag
     public static int attrColor = Color.rgb(18, 170, 255); // blue attr
     public static int valColor = Color.rgb(167, 67, 209); // purple light val
     public static int commColor = Color.rgb(160, 160, 160); // grey comm
     public static int docColor = Color.rgb(208, 176, 0); // yellow doc

     /*
     * Colors from the first opening bracket to the last closing bracket.
     * @param ee -> text to color
     * @param brack -> opening and closing bracket
     * @param color -> color if found in text
     * @param reverse -> exclude the opening bracket instead of including the closing one
     * @return -> the same editable
     */
     public static Editable colorBrackets(Editable ee, String[] brack, int color, boolean reverse) {
          // Does nothing for null or empty text, or when either bracket is absent. In 'x(a)(b)y'
          // with '(' and ')', st is 1 and end is 6, so one span covers 1..7 across both pairs;
          // with reverse it covers 2..6, dropping the outer brackets.
          if (ee != null && ee.length() > 0) {
               String string_val = String.valueOf(ee);
               if (string_val.contains(brack[0]) && string_val.contains(brack[1])) {
                    int[] lastfix = {0, brack[1].length()};
                    if (reverse) {
                         lastfix = new int[] {brack[0].length(), 0};
                    }
                    int st = string_val.indexOf(brack[0]);
                    int end = string_val.lastIndexOf(brack[1]);
                    if (st != -1 && end != -1) ee.setSpan(new ForegroundColorSpan(color), st + lastfix[0], end + lastfix[1], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
               }
          }
          return ee;
     }

     /*
     * Colors from the first occurrence of a word to the end of the text.
     * @param ee -> text to color
     * @param word -> is word that need find
     * @param color -> color if found in text
     * @return -> the same editable
     */
     public static Editable colorFromWord(Editable ee, String word, int color) {
          if (ee != null && ee.length() > 0) {
               String string_val = String.valueOf(ee);
               if (string_val.contains(word)) {
                    // Only the first occurrence matters, because the span always runs to the end
                    // of the text. Foreground spans that getSpans finds in that range are removed
                    // first, so this color replaces them there; a span that began before st is
                    // removed whole and loses its color before st as well.
                    int fix = 0;
                    int st = string_val.indexOf(word, fix);
                    if (st != -1) {
                         int end = string_val.length();
                         removeOldSpans(ee, st, end);
                         ee.setSpan(new ForegroundColorSpan(color), st, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
               }
          }
          return ee;
     }

     /*
     * Colors every pair of opening and closing tags for xml.
     * @param ee -> text to color
     * @param tags -> opening and closing tag
     * @param color -> color if found in text
     * @param reverse -> exclude the opening tag instead of including the closing one
     * @return -> the same editable
     */
     public static Editable colorTag(Editable ee, String[] tags, int color, boolean reverse) {
          if (ee != null && ee.length() > 0) {
               String string_val = String.valueOf(ee);
               if (string_val.contains(tags[0]) && string_val.contains(tags[1])) {
                    // length is the last index, and the loop stops once a search position reaches
                    // it or no opening tag is left.
                    int st = -1, length = string_val.length() - 1;
                    int[] lastfix = {0, tags[1].length()};
                    // With reverse, '=' and '>' on 'a="x">' give st 1 and end 5, so the span
                    // covers 2..5 and excludes both delimiters.
                    if (reverse) {
                         lastfix = new int[] {tags[0].length(), 0};
                    }
                    // Each pass finds the next opening tag after st, then the first closing tag
                    // after it, and resumes from that closing tag, so pairs never nest. With '<'
                    // and '>' on '<a><b>' the spans are 0..3 and 3..6, then st is 5, equal to
                    // length, and the loop ends; if no closing tag follows, st stays on the
                    // opening tag and the next pass searches past it.
                    do {
                         st = string_val.indexOf(tags[0], st + 1);
                         if (st != -1) {
                              int end = string_val.indexOf(tags[1], st + 1);
                              if (end != -1) {
                                   ee.setSpan(new ForegroundColorSpan(color), st + lastfix[0], end + lastfix[1], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                   st = end;
                              }
                         }
                    } while (st != -1 && st < length);
               }
          }
          return ee;
     }

     /*
     * Colors from the start of the text to the end of the last occurrence of a word.
     * @param ee -> text to color
     * @param word -> is word that need find
     * @param color -> color if found in text
     * @return -> the same editable
     */
     public static Editable colorToWord(Editable ee, String word, int color) {
          if (ee != null && ee.length() > 0) {
               String string_val = String.valueOf(ee);
               if (string_val.contains(word)) {
                    // In 'a=b=c' with '=', the last occurrence is at 3, so the span covers 0..4;
                    // unlike colorFromWord, existing spans are left in place.
                    int st = 0;
                    int end = string_val.lastIndexOf(word);
                    if (end != -1) ee.setSpan(new ForegroundColorSpan(color), st, end + word.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
               }
          }
          return ee;
     }

     /*
     * Colors and italicizes text between each pair of needles.
     * @param ee -> text to color
     * @param needle -> delimiter that opens and closes a value
     * @param color -> color if found in text
     * @param reverse -> exclude the opening needle instead of including the closing one
     * @return -> the same editable
     */
     public static Editable colorValue(Editable ee, String needle, int color, boolean reverse) {
          if (ee != null && ee.length() > 0) {
               String string_val = String.valueOf(ee);
               if (string_val.contains(needle)) {
                    // ind counts the needles seen in the current pair and values keeps their
                    // positions; the fixed offsets of 1 match the width of the one-character
                    // quotes that getXmlSyntax passes.
                    int st = -1, ind = 0, length = string_val.length() - 1;
                    int[] values = new int[] {-1, -1};
                    int[] lastfix = {0, 1};
                    if (reverse) {
                         lastfix = new int[] {1, 0};
                    }
                    // Needles pair off in order: in 'a="x" b="y"' quotes at 2, 4, 8 and 10 give
                    // spans 2..5 and 8..11, quotes included, and an odd final needle never forms a
                    // pair and gets no span.
                    do {
                         st = string_val.indexOf(needle, st + 1);
                         if (st != -1) {
                              values[ind] = st;
                              ind++;
                              if (ind == 2) {
                                   ee.setSpan(new ForegroundColorSpan(color), values[0] + lastfix[0], values[1] + lastfix[1], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                   ee.setSpan(new StyleSpan(Typeface.ITALIC), values[0] + lastfix[0], values[1] + lastfix[1], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                   values = new int[] {-1, -1};
                                   ind = 0;
                              }
                         }
                    } while (st != -1 && st < length);
               }
          }
          return ee;
     }

     /*
     * Colors every occurrence of a word.
     * @param ee -> text to color
     * @param word -> word that need match
     * @param color -> color if found in text
     * @param style -> also make matches bold italic
     * @param ignorecase -> match without regard to case
     * @return -> the same editable
     */
     @SuppressLint("DefaultLocale")
     public static Editable colorWord(Editable ee, String word, int color, boolean style, boolean ignorecase) {
          if (ee != null && ee.length() > 0) {
               String string_val = String.valueOf(ee);
               String str_val = string_val;
               String word_val = word;
               // With ignorecase the search runs on lowercase copies, and positions found there
               // are used as offsets into the original Editable.
               if (ignorecase) {
                    str_val = str_val.toLowerCase();
                    word_val = word.toLowerCase();
               }
               if (str_val.contains(word_val)) {
                    int length = str_val.length() - 1;
                    // end holds the match length, so each span covers st to st plus that length.
                    int st = -1, end = word.length();
                    // Matches can overlap, since each search resumes one character past the
                    // previous match: 'aa' in 'aaa' colors 0..2 and 1..3.
                    do {
                         st = str_val.indexOf(word_val, st + 1);
                         if (st != -1) {
                              ee.setSpan(new ForegroundColorSpan(color), st, end + st, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                              if (style) ee.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), st, end + st, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                         }
                    } while (st != -1 && st < length);
               }
          }
          return ee;
     }

     /*
     * Gets strings between each pair of tags.
     * @param sValue -> input string
     * @param tags -> opening and closing tag
     * @return -> string array, or null if nothing found
     */
     public static String[] getFromTag(String sValue, String[] tags) {
          // Returns null rather than an empty array when no pair is found, so callers must check
          // for null. With '<' and '>', '<a>x</a>' yields 'a' and then '/a', the text between each
          // opening tag and the next closing tag.
          List<String> strs = new ArrayList<>();
          if (sValue != null && sValue.length() > 0) {
               if (sValue.contains(tags[0]) && sValue.contains(tags[1])) {
                    int st = -1, length = sValue.length() - 1;
                    do {
                         st = sValue.indexOf(tags[0], st + 1);
                         if (st != -1) {
                              int end = sValue.indexOf(tags[1], st + 1);
                              if (end != -1) {
                                   String str_sub = sValue.substring(st + tags[0].length(), end);
                                   strs.add(str_sub);
                                   st = end;
                              }
                         }
                    } while (st != -1 && st < length);
               }
          }
          return strs.size() == 0 ? null : strs.toArray(new String[strs.size()]);
     }

     /*
     * Colors all words by xml syntax: tags, attributes, values, docs and comments.
     * @param ee -> text to color
     * @return -> the colored editable, or null if empty
     */
     public static Editable getXmlSyntax(Editable ee) {
          // Colors the Editable passed in rather than a copy, and returns null for null or empty
          // input.
          Editable string_val = null;
          if (!TextUtils.isEmpty(ee)) {
               string_val = ee;
               // Base layer: tag color from the first '<' to the end, then attribute color up to
               // the last '='; the narrower spans below are drawn over it.
               colorFromWord(string_val, "<", tagColor);
               colorToWord(string_val, "=", attrColor);
               colorTag(string_val, new String []{"<", ">"}, tagColor, false);
               colorTag(string_val, new String []{"=", ">"}, valColor, true);
               colorTag(string_val, new String []{"=", "/>"}, valColor, true);
               // Text after a space up to the next '=', both delimiters excluded, gets attribute
               // color, then '<' through the next space gets tag color again.
               colorTag(string_val, new String []{" ", "="}, attrColor, true);
               colorTag(string_val, new String []{"<", " "}, tagColor, false);
               colorTag(string_val, new String []{"</", ">"}, tagColor, false);
               colorWord(string_val, "/>", tagColor, false, false);
               colorWord(string_val, ">", tagColor, false, false);
               // Brackets, braces, the text between '>' and the next '<', and single punctuation
               // all get the fixed color -6250336.
               colorTag(string_val, new String []{"(", ")"}, -6250336, false);
               colorTag(string_val, new String []{"{", "}"}, -6250336, false);
               colorTag(string_val, new String []{">", "<"}, -6250336, true);
               colorWord(string_val, "[", -6250336, false, false);
               colorWord(string_val, "]", -6250336, false, false);
               colorWord(string_val, "(", -6250336, false, false);
               colorWord(string_val, ")", -6250336, false, false);
               colorWord(string_val, "{", -6250336, false, false);
               colorWord(string_val, "}", -6250336, false, false);
               colorWord(string_val, "=", -6250336, false, false);
               // Quoted values are colored after the punctuation pass, so inside quotes their
               // color and italics are drawn over the punctuation color.
               colorValue(string_val, "\"", valColor, false);
               colorValue(string_val, "'", valColor, false);
               // Declarations and comments run last. Each colorFromWord removes the foreground
               // spans set so far in its range, so from '<!--' onward the comment color replaces
               // earlier coloring, and colorToWord then colors from the start of the text through
               // the last '-->'.
               colorTag(string_val, new String []{"<?", "?>"}, docColor, false);
               colorFromWord(string_val, "<!", docColor);
               colorFromWord(string_val, "<!--", commColor);
               colorToWord(string_val, "-->", commColor);
               colorFromWord(string_val, "</*", commColor);
               colorToWord(string_val, "*/>", commColor);
          }
          return string_val;
     }

     /*
     * Colors a string by xml syntax.
     * @param str -> input string
     * @return -> the colored editable, or null if empty
     */
     public static Editable getXmlSyntaxString(String str) {
          Editable string_val = null;
          // Wraps the string in a new Editable from the default factory, so the spans belong to
          // that new Editable and the String itself carries none.
          if (!TextUtils.isEmpty(str)) string_val = getXmlSyntax(Editable.Factory.getInstance().newEditable(str));
          return string_val;
     }

     /**
      * Removes every ForegroundColorSpan that getSpans reports for start..end, and keeps any
      * StyleSpan.
      */
     private static void removeOldSpans(Editable editable, int start, int end) {
          ForegroundColorSpan[] spans = editable.getSpans(start, end, ForegroundColorSpan.class);
          for (ForegroundColorSpan span : spans) {
               editable.removeSpan(span);
          }
     }

}

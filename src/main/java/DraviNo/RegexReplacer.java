/*
 * Replaces every regex match in an input string. Resetting the matcher clears the positions and
 * looks for the first match, recording the result in matched. findNext advances the matcher and
 * keeps the bounds of the latest match. replaceAllInto combines these with appendReplacement and
 * the tail after the last match.
 */
package DraviNo;

import java.util.regex.Matcher;

class RegexReplacer {
  private Matcher matcher = null;
  private int start = 0;
  private int end = 0;
  private int previousEnd = 0;
  private boolean matched = false;
  private String input = "";

  public RegexReplacer(String input, Matcher m ) {
    this.input = input;
    matcher = m;
    resetMatcher();
  }

  public boolean isMatched() {
    return matched;
  }

  public boolean findNext() {
    boolean result = false;
    if (matcher != null) {
      result = matcher.find();
      if (result) {
        previousEnd = end;
        start = matcher.start();
        end = matcher.end();
      }
    }

    return result;
  }

  public boolean isGroupEmpty(int groupId) {
    String group = group(groupId);
    return (group == null || group.length() == 0); 
  }

  public String group(int groupId) {
    return matcher.group(groupId);
  }

  public void resetMatcher() {
    if (matcher != null) {
      matcher.reset();
    }
    start = 0;
    end = 0;
    previousEnd = 0;
    matched = findNext();
  }

  public void appendReplacement(StringBuffer sb, String replacement) {
    matcher.appendReplacement(sb, replacement);
  }

  public String tail() {
    return input.substring(end);
  }

  /**
   * The matcher is reset before and after, so calls can be repeated; an input with no match is
   * appended unchanged.
   */
  public void replaceAllInto(StringBuffer sb, String replacement) {
	// reset back to start
	resetMatcher();
	// populate content
	do {
	  // matched comes from the first find after the reset; later passes run only after findNext
	  // returned true.
	  if (matched) {
	    appendReplacement(sb, replacement);
	  }
	} while (findNext());
	// With no match, end stays 0 and the whole input is appended unchanged.
	sb.append(tail()); // add tail at end

	// reset matcher
	resetMatcher();
  }

  public String replaceAll(String replacement ) {
	StringBuffer sb = new StringBuffer();
	replaceAllInto(sb, replacement);
	return sb.toString();
  }
}

/*
 * Stand-in for the outside CSS parser library org.css.cssparser, which no package registry
 * serves: only what CssCheck uses. One rule block of a style sheet.
 */
package org.css.cssparser;

public class CSSNode {
	
	/** The text before the block's "{", comments removed and trimmed. */
	public String selector;
	
	public CSSNode(String selector){
		this.selector=selector;
	}
}

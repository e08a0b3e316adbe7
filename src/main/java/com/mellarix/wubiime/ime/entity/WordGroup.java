/*
 * Pairs a word group with the spelling that was tapped for it. Both fields start null and are set
 * separately through plain setters, and toString prints both.
 */
package com.mellarix.wubiime.ime.entity;

import com.mellarix.framework.base.DefaultLoggable;

public class WordGroup extends DefaultLoggable {
	// 词组
	private String wordGroup;
	// 点击的拼音
	private String spell;

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getSpell() {
		return spell;
	}

	public void setWordGroup(String wordGroup) {
		this.wordGroup = wordGroup;
	}

	public String getWordGroup() {
		return wordGroup;
	}

	@Override
	public String toString() {
		return "WordGroup [wordGroup=" + wordGroup + ", spell=" + spell + "]";
	}
}

/*
 * Holds the mutable state of one pinyin input in progress: the full typed string, the part still
 * unconverted, the candidate and spelling just picked, every spelling picked so far, and a
 * candidate-spelling string. Each field is set and read on its own, with no checks tying the
 * fields together. Every string starts null and dispFirstIndex starts at -1. toString prints every
 * field except spellCandidates.
 */
package com.mellarix.wubiime.ime.entity;

import com.mellarix.framework.base.DefaultLoggable;

public class InputSpell extends DefaultLoggable {
	// 选中的词
	private String selectedCandidate;
	// 点击的拼音
	private String selectedSpell;
	// 剩余未转换字符
	private String remainInputString;
	// 所有的字符
	private String inputString;
	// 已经显示出来部分的开始索引值
	private int dispFirstIndex = -1;
	// 已经选择的所有拼音
	private String selectSpellAll;
	/**
	 * This is the one field with no description, and it is left out of toString, so it will not
	 * show in logged output.
	 */
	private String spellCandidates;

	

	/**
	 * Overwrites the initial -1 with no range check, so a caller that never calls this will read
	 * -1 back.
	 */
	public void setDispFirstIndex(int dispFirstIndex) {
		this.dispFirstIndex = dispFirstIndex;
	}

	public void setInputString(String inputString) {
		this.inputString = inputString;
	}

	public int getDispFirstIndex() {
		return dispFirstIndex;
	}

	public void setSpellCandidates(String spellCandidates) {
		this.spellCandidates = spellCandidates;
	}

	public String getInputString() {
		return inputString;
	}

	public void setRemainInputString(String remainInputString) {
		this.remainInputString = remainInputString;
	}

	public String getSpellCandidates() {
		return spellCandidates;
	}

	public void setSelectSpellAll(String selectSpellAll) {
		this.selectSpellAll = selectSpellAll;
	}

	public String getRemainInputString() {
		return remainInputString;
	}

	public void setSelectedCandidate(String selectedCandidate) {
		this.selectedCandidate = selectedCandidate;
	}

	public String getSelectSpellAll() {
		return selectSpellAll;
	}

	public void setSelectedSpell(String selectedSpell) {
		this.selectedSpell = selectedSpell;
	}

	public String getSelectedCandidate() {
		return selectedCandidate;
	}

	public String getSelectedSpell() {
		return selectedSpell;
	}

	@Override
	public String toString() {
		return "InputSpell [selectedCandidate=" + selectedCandidate + ", selectedSpell=" + selectedSpell
				+ ", remainInputString=" + remainInputString + ", inputString=" + inputString + ", dispFirstIndex="
				+ dispFirstIndex + ",selectSpellAll=" + selectSpellAll + "]";
	}
}

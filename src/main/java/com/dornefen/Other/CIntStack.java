/*
 * Growable int stack over an array, which also allows indexed reads, writes and removal.
 */
package com.dornefen.Other;

public class CIntStack {
	private int[] m_stack;
	private int m_index; // size
	private int m_length;
	
	public CIntStack(int pSize) {		
		// pSize is the starting capacity, and clear restores it later.
		m_length = pSize;
		init();
	}							
									
	public int at(int pIndex) {
		return m_stack[pIndex];
	}
																																																																									
	/**
	 * Discards any grown capacity and goes back to the constructor size.
	 */
	public void clear() {
		m_index = 0;
		m_stack = null;
		init();
	}
																										
	public void init() {
		m_stack = new int[m_length];
	}
	
	/**
	 * On an empty stack, peek and pop return 0, the same as a stored 0.
	 */
	public int peek() {
		return(m_index > 0) ? m_stack[m_index-1] : 0;
	}
	
	public int pop() {
		return(m_index > 0) ? m_stack[--m_index] : 0;
	}
																																										
	public void push(int pData) {
		setCapacity(m_index + 1);
		m_stack[m_index++] = pData;
	}

	public void remove(int pIndex) {
		if (pIndex < 0 || pIndex > m_stack.length - 1)
			return;

		// Shifts later entries left and zeroes the freed top slot.
		for (int i = pIndex; i < m_index - 1; i++) {
			m_stack[i] = m_stack[i + 1];
		}

		m_stack[--m_index] = 0;
	}
	
	public void set(int pIndex, int pValue) {
		m_stack[pIndex] = pValue;
	}
	
	public void setCapacity(int pCapacity) {
		int tCapacity = m_stack.length;
		
		if (pCapacity > tCapacity) {
			int[] tStack = m_stack;
			// Grows by half plus one, or to the requested size if that is larger, e.g. a full
			// capacity of 4 grows to 4*3/2+1 = 7 on push.
			int tNewSize = (tCapacity * 3) / 2 + 1;
			m_stack = new int[ (tNewSize < pCapacity) ? pCapacity : tNewSize ];
			System.arraycopy(tStack, 0, m_stack, 0, tStack.length);
		}
	}
	
	public int size() {
		return m_index;
	}
}

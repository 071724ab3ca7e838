package com.dornefen.Other;

import java.util.Vector;

public class CQueue {
	private Vector m_queue;
	private int    m_seek;
	public CQueue(){
		m_queue=new Vector();
	}
	public  Object 	pop(){
		if( m_queue.isEmpty() )
			return null;
		Object o =m_queue.elementAt(0);
		m_queue.removeElementAt(0);
		if( m_seek>0 )
			m_seek--;
		return o;
	}
	/**
	 * Returns elements in turn and wraps to 0 after the last. clear() resets the cursor; pop and
	 * del move it with the elements, so it still points at the next one to return.
	 */
	public  Object 	get(){
		Object o =m_queue.elementAt(m_seek);
		m_seek =(++m_seek)%size();
		return o;
	}
	public  void   	push(Object o){
		m_queue.addElement(o);
	}
	public  void   	pushArray(Object[] o){
		for(int i=0;i<o.length;i++)
			m_queue.addElement(o[i]);
	}
	/**
	 * The index wraps by size, so n equal to size() returns element 0.
	 */
	public  Object 	at(int n){
		return m_queue.elementAt(n%size());
	}
	public  void   	del(int n){
		m_queue.removeElementAt(n);
		if( n<m_seek )
			m_seek--;
		else if( m_seek>=size() )
			m_seek=0;
	}
	public  int    	size(){
		return m_queue.size();
	}
	public  int    	indexOf(Object o) {
		int index =-1 ;
		for (int i=0;i<size();i++)
			if( m_queue.elementAt(i).equals(o) ){
				index=i;
				break;
			}
		return index;

	}
	public  void   	clear(){
		m_queue.removeAllElements();
		m_seek=0;
	}

}

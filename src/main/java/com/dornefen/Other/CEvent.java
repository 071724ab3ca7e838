/*
 * Holds one scripted event: an index, three flag bits and a command string. The command is loaded
 * lazily from /bin/eevent.bin and split into commands each time the event fires.
 */
package com.dornefen.Other;

public class CEvent {
	public short m_Index;
	public byte m_State = 0;
	public String m_Command;
	
	/**
	 * Bits of m_State; the constructor sets each one when its matching argument is nonzero.
	 */
	public static final byte ISTRIGGER = 1;	
	public static final byte RETRIGGER = 2;
	public static final byte FOREVER = 4;				

	public CEvent(int idx, byte istrigger, byte retrigger, byte forever, String command) {
		m_Index = (short)idx;		
		if (istrigger != 0)
			m_State |= ISTRIGGER;
		if (retrigger != 0)
			m_State |= RETRIGGER;
		if (forever != 0)
			m_State |= FOREVER;	
		m_Command = command;
	}	
	
	public boolean GetEventIsForever( ){return ( m_State & FOREVER ) != 0 ;}
	
	public String[][] TriggerEvent( ) {
		String[][] command;
		
		// An event that has already triggered and lacks RETRIGGER returns null and keeps its
		// state.
		if ((m_State & ISTRIGGER) != 0 && (m_State & RETRIGGER) == 0) {
			command = null;
		} else {
			// The file holds a short count, then that many shorts of event indices, then one UTF
			// string per index in the same order; strings before the match are skipped. If no
			// index matches, m_Command stays null.
			if (!GetEventIsForever() && m_Command == null) {
				CTool.OpenFile("/bin/eevent.bin") ;
				
				short count = CTool.readShort();
				short[] eventIndex = new short[count];
				
				for (int n = 0; n < eventIndex.length; n++) {
					eventIndex[n] = CTool.readShort();
				}
				
				for (int n = 0; n < eventIndex.length; n++) {
					if (eventIndex[n] == m_Index) {
						m_Command = CTool.readUTF();
						break;
					}
					
					CTool.skipUTF();
				}
				
				CTool.CloseFile();
			}
			
			// Toggles the trigger bit: a plain event goes from clear to set and returns null on
			// every later call, while a RETRIGGER event alternates on each call.
			if ((m_State & ISTRIGGER) == 0)
				m_State |= ISTRIGGER;
			else
				m_State &= ~ISTRIGGER;
			
			command = CTool.splitCommandString(m_Command, ';', ' ');
		}
					
		return command;
	}

	public boolean  getEventTriggerState()   {    return (m_State & ISTRIGGER)!= 0; }	
}

package com.game.Engine;

/**
 * Base for a program: Init, Release, paint and SysEvent do nothing until overridden.
 */
public class IInstance {
	protected String _selfname;
	public Manager m_manager;
	
	public IInstance()
	{
		// This is the package of the runtime subclass.
		_selfname = this.getClass().getPackage().getName();
		{
			Debug.write_log(Debug._ENGINE_LEVEL_0,"IInstance class package="+_selfname);
		}
	}
	// call to initial after loading program
	public void Init(Manager manager)
	{
	}
	// call to release before closeing program
	public void Release(Manager manager)
	{
	}
	// call to paint on screen
	public void paint(Graphics g)
	{
	}
	// call on system events
	public void SysEvent(int EventMsg,int EventPar)
	{
		
	}
	/**
	* @return charging
	*/
	public int getChargeStatus()
	{
		return 0;
	}
	
}

/*
 * Shows a full-screen scrollable help or about text with a back button in the bottom right corner.
 * The text comes either from the constructor argument or from the resource help.bin, which holds
 * two UTF strings, help first and about second. Create runs before the text is laid out because
 * the text area height depends on the button height. Soft key 2 or a tap on the button only sets
 * m_Exit, which the caller must poll.
 */
package com.game.Engine;

import java.io.DataInputStream;
import java.io.InputStream;

public class CHelpUI
{
	/**
	 * Button size, taken from c.png or from font metrics; it sets the text area height and the
	 * back button's hit box.
	 */
	private int m_arrowH, m_arrowW;
	private boolean m_isHelp;
	String m_HelpString;
	String m_AboutString;
	public boolean m_Exit;
	CStaticText m_text;
	private Image im = null;
	private Manager m_Manager;

	public CHelpUI(Manager manager, String helpText)
	{
		m_Manager = manager;
		m_isHelp = true;
		m_HelpString = helpText;		
		m_Exit = false;
		Create();

		// Leaves 10 pixels plus the button height free at the bottom, where the LoadFile path
		// leaves only 4.
		m_text.setScrollableText(m_HelpString, 2, 2, Framework.SCREEN_WIDTH - 2,
				Framework.SCREEN_HEIGHT - 10 - m_arrowH, 1, 0xffffff, 10, true);
	}

	public CHelpUI(Manager manager, boolean isHelp)
	{
		m_Manager = manager;
		m_isHelp = isHelp;
		m_Exit = false;
		Create();
		LoadFile();
	}

	private void Create()
	{
		try
		{
			m_text = new CStaticText();
			im = Image.createImage("/c.png");
			m_arrowH = im.getHeight();
			m_arrowW = im.getWidth();
		}
		catch (Exception ee)
		{
			// im stays null here, so draw paints a framed text button instead of the image.
			Debug.write_log(Debug._ENGINE_LEVEL_0, "CHelpUI err:" + ee);
			// Fall back to a text button sized from the font
			m_arrowH = Manager.manager.getFontH() + 2;
			m_arrowW = Manager.manager.getFontW() * 2 + 4;
		}
	}

	private void LoadFile()
	{
		try
		{
			InputStream inputStream = Manager
					.getResourceAsStream("help.bin");
			DataInputStream in = new DataInputStream(inputStream);
			// If the resource is missing or short, the exception is printed and any string not yet
			// read keeps its earlier value.
			m_HelpString = in.readUTF();
			m_AboutString = in.readUTF();
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (m_isHelp)
			m_text.setScrollableText(m_HelpString, 2, 2, Framework.SCREEN_WIDTH - 2,
					Framework.SCREEN_HEIGHT - 4 - m_arrowH, 1, 0xffffff, 10,true);
		else
			m_text.setScrollableText(m_AboutString, 2, 2, Framework.SCREEN_WIDTH - 2,
					Framework.SCREEN_HEIGHT - 4 - m_arrowH, 1, 0xffffff, 10,true);
	}

	private void drawHelp(Graphics g)
	{
		g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);

		// 画线框
		g.setColor(0);
		g.fillRect(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		g.setColor(0xFFFFFF);
		g.drawRect(0, 0, Framework.SCREEN_WIDTH - 1, Framework.SCREEN_HEIGHT - 1);

		m_text.draw(g);
	}

	public void Release()
	{

	}

	public void draw(Graphics g)
	{
		drawHelp(g);
		g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		if (im != null)
		{
			g.drawImage(im, Framework.SCREEN_WIDTH - im.getWidth() - 1, Framework.SCREEN_HEIGHT
					- im.getHeight(), 18);
		}
		else
		{
			// Fallback button: a white outline m_arrowW by m_arrowH sitting 2 pixels above the
			// bottom, a black fill one pixel inside it, then the label.
			g.setColor(255, 255, 255);
			g.drawRect(Framework.SCREEN_WIDTH - m_arrowW - 1, Framework.SCREEN_HEIGHT
					- m_arrowH - 2, m_arrowW, m_arrowH);
			g.setColor(0x0);
			g.fillRect(Framework.SCREEN_WIDTH - m_arrowW, Framework.SCREEN_HEIGHT
					- m_arrowH - 1, m_arrowW - 2, m_arrowH - 2);
			g.setColor(255, 255, 255);
			Framework.drawString(g, "返回", Framework.SCREEN_WIDTH - m_arrowW + 1,
					Framework.SCREEN_HEIGHT - m_arrowH + 1, 18);
		}
	}

	public void keyPressed(int keyCode)
	{
		// Every other key goes to the text control, for scrolling.
		if (keyCode == Framework.K_KEYSOFT2)
		{
			m_Exit = true;
		}
		else
		{
			m_text.keyPressed(keyCode);
		}
	}

	public void pointerDragged(int x, int y)
	{
		if (m_text != null)
			m_text.pointerDragged(x, y);
	}

	public void pointerPressed(int x, int y)
	{
		int h;
		if (im != null)
		{
			// The width is read but not kept; the hit box uses m_arrowW.
			im.getWidth();
			h = im.getHeight();
		}
		else
		{
			h = m_arrowH;
		}

		// A press on the back button in the bottom right corner exits
		if (x > Framework.SCREEN_WIDTH - m_arrowW + 1 && x <= Framework.SCREEN_WIDTH
				&& y > Framework.SCREEN_HEIGHT - h && y < Framework.SCREEN_HEIGHT)
		{
			// For a 240x320 screen and a 24x16 image, presses with x from 218 to 240 and y from
			// 305 to 319 count as the back button.
			keyPressed(Framework.K_KEYSOFT2);
		}
		else
		{
			if (m_text != null)
				m_text.pointerPressed(x, y);
		}
	}
}

/*
 * Shows a full-screen portrait activity with five buttons that each start a purchase through
 * GameInterface, using a different billing index from "000" to "004". All buttons share one result
 * callback. It reports the outcome in a toast, and on success it records the current time in a log
 * file on external storage. The billing SDK is initialized in onCreate and again whenever the back
 * key is pressed.
 */
package cn.sellelin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Demo extends Activity
{
	/**
	 * Overwrites /mnt/sdcard/__tag__.log rather than appending, so only the most recent success is
	 * kept. It writes whole seconds since the epoch followed by a newline; for example,
	 * 1700000000123 ms is written as 1700000000. I/O errors are printed and otherwise ignored.
	 */
	private void writeLogToFile() {
		File file = new File("/mnt/sdcard", "__tag__.log");  
		BufferedWriter writer = null;  

		try {  
			writer = new BufferedWriter(new FileWriter(file, false));  
			writer.write("" + new Date().getTime() / 1000);  

			writer.newLine();  
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally {  
			if (writer != null) {  
				try {  
					writer.close();  
				} catch (IOException e) {  
					e.printStackTrace();
				}  
			}  
		}  
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
        new Build();
        // The SDK is initialized before any button exists, so every doBilling call happens after
        // initialization.
        GameInterface.initializeApp(this);
        
        // Every button uses this single callback. Code 1 counts as success, 2 as failure, and any
        // other value as cancelled.
        GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback()
        {
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj)
			{
				String result = "";
				switch (resultCode)
				{
				case 1:
					result = "购买道具：[" + billingIndex + "] 成功！";
					// The log is written only for code 1, before the toast appears.
					writeLogToFile();
					break;
		    	case 2:
		    		result = "购买道具：[" + billingIndex + "] 失败！";
		    		break;
		    	default:
		    		result = "购买道具：[" + billingIndex + "] 取消！";
					break;
				}
				Toast.makeText(Demo.this, result, Toast.LENGTH_SHORT).show();
			}
        };
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFormat(PixelFormat.TRANSLUCENT);
        
        // The real display size in pixels drives the button sizes. Each button is screenHeight / 5
        // tall, so five buttons stack to about the full height; a height of 1920 gives 384 each.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        // One variable is reused for all five buttons, because each one is added to the layout
        // before the variable is reassigned.
        Button btn = null;
        
	    btn = new Button(this);
	    btn.setText("Button 1");
	    btn.setWidth(screenWidth);
	    btn.setHeight(screenHeight / 5);
	    btn.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				// The only difference between the buttons is the billing index string passed here.
				GameInterface.doBilling(Demo.this, true, false, "000", null, payCallback);            	
			}
        });
        layout.addView(btn);
        
        btn = new Button(this);
        btn.setText("Button 2");
        btn.setWidth(screenWidth);
        btn.setHeight(screenHeight / 5);
        btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				GameInterface.doBilling(Demo.this, true, false, "001", null, payCallback);
			}
        });
        layout.addView(btn);
        // 3
        btn = new Button(this);
        btn.setText("Button 3");
        btn.setWidth(screenWidth);
        btn.setHeight(screenHeight / 5);
        btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				GameInterface.doBilling(Demo.this, true, false, "002", null, payCallback); 			
			}
        });
        layout.addView(btn);
        // 4
        btn = new Button(this);
        btn.setText("Button 4");
        btn.setWidth(screenWidth);
        btn.setHeight(screenHeight / 5);
        btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				GameInterface.doBilling(Demo.this, true, false, "003", null, payCallback);        			
			}
        });
        layout.addView(btn);
        // 5
        btn = new Button(this);
        btn.setText("Button 5");
        btn.setWidth(screenWidth);
        btn.setHeight(screenHeight / 5);
        btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				GameInterface.doBilling(Demo.this, true, false, "004", null, payCallback);
			}
        });
        layout.addView(btn);
        
        // The layout becomes the content only after all five buttons have been added.
        setContentView(layout);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = false;
		switch (keyCode)
		{
		// Back re-initializes the SDK and returns true, which consumes the key so the activity
		// stays open. Every other key goes to the default handling.
		case KeyEvent.KEYCODE_BACK:
			new Build();
			GameInterface.initializeApp(this);
			res = true;
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}

	@Override
	protected void onResume()
	{
		// The orientation is requested before super.onResume, on each resume and not only on
		// creation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}
    
    
}

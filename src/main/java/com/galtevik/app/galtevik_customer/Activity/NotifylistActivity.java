/*
 * Lets the user keep up to three friends picked from the phone contacts, plus an auto-notify flag,
 * and stores them through CallStateManager. onCreate loads the saved friends into a
 * NotifyFriendAdapter and reads the flag into the checkbox. The add button opens a contact picker,
 * and the picked row comes back in onActivityResult, where it is cleaned, checked for duplicates
 * and added. Every change then goes through saveFriends and updateAddButton, so storage and the
 * button's state follow the adapter. Changes include an add, a handler message 12 that removes a
 * row by index, and a checkbox toggle. The same handler is handed to the adapter.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.AnalyticsLogger;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.list.Friend;
import com.galtevik.app.galtevik_customer.list.NotifyFriendAdapter;

public class NotifylistActivity extends Activity
{
	private Button addFriendButton;
	private ListView friendList;
	private NotifyFriendAdapter adapter;
	private CheckBox autoNotifyCheckBox;
	/**
	 * Mirrors the checkbox and is written with the friends on every saveFriends call, so a toggle
	 * alone still rewrites all three friend slots.
	 */
	private boolean autoNotify = false;
	
	
	private Handler handler = new Handler()
	{
	  public void handleMessage(Message msg) 
	  {
        // Message 12 removes the row at index arg1. Message 14 is the reply from the confirm
        // dialog set up in onClick, and it opens the system application settings.
        if (msg.what == 12)
        {
            // remove request from the list adapter
            if (msg.arg1 >= 0)
            {
                // Both bounds are checked, so a negative or stale index is ignored and the list
                // stays as it was.
                if (adapter.getCount() > msg.arg1)
                {
                	// The order is: adapter first, then redraw, then save the shorter list, then
                	// the button, since the count may have dropped below three.
                	adapter.removeItem(msg.arg1);
                	adapter.notifyDataSetChanged();
                	saveFriends();
                	updateAddButton();
                }
                
            }
        }
        else if (msg.what == 14)
        {
        	Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
        	// Request code 3 has no case in onActivityResult, so coming back from settings does
        	// nothing here. The permission is checked again on the next add tap.
        	startActivityForResult(intent, 3);
        }               
	  }
	};
	
	
	/**
	 * Uses the activated state, not enabled, so the button still gets taps. onClick reads
	 * isActivated to decide whether to open the picker.
	 */
	public void updateAddButton()
	{
		// at most three friends can be registered
		if (adapter.getCount() < 3)
			addFriendButton.setActivated(true);
		else
			addFriendButton.setActivated(false);			
	}
	
	/**
	 * Flattens the list into three fixed slots. Unused slots are sent as empty strings. For
	 * example, two friends leave name3 and number3 as "". Rows past the third are ignored.
	 */
	public void saveFriends()
	{

		String name1 = "";
		String number1 = "";
		String name2 = "";
		String number2 = "";
		String name3 = "";
		String number3 = "";
		
		for (int i = 0; i < adapter.getCount(); i++)
		{
			Friend friend = (Friend) adapter.getItem(i);
			
			if (0 == i)
			{
				name1 = friend.getName();
				number1 = friend.getPhoneNumber();
			}
			else if (1 == i)
			{
				name2 = friend.getName();
				number2 = friend.getPhoneNumber();
			}
			else if (2 == i)
			{
				name3 = friend.getName();
				number3 = friend.getPhoneNumber();
			}
			
		}	
		// The checkbox flag is saved in the same call as the friends. loadFriends is called
		// straight after, the same call onCreate makes before reading getFriends.
		CallStateManager.getInstance().saveFriends(name1, number1, name2, number2, name3, number3, autoNotify);
		CallStateManager.getInstance().loadFriends();	
		
	}

	
	Context context;
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 is handled, which is the contact pick started from onClick.
        switch (requestCode) {

        case 5:
            if (data != null && data.getData() != null)
            {
            	
                    boolean foundPerson = false;
                    ContentResolver contentResolver = getContentResolver();
                    // The projection fixes column 0 as the display name and column 1 as the
                    // number, and the reads below rely on that order.
                    Cursor c = contentResolver.query(data.getData(), new String[] { 
                            Phone.DISPLAY_NAME,
                            Phone.NUMBER},
                            null, null, null);
                    if (c != null) {
                    	if (c.moveToFirst()) {
                    		if (c.getCount() > 0)
                    		{
	                    			// Index 1 is read below, so a cursor with fewer columns is
	                    			// skipped.
	                    			if (c.getColumnCount() > 1)
	                    			{
			                    			String name = c.getString(0);
			                        		String number = "";
			                                // Dashes are removed first. A null number stays "" and
			                                // is rejected by the length check. For example,
			                                // "+82-2-000" becomes "+822000" and then "02000".
			                                if(c.getString(1) != null) 
			                                	number = c.getString(1).replace("-", "");
			                                
			                                // convert the Korean country code to a local number
			                                number = number.replace("+82", "0");
			                                
			                                AnalyticsLogger.logEvent("Name[" + name + "]Number[" + number + "]");
			                                
			                                // With three friends already in the list, the pick is
			                                // dropped without notice, and the cursor is still
			                                // closed at the end.
			                                if (adapter.getCount() < 3)
			                                {
			                                    // These early returns close the cursor themselves
			                                    // because they skip the close at the end of the
			                                    // block.
			                                    if (name == null || number == null)
			                                    {
			                                    	    	
			                                    		c.close();
			                                    		return;
			                                    		
			                                    	}
			                                    else if (name.length() == 0 || number.length() == 0)
			                                    {
			                                    	c.close();
			                                    	return;	
			                                    }
			                                    // A duplicate needs both name and number to match.
			                                    // The same name with a different number is added as
			                                    // a new friend.
			                                    for  (int i = 0; i < adapter.getCount(); i++)
			                                    {
			                                    	Friend friend = (Friend) adapter.getItem(i);
			                                    	if (true == name.equals(friend.getName()) && true == number.equals(friend.getPhoneNumber()))
			                                    	{
			                                    		foundPerson = true;
			                                    		break;
			                                    	}
			                                    		
			                                    }
			                                    if (false == foundPerson)
			                                    {
			                                    	// Uses the same sequence as removal in the handler:
			                                    	// adapter, redraw, save, then the button.
			                                    	adapter.addItem(new Friend(name, number));			                        
							                        adapter.notifyDataSetChanged();
							                        saveFriends();
							                        updateAddButton();
							                 	       
			                                    }
				                                    
					                        	
			                                        
			                            }
	                    			}
                    			    
                        		
                    		}
                			    
                    	}
                        
                        c.close();
                    }	
                    
                                     
            }

            break;

    }

}
	public void onClick(View v) 
	{       		
		switch (v.getId()) 
		{
	        case R.id.btnNLListback:
	        case R.id.llNLListback:
	        
	        this.finish();
	        break;

	        // Adding needs contacts permission first. Without it, a confirm dialog is shown and
	        // its reply comes back to the handler as message 14. With permission, the picker opens
	        // only while the button is activated, which means fewer than three friends.
	        case R.id.btnNLAddFriend:

	        	if (CallStateManager.getInstance().hasContactsPermission() == false)
	        	{      
			    	 new ConfirmDialog(this, handler, 14, "SMS, 주소록 서비스 사용권한을 켜주세요","켜기","취소").show();
			    	 return;
			    }
	        	
	        	if (true == addFriendButton.isActivated())
	        	{	        	
	        		// Picking from Phone.CONTENT_URI returns a single phone-data row, which is why
	        		// onActivityResult can read NUMBER directly from the returned URI.
	        		Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	        		startActivityForResult(i, 5);
	        	}
	        	
	        	break;
	        
		}
        
		
		
		
		
		
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifylist);

        CallStateManager.getInstance().setFriendsSaved(false);

        // Without a context in CallStateManager the screen closes at once. The friends-saved flag has
        // already been reset by then.
        if (CallStateManager.getInstance().getContext() == null)
        {
        	finish();
        	return;
        }
        
    	addFriendButton = (Button) findViewById(R.id.btnNLAddFriend);
    	friendList = (ListView) findViewById(R.id.lvNLFriend);
    	autoNotifyCheckBox = (CheckBox) findViewById(R.id.cbNLAutoNotify);

    	// The brand check changes only the add button's background.
    	if (true == CallCenterUtils.isCjBrand())
    	{
    		addFriendButton.setBackgroundResource(R.drawable.btn_selector_cj);
    	}
    	else
    	{
    		addFriendButton.setBackgroundResource(R.drawable.btn_selector);
    	}
    	
    	
    	// Friends are reloaded before the adapter is built, so the list starts from stored data.
    	CallStateManager.getInstance().loadFriends();
    	
    		      
        adapter = new NotifyFriendAdapter(CallStateManager.getInstance().getFriends(), handler);
        
        // The flag is read before the listener is attached, so setChecked below does not trigger a
        // save.
        autoNotify = CallStateManager.getInstance().isAutoNotify();
        
        autoNotifyCheckBox.setChecked(autoNotify);
        
        context = this;
        autoNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
        	 @Override
             public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
             {
                // Each toggle saves at once, rewriting the friend slots along with the flag.
                autoNotify = checked;
                saveFriends();
             }
        });
	                             
        friendList.setAdapter(adapter);

        
    	
        // Sets the starting state, so with three stored friends the add button starts deactivated.
        updateAddButton();
                    
    } 
}

/*
 * Lets the user tick saved recent places and delete them. It works on the start list when the call
 * status is 1 and on the arrival list otherwise. Each PoiItem holds its own selection in checked
 * as "0" or "1". Row taps flip it, the select-all controls set every row to "1", and updateButtons
 * then syncs the checkbox and the remove button. Removing sends each ticked row to
 * CallStateManager and closes the screen.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrania.layer.PoiItem;
import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.list.PoiRemoveAdapter;

import java.util.ArrayList;

public class RecentpoiRemoveActivity extends Activity
{
	private ListView listView;
	private PoiRemoveAdapter adapter;
	private CheckBox selectAllCheckBox;
	private Button removeButton;
	private TextView titleText;

	/**
	 * The select-all box is only cleared here, never set, so it turns off as soon as one row is
	 * unticked. The remove button is activated while at least one row is ticked.
	 */
	public void updateButtons()
	{
		if (false == isAllSelected())
		    selectAllCheckBox.setChecked(false);
		
		if (true == hasSelection()) removeButton.setActivated(true);
		else  removeButton.setActivated(false);
	}
	
	public void loadItems(ListView view, ArrayList<PoiItem> list)
	{
		// "0" = not selected, "1" = selected for removal
		for (int i = 0 ; i < list.size(); i++)
			list.get(i).checked = "0";
		
		adapter = new PoiRemoveAdapter(list);		
		view.setAdapter(adapter);
	}
	
	public void refreshList()
	{
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sends each selected row through deleteRecentStart under status 1 and deleteRecentArrive otherwise,
	 * matching the list chosen in onCreate. The local list is not changed, and the screen finishes
	 * afterwards.
	 */
	public void removeSelected()
	{
		for (int i = 0; i < adapter.getCount(); i++)
		{
			PoiItem item = (PoiItem) adapter.getItem(i);
			if (item.checked == null)
				continue;
			
			if ("1" == item.checked)
			{
				if (1 == CallStateManager.getInstance().getCallStatus())
				{
					CallStateManager.getInstance().deleteRecentStart(item.name, item.address, item.noorLon, item.noorLat);
				}
				else
				{
					CallStateManager.getInstance().deleteRecentArrive(item.name, item.address, item.noorLon, item.noorLat);
				}
			}
		}	
	}
	
	/**
	 * Sets every row and redraws. It does not touch the checkbox, so callers handle that.
	 */
	public void selectAll()
	{
		for (int i = 0; i < adapter.getCount(); i++)
		{
			PoiItem item = (PoiItem) adapter.getItem(i);
			item.checked = "1";
		}
		refreshList();
	}
	/**
	 * An empty list counts as all selected, so updateButtons leaves the checkbox alone.
	 */
	public boolean isAllSelected()
	{	
		for (int i = 0; i < adapter.getCount(); i++)
		{
			PoiItem item = (PoiItem) adapter.getItem(i);
			if (item.checked == null)
				return false;
			
			if ("0" == item.checked)
				return false;
		}	
		return true;
	}
	
	/**
	 * Returns false for an empty list, which leaves the remove button deactivated.
	 */
	public boolean hasSelection()
	{
		for (int i = 0; i < adapter.getCount(); i++)
		{
			PoiItem item = (PoiItem) adapter.getItem(i);
			if (item.checked == null)
				continue;

			if ("1" == item.checked)
			{
				return true;
			}
		}
		return false;
			
	}
	
	public void onClick(View v) 
	{       		
		switch (v.getId()) 
		{
	        case R.id.btnRRListback:
	        case R.id.llRRListback:
	        
	        	this.finish();
	        	break;
	        	
	        // A tap on the checkbox has already flipped it. Ticking selects all rows, while
	        // unticking only refreshes the buttons and leaves the rows ticked.
	        case R.id.cbRRAllRemove:
		        	if (true == selectAllCheckBox.isChecked())
		        	{
		        		selectAll();
		        		updateButtons();
		        	}
		        	else
		        	{
		        		updateButtons();
		        	}
		        	     		
	        		break;
	        // The label and its container only select: they tick the box and all rows, and a
	        // second tap does not clear them.
	        case R.id.llRRAllRemove:
	        case R.id.tvRRAllRemove:
	        	if (false == selectAllCheckBox.isChecked())
	        	{
	        		selectAllCheckBox.setChecked(true);
	        		selectAll();
	        		updateButtons();
	        	}
	        	else
	        	{
	        		updateButtons();
	        	}	
	        	break;
	        	
	        case R.id.btnRRRemove:
	        	
	        	// Activation follows hasSelection, so the tap is ignored when nothing is ticked.
	        	if (true == removeButton.isActivated())
	        	{
					removeSelected();
					this.finish();
	        	}
	        	
	        	break;
	        
		}
        
		
		
		
		
		
		
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recentpoi_remove);
        
       
        
        if (CallStateManager.getInstance().getContext() == null)
        {
        	finish();
        	return;
        }
        
        
        titleText = (TextView) findViewById(R.id.tvRRTitle);
        selectAllCheckBox = (CheckBox) findViewById(R.id.cbRRAllRemove);
        removeButton = (Button) findViewById(R.id.btnRRRemove);
        
        
        listView = (ListView) findViewById(R.id.lvRRRemove);
        
        // The same status test picks the delete call in removeSelected, so the two must change
        // together.
        if (1 == CallStateManager.getInstance().getCallStatus())
        {
        	titleText.setText("내 출발지 편집");
            loadItems(listView, CallStateManager.getInstance().getRecentStarts());
        }
        else
        {
        	titleText.setText("내 도착지 편집");
            loadItems(listView, CallStateManager.getInstance().getRecentArrives());
        }
        
        updateButtons();
        
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
             @Override
             public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
             {
                                     
                PoiItem item = (PoiItem)parent.getItemAtPosition(position);
                // null and "0" both become "1", and anything else becomes "0".
                if (item.checked == null)
                	item.checked = "1";
                else if ("0" == item.checked)
                {
                	item.checked = "1";
                }
                else
                	item.checked = "0";
                
                refreshList();
                // After the flip, updateButtons unticks the select-all box if this row was just
                // unticked.
                updateButtons();
             }
        });
     } 
}

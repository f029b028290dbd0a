/*
 * Fills each list row from fragment_vrste with a lookup item's sifra and dodatno1, reusing
 * recycled rows. It also carries selection state that callers set and read directly: selectedItem
 * through setSelectedItem, and selectedButton, which starts at -1.
 */
package hr.garsarel.ursumteren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Prikazuje u listi šifre i nazive vrsta
 */
public class VrsteAdapter extends ArrayAdapter<LookupData.LookupItem>
{
    public VrsteAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
    }

    public VrsteAdapter(Context context, int resource, List<LookupData.LookupItem> items)
    {
        super(context, resource, items);
    }

    public LookupData.LookupItem selectedItem = null;
    public Integer selectedButton = -1;    
    
    /**
     * A negative index clears the selection; otherwise the item at i is stored, so i must be below
     * getCount().
     */
    public void setSelectedItem(int i) {
    	if (i >= 0)
    		selectedItem = getItem(i);
    	else
    		selectedItem = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	  
        if (convertView == null)
        {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.fragment_vrste, null);
        }

        LookupData.LookupItem p = getItem(position);

        if (p != null)
        {
            TextView tt1 = (TextView) convertView.findViewById(R.id.vrsta_sifra);
            TextView tt2 = (TextView) convertView.findViewById(R.id.vrsta_naziv);
            

            // Each text is set only if the inflated row has that view, so a layout lacking one of
            // the ids still renders.
            if (tt1 != null)
            {
                tt1.setText(String.valueOf(p.sifra));
            }

            if (tt2 != null)
            {
                tt2.setText(p.dodatno1);
            }
            
        }

        return convertView;
    }
    

}

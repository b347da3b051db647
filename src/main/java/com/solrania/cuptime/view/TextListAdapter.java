/*
 * Supplies rows for a list shown by a PickerPopupWindow. Each item is a Map, and its "Text" entry
 * becomes the row's text. getView inflates a row only when no recycled view is given, and stores a
 * ViewHolder in the row's tag so later reuse skips findViewById. getItem and getItemId return
 * fixed values, so callers take data from their own list by position.
 */
package com.solrania.cuptime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.cuptime.R;

import java.util.List;
import java.util.Map;

public class TextListAdapter extends BaseAdapter {
private List items;
		Context context;
		private LayoutInflater inflater;
        private int selectedIndex = -1; 
        final PickerPopupWindow outer;

		public TextListAdapter(PickerPopupWindow popupWindow,Context context, List items) {
			super();
			this.outer = popupWindow;
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// Row count is the size of the list passed to the constructor.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        if(convertView ==null){
	        	holder = new ViewHolder(this);
	        	// A null parent inflates the row without attaching it; the ListView adds it later.
	        	convertView = inflater.inflate(R.layout.list_item, null);
	        	holder.text =(TextView) convertView.findViewById(R.id.text);
	        	convertView.setTag(holder);
	        }else{
	        	// A recycled row carries the holder stored in its tag on first inflation.
	        	holder = (ViewHolder) convertView.getTag();
	        	
	        }
	        // Expects each list element to be a Map whose "Text" value is a String.
	        holder.text.setText((String) ((Map<String, Object>)(this.items.get(position))).get("Text"));
	        return convertView;
		}
}

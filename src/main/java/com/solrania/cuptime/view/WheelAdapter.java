package com.solrania.cuptime.view;

/**
 * Source of the string items a wheel shows, addressed by index.
 */
public interface WheelAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Get a wheel item by index
     * @param index the item index
     * @return the item
     */
    public String getItem(int index);
    
    public int getMaxIndex();
    

}

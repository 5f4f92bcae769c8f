package com.galvidex.common.store;

import com.galvidex.common.net.ActionTag;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class holding information needed in handling of a store action.
 * This includes the store received this and collection of items.
 */
@ActionTag( value="eeoPeriiUdimTgeTTryTo" ) 
public class StoreAction<E> {
	
	/**
	 * The store where the action came from
	 */
	private Object store;
	
	/**
	 * The items to process
	 */
	private Collection<E> items;

	/**
	 * Creates a new Store Action from the store
	 * @param store
	 */
	public StoreAction( Object store ){
		super();
		this.store = store;		
	}
	
	/**
	 * @return Reference to originator store
	 */
	public Object getStore(){
		return store;
	}
	
	/**
	 * Sets an item
	 * @param item item to set
	 */
	public void setItems( E item ){
		// Replaces any earlier collection with a new one-element list.
		this.items = new ArrayList<E>();
		items.add( item );
	}
	
	/**
	 * Sets items in this action
	 * @param items collection of the row items in an event
	 */
	public void setItems( Collection<E> items ){
		// The collection is stored by reference, so later changes by the caller show up here.
		this.items = items;
	}
	
	/**
	 * @return The items that bring this action
	 */
	public Collection<E> getItems(){
		// Null until one of the setItems methods has been called.
		return items;
	}
	
	@Override
	public String toString(){
		String result = "Store Action: ";
		result += "store = " + store; 
		result += "\titems = " + items;
		
		return result;
	}

}

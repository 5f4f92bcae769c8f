package com.galvidex.common.store;

import com.galvidex.common.net.ColumnTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the column name, type and constraints of a particular table,
 * as required by SQLite.
 */
@ColumnTag("Tscargttrenedtdsnphs")
public class Column {

	public static final String CONSTRAINT_PRIMARY_KEY = "PRIMARY KEY";
	public static final String CONSTRAINT_UNIQUE = "UNIQUE";
	public static final String CONSTRAINT_AUTOINCREMENT = "AUTOINCREMENT";

	public static final String TYPE_BLOB = "BLOB";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_TEXT = "TEXT";

	private String name;
	private String type;
	private String constraints;
	private List<String> constrainList;
	
	public Column( String name, String type, String ... constraints ){
		super();
		this.name = name;
		this.type = type;
		
		constrainList = new ArrayList<String>();
		for( String con : constraints ){
		    // Constraints are kept in the given order and duplicates are allowed.
		    addConstraint( con );
		}
	}

	/**
	 * Adds a particular constraint to the current column
	 * 
	 * @param constraint
	 * @return
	 */
	public synchronized boolean addConstraint( String constraint ){
	    // Drops the cached joined string so the next getConstraints rebuilds it.
	    constraints = null;
	    return constrainList.add( constraint );
	}
	
	/**
	 * Removes a particular constraint from the current column
	 * 
	 * @param constraint
	 * @return
	 */
    public synchronized boolean removeConstraint( String constraint ){
        constraints = null;
        // Removes only the first equal entry when duplicates exist.
        return constrainList.remove( constraint );
    }
    
    /**
     * Searches for a particular constraint in the current column
     * 
     * @param constraint
     * @return
     */
    public boolean hasConstraint( String constraint ){
        return constrainList.contains( constraint );
    }
	
	
	/**
	 * Calls the main constructor with an empty string for the "constraints"
	 * parameter.
	 * 
	 * @param name
	 * @param type
	 */
	public Column( String name, String type ){
		// This adds an empty-string constraint: getConstraints returns "" for this column and
		// hasConstraint("") is true.
		this( name, type, "" );
	}
	
	/**
	 * Returns the name of the current column
	 * 
	 * @return
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Returns the type of the current column
	 * 
	 * @return
	 */
	public String getType(){
		return type;
	}
	
	/**
	 * Returns the joined constraints as one string.
	 * 
	 * @return
	 */
	public synchronized String getConstraints(){
	    // The joined string is built lazily and cached until the next add or remove.
	    if(constraints == null){
    	    String values[] = constrainList.toArray( new String[0]);

    		constraints = "";
    		for( int i=0; i<values.length; i++ ){
    		    // Entries are separated by single spaces with none after the last. For example,
    		    // "PRIMARY KEY" and "AUTOINCREMENT" give "PRIMARY KEY AUTOINCREMENT". An empty
    		    // list gives "".
    		    String spaceChar = (i==values.length-1)?"":" "; 
    		    constraints += values[ i ] + spaceChar;
    		}
	    }
		return constraints;
	}

	/**
	 * Columns are equal when name and type match, so a column read back from the table is found
	 * among the declared ones.
	 */
	@Override
	public boolean equals( Object o ){
		if( !(o instanceof Column) ){
			return false;
		}
		Column other = (Column) o;
		return getName().equals( other.getName() ) && getType().equalsIgnoreCase( other.getType() );
	}

	@Override
	public int hashCode(){
		return getName().hashCode();
	}
}

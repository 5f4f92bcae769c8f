/*
 * Holds a name, a type and an ordered list of strings, and lazily builds a space-joined string
 * that is cached until the next add.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class TaggedList {
	private String name;
	private String type;
	private List<String> items;
	private String joined;

	public TaggedList(String name, String type, String... elements) {
		this.name = name;
		this.type = type;
		this.items = new ArrayList<>();
		for (String element : elements) {
			add(element);
		}
	}

	public TaggedList(String name, String type) {
		this(name, type, new String[0]);
	}

	public synchronized boolean add(String element) {
		// Clears the cached join so the next join() rebuilds it.
		this.joined = null;
		return items.add(element);
	}

	public boolean contains(String element) {
		return items.contains(element);
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * For example, items "a", "b" give "a b", and an empty list gives "". A null result marks the
	 * cache as stale.
	 */
	public synchronized String join() {
		if (this.joined == null) {
			this.joined = "";
			String[] strings = items.toArray(new String[0]);
			for (int i = 0; i < strings.length; i++) {
				this.joined += strings[i] + ( ( i == strings.length - 1 ) ? "" : " " );
			}

		}
		return this.joined;

	}
}

package com.galvidex.common.store;

import com.galvidex.common.net.StoreTag;

import unnamed.CachedStore;
import unnamed.PersistentStore;
import unnamed.SearchCriteria;
import unnamed.WebImage;
import unnamed.WebImagePersistentStore;

@StoreTag("one2-android")
public class WebImageStore extends CachedStore<WebImage> {

	/**
	 * A singleton store
	 */
	private static WebImageStore instance;

	private WebImagePersistentStore persistentStore;
	
	protected WebImageStore() {
		persistentStore = new WebImagePersistentStore();
	}

	/**
	 * @return a singleton instance of the store
	 */
	public static synchronized WebImageStore getInstance(){
		// Creation and load happen under the class lock, so load runs once, before the instance is
		// first returned.
		if( instance == null ){
			instance = new WebImageStore();
			instance.load();
		}
		
		return instance;
	}
	
	@Override
	public PersistentStore<WebImage> getPersistentStore() {
		return persistentStore;
	}
	
	/**
	 * Returns WebImage element found by clientThreadID
	 * @param key - clientThreadId of the requested image
	 * @return {@link WebImage} if found, {@code null} otherwise
	 */
	public WebImage getByKey( String  key ) {
		// Matches on the image's client thread id.
		return find( new KeyCriteria( key ) );
	}
	
	/**
	 * Used for finding WebImage element by internal clientThreadID parameter
	 */
	public static class KeyCriteria implements SearchCriteria<WebImage> {

		/// internal parameter of element
		private String key;
		
		/**
		 * @param key clientThread ID to find in store
		 */
		public KeyCriteria( String key ){
			this.key = key;
		}
		
		@Override
		public boolean matches( WebImage match ) {
			// A null key throws NullPointerException on the first comparison. An image with a null
			// client thread id simply does not match.
			return key.equals( match.getClientThreadId() );
		}
	}
}

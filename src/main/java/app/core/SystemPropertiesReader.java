package app.core;

import java.lang.reflect.Method;

public class SystemPropertiesReader {

    /**
     * Built once with the reader's own class loader. If loading fails, the instance still exists
     * and getProperty returns null.
     */
    private static final SystemPropertiesReader INSTANCE = new SystemPropertiesReader(null);
    
    private Class<?> systemPropertiesClass;
    private Method getMethod;
    private Method getBooleanMethod;
    
    private SystemPropertiesReader(ClassLoader classLoader) {
    	try{
    		loadMethods(classLoader);
    	} catch (Exception e){
    		// ignore
    	}
    }
    
    public static SystemPropertiesReader getInstance(){
    	return INSTANCE;
    }
    
    public void loadMethods(ClassLoader classLoader) throws ClassNotFoundException, SecurityException, NoSuchMethodException{
    	if(classLoader == null){
    		classLoader = getClass().getClassLoader();
    	}
    	
   		// android.os.SystemProperties is reached by reflection. The lookups require get(String,
   		// String) and getBoolean(String, boolean) signatures.
   		systemPropertiesClass = classLoader.loadClass("android.os.SystemProperties");
    	getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
    	getBooleanMethod = systemPropertiesClass.getMethod("getBoolean", String.class, boolean.class);
    }
    
    /**
     * Reads a system property string.
     * 
     * @param key The name of a system property
     * @param defaultValue The default value of the system property if not found
     * @return A system property string
     * @throws IllegalArgumentException 
     */
    public String getProperty(String key, String defaultValue) throws IllegalArgumentException{
    	String value = null;	
    	
    		if(systemPropertiesClass != null && getMethod != null){
	    		try {
	    			// The target method is static, so the receiver passed to invoke is ignored.
	    			value = (String) getMethod.invoke(systemPropertiesClass, key, defaultValue);
	    		} catch (IllegalArgumentException iae) {
	    			// IllegalArgumentException propagates to the caller. Any other reflection
	    			// failure is swallowed and the default is returned.
	    			throw iae;
	    		} catch (Exception e) {
	    			//ignore
	    		}
    		} else {
    			return null;
    		}
    		
    	// An empty result also falls back to defaultValue.
    	return value == null || value.length() == 0 ? defaultValue : value;
    }
}

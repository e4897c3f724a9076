/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The values a handler hands to its templates: keys put here come before the
 * properties of objects added here, and both before those of the parent.
 */
public class Location {
	protected Location parent;
	protected Map<String, Object> values = new HashMap<String, Object>();
	protected List<Object> added = new ArrayList<Object>();

	public Location() {
	}

	public Location(Location parent) {
		this.parent = parent;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void add(Object focus) {
		if(focus != null) {
			added.add(focus);
		}
	}

	/** The value at a dotted path such as building.buildingLocation.street1 */
	public Object get(String path) {
		String[] names = path.split("\\.");
		Object result = find(names[0]);
		for(int i = 1; i < names.length && result != null; i++) {
			Method getter = getter(result, names[i]);
			result = getter == null ? null : call(getter, result);
		}
		return result;
	}

	protected Object find(String name) {
		if(values.containsKey(name)) {
			return values.get(name);
		}
		for(Object focus : added) {
			Method getter = getter(focus, name);
			if(getter != null) {
				return call(getter, focus);
			}
		}
		return parent == null ? null : parent.find(name);
	}

	protected static Method getter(Object focus, String name) {
		for(String prefix : new String[] { "get", "is" }) {
			try {
				return focus.getClass().getMethod(prefix + StringUtils.capitalize(name));
			}
			catch(NoSuchMethodException e) {
			}
		}
		return null;
	}

	protected static Object call(Method getter, Object focus) {
		try {
			return getter.invoke(focus);
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
}

/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.assumptions.oak;

import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/** Copies request parameters onto the properties of the same names. */
public class ParmManipulator {
	protected static final String[] DATE_FORMATS = { "MM/dd/yyyy h:mm a", "MM/dd/yyyy", "yyyy-MM-dd", "HH:mm" };

	protected HttpServletRequest request;

	public ParmManipulator(HttpServletRequest request) {
		this.request = request;
	}

	public void inject(Object focus, String... names) {
		for(String name : names) {
			set(focus, name);
		}
	}

	public void injectExcept(Object focus, String... names) {
		List<String> except = Arrays.asList(names);
		for(String name : request.getParameterMap().keySet()) {
			if(!except.contains(name)) {
				set(focus, name);
			}
		}
	}

	protected void set(Object focus, String name) {
		String value = request.getParameter(name);
		if(value == null) {
			return;
		}
		for(Method m : focus.getClass().getMethods()) {
			if(m.getName().equals("set" + StringUtils.capitalize(name)) && m.getParameterCount() == 1) {
				Object converted = convert(value, m.getParameterTypes()[0]);
				if(converted != null || !m.getParameterTypes()[0].isPrimitive()) {
					try {
						m.invoke(focus, converted);
					}
					catch(Exception e) {
						throw new RuntimeException(e);
					}
				}
				return;
			}
		}
	}

	/** A request value as the type; blank is null (false and 0 for primitives). */
	public static Object convert(String value, Class<?> type) {
		if(type == String.class) {
			return value;
		}
		if(StringUtils.isBlank(value)) {
			return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object)0 : null;
		}
		value = value.trim();
		if(type == Integer.class || type == int.class) {
			return Integer.valueOf(value);
		}
		if(type == Long.class || type == long.class) {
			return Long.valueOf(value);
		}
		if(type == Boolean.class || type == boolean.class) {
			return "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
		}
		if(type.isEnum()) {
			return Enum.valueOf((Class)type, value);
		}
		if(type == Date.class) {
			for(String pattern : DATE_FORMATS) {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				ParsePosition position = new ParsePosition(0);
				Date d = format.parse(value, position);
				if(d != null && position.getIndex() == value.length()) {
					return d;
				}
			}
			return null;
		}
		return value;
	}
}

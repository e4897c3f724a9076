/*
 * Parses dates by trying a list of DateFormat instances in order and returning the first non-null
 * result, while formatting always uses the first format, so several input patterns are accepted
 * but output keeps one style.
 */
package com.ei.inspect.services;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompositeDateFormat extends DateFormat {
	protected List<DateFormat> formats = new ArrayList<DateFormat>();
	public CompositeDateFormat() {
		
	}
	
	public CompositeDateFormat(DateFormat...formats) {
		for (DateFormat df : formats) {
			this.formats.add(df);
		}
	}
	
	
	
	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo,
			FieldPosition fieldPosition) {
		// There must be at least one format; with an empty list, get(0) throws
		// IndexOutOfBoundsException.
		return formats.get(0).format(date,toAppendTo,fieldPosition);
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
		for (DateFormat df : formats) {
			try {
				// Anything a format throws is swallowed so the next format is tried; null is
				// returned only after every format has failed or returned null.
				Date val = df.parse(source, pos);
				if (val != null) {
					return val;
				}
			} catch (Throwable t) {
				
			}
		}
		return null;
	}
	
	public void addFormat(DateFormat format) {
		formats.add(format);
	}

	@Override
	public Object clone() {
		CompositeDateFormat cloned = new CompositeDateFormat();
		for (DateFormat df : formats) {
			// Each wrapped format is cloned so the copy does not share parser state with this
			// instance.
			cloned.formats.add((DateFormat)df.clone());
		}
		return cloned;
	}

}

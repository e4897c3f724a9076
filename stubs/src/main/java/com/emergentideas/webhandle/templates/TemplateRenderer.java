/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.templates;

import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renders templates/&lt;name&gt;.html from the class path:
 * {{path}} the value, HTML-escaped;
 * {{path|name}} the value passed to the named template or @TemplateDef class, once per item of a collection, as "this";
 * {{#path}}...{{/path}} shown when the value is true or not empty, once per item of a collection, with the value as "this";
 * {{^path}}...{{/path}} shown when it is not;
 * {{>path}} the template whose name the value holds.
 */
public class TemplateRenderer {
	protected Map<String, TemplateInstance> templateDefs;

	public TemplateRenderer(Map<String, TemplateInstance> templateDefs) {
		this.templateDefs = templateDefs;
	}

	public String render(String name, Location location) throws IOException {
		StringBuilder out = new StringBuilder();
		renderNamed(name, location, out);
		return out.toString();
	}

	protected void renderNamed(String name, Location location, StringBuilder out) throws IOException {
		if(templateDefs.containsKey(name)) {
			SegmentedOutput output = new SegmentedOutput();
			templateDefs.get(name).render(output, location, "body");
			out.append(output.getStream("body"));
			return;
		}
		try(InputStream in = getClass().getResourceAsStream("/templates/" + name + ".html")) {
			if(in == null) {
				throw new IOException("No template named " + name);
			}
			renderText(new String(in.readAllBytes(), StandardCharsets.UTF_8), location, out);
		}
	}

	protected void renderText(String text, Location location, StringBuilder out) throws IOException {
		int i = 0;
		int open;
		while((open = text.indexOf("{{", i)) >= 0) {
			out.append(text, i, open);
			int close = text.indexOf("}}", open);
			String tag = text.substring(open + 2, close).trim();
			i = close + 2;
			char kind = tag.charAt(0);
			String path = tag.substring(1).trim();
			if(kind == '#' || kind == '^') {
				String end = "{{/" + path + "}}";
				int endAt = text.indexOf(end, i);
				String inner = text.substring(i, endAt);
				i = endAt + end.length();
				Object value = location.get(path);
				if(kind == '^' || value instanceof Boolean) {
					if(isTrue(value) == (kind == '#')) {
						renderText(inner, location, out);
					}
				}
				else if(isTrue(value)) {
					for(Object item : items(value)) {
						renderText(inner, scope(location, item), out);
					}
				}
			}
			else if(kind == '>') {
				Object name = location.get(path);
				if(name != null) {
					renderNamed(name.toString(), location, out);
				}
			}
			else {
				String[] parts = tag.split("\\|");
				Object value = location.get(parts[0].trim());
				if(parts.length == 1) {
					out.append(value == null ? "" : StringEscapeUtils.escapeHtml(value.toString()));
				}
				else {
					for(Object item : items(value)) {
						renderNamed(parts[1].trim(), scope(location, item), out);
					}
				}
			}
		}
		out.append(text.substring(i));
	}

	protected Collection<?> items(Object value) {
		return value instanceof Collection ? (Collection<?>)value : Collections.singletonList(value);
	}

	protected Location scope(Location parent, Object item) {
		Location result = new Location(parent);
		result.put("this", item);
		result.add(item);
		return result;
	}

	protected boolean isTrue(Object value) {
		if(value instanceof Boolean) {
			return (Boolean)value;
		}
		if(value instanceof Collection) {
			return !((Collection<?>)value).isEmpty();
		}
		return value != null && !"".equals(value);
	}
}

/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle;

import com.ei.inspect.data.Building;
import com.ei.inspect.data.BuildingUser;
import com.emergentideas.webhandle.assumptions.oak.ParmManipulator;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.assumptions.oak.interfaces.User;
import com.emergentideas.webhandle.composites.db.Db;
import com.emergentideas.webhandle.files.FolderResourceSink;
import com.emergentideas.webhandle.files.StreamableResourceSink;
import com.emergentideas.webhandle.handlers.Handle;
import com.emergentideas.webhandle.json.JSON;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;
import com.emergentideas.webhandle.templates.TemplateRenderer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.commons.codec.binary.Base64;

/**
 * Plays the framework's part: creates the classes listed in the init parameter "classes",
 * fills their @Resource fields, routes each request to a handler method, binds its
 * arguments, and writes its result, all in one transaction.
 */
public class StandInServlet extends HttpServlet {
	protected EntityManagerFactory factory;
	protected ThreadLocal<EntityManager> current = new ThreadLocal<EntityManager>();
	protected List<Object> instances = new ArrayList<Object>();
	protected List<Route> routes = new ArrayList<Route>();
	protected Map<String, TemplateInstance> templateDefs = new HashMap<String, TemplateInstance>();
	protected TemplateRenderer renderer = new TemplateRenderer(templateDefs);
	protected ObjectMapper mapper = new ObjectMapper().configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
	// the sign-in stand-in's users: name=password,role
	protected Properties users = new Properties();

	protected static class Route {
		protected Object target;
		protected Method method;
		protected String httpMethod;
		protected Pattern pattern;
		protected List<String> names = new ArrayList<String>();
	}

	/** The request as the signed-in user, if any, sees it. */
	protected static class SignedInRequest extends HttpServletRequestWrapper {
		protected String name;
		protected Collection<String> roles = Collections.emptyList();
		protected User user;

		public SignedInRequest(HttpServletRequest request) {
			super(request);
		}

		@Override
		public boolean isUserInRole(String role) {
			return roles.contains(role);
		}
	}

	@Override
	public void init() throws ServletException {
		try {
			Map<String, String> properties = new HashMap<String, String>();
			if(System.getProperty("inspect.db.url") != null) {
				properties.put("javax.persistence.jdbc.url", System.getProperty("inspect.db.url"));
			}
			factory = Persistence.createEntityManagerFactory("inspect", properties);
			users.load(getClass().getResourceAsStream("/stand-in-users.properties"));

			for(String name : getInitParameter("classes").trim().split("\\s+")) {
				instances.add(Class.forName(name).getConstructor().newInstance());
			}
			EntityManager proxy = (EntityManager)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EntityManager.class }, (p, m, args) -> {
				try {
					return m.invoke(current.get(), args);
				}
				catch(InvocationTargetException e) {
					throw e.getCause();
				}
			});
			for(Object o : instances) {
				for(Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
					for(Field f : c.getDeclaredFields()) {
						if(f.isAnnotationPresent(Resource.class)) {
							f.setAccessible(true);
							f.set(o, resource(f, proxy));
						}
					}
				}
				if(o.getClass().isAnnotationPresent(TemplateDef.class)) {
					templateDefs.put(o.getClass().getAnnotation(TemplateDef.class).value(), (TemplateInstance)o);
				}
				Path prefix = o.getClass().getAnnotation(Path.class);
				for(Method m : o.getClass().getMethods()) {
					addRoute(o, m, prefix == null ? "" : prefix.value());
				}
			}
		}
		catch(Exception e) {
			throw new ServletException(e);
		}
	}

	protected Object resource(Field f, EntityManager proxy) {
		if(f.getType() == EntityManager.class) {
			return proxy;
		}
		if(f.getType() == StreamableResourceSink.class) {
			// a folder named by the init parameter of the field's name, or by the system property of that name
			return new FolderResourceSink(new File(System.getProperty(f.getName(), getInitParameter(f.getName()))));
		}
		Class<?> type = f.getAnnotation(Resource.class).type();
		type = type == Object.class ? f.getType() : type;
		for(Object o : instances) {
			if(type.isInstance(o)) {
				return o;
			}
		}
		return null;
	}

	protected void addRoute(Object target, Method m, String prefix) {
		Handle handle = m.getAnnotation(Handle.class);
		Path path = m.getAnnotation(Path.class);
		if(m.isBridge() || (handle == null && path == null)) {
			return;
		}
		Route route = new Route();
		route.target = target;
		route.method = m;
		if(m.isAnnotationPresent(GET.class) || m.isAnnotationPresent(POST.class)) {
			route.httpMethod = m.isAnnotationPresent(GET.class) ? "GET" : "POST";
		}
		else if(handle != null && handle.method().length > 0) {
			route.httpMethod = handle.method()[0].name();
		}

		// {name:regex} and {name} segments become named groups
		String template = prefix + (handle != null ? handle.value() : path.value());
		Matcher segment = Pattern.compile("\\{(\\w+)(?::([^}]+))?\\}").matcher(template);
		StringBuilder regex = new StringBuilder();
		int last = 0;
		while(segment.find()) {
			regex.append(Pattern.quote(template.substring(last, segment.start())));
			regex.append("(?<" + segment.group(1) + ">" + (segment.group(2) == null ? "[^/]+" : segment.group(2)) + ")");
			route.names.add(segment.group(1));
			last = segment.end();
		}
		regex.append(Pattern.quote(template.substring(last)));
		route.pattern = Pattern.compile(regex.toString());
		routes.add(route);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo();
		InvocationContext context = new InvocationContext();
		Route route = null;
		for(Route r : routes) {
			Matcher m = r.pattern.matcher(path);
			if(m.matches() && (r.httpMethod == null || r.httpMethod.equals(request.getMethod()))) {
				route = r;
				context.pathValues = new HashMap<String, String>();
				for(String name : r.names) {
					context.pathValues.put(name, m.group(name));
				}
				break;
			}
		}
		if(route == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		EntityManager em = factory.createEntityManager();
		current.set(em);
		em.getTransaction().begin();
		try {
			SignedInRequest signedIn = signIn(request, em);
			context.request = signedIn;
			RolesAllowed allowed = route.target.getClass().getAnnotation(RolesAllowed.class);
			if(allowed != null && Collections.disjoint(Arrays.asList(allowed.value()), signedIn.roles)) {
				if(signedIn.name == null) {
					response.setHeader("WWW-Authenticate", "Basic realm=\"inspect\"");
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				}
				else {
					response.sendError(HttpServletResponse.SC_FORBIDDEN);
				}
				return;
			}

			context.messages = (RequestMessages)request.getSession().getAttribute("messages");
			request.getSession().removeAttribute("messages");
			if(context.messages == null) {
				context.messages = new RequestMessages();
			}

			Method method = route.method;
			Object result;
			try {
				for(Object o : instances) {
					for(Method m : o.getClass().getMethods()) {
						if(m.isAnnotationPresent(PreRequest.class)) {
							invoke(o, m, context);
						}
					}
				}
				result = invoke(route.target, method, context);
			}
			catch(InvocationTargetException e) {
				context.exception = e.getCause();
				Object[] handler = findExceptionHandler(e.getCause());
				if(handler == null) {
					throw e;
				}
				method = (Method)handler[1];
				result = invoke(handler[0], method, context);
			}

			// the response is made, then committed, then written
			String body = "";
			String contentType = "text/html;charset=UTF-8";
			if(result instanceof Show) {
				if(context.messages.isPersist()) {
					request.getSession().setAttribute("messages", context.messages);
				}
			}
			else if(method.isAnnotationPresent(JSON.class)) {
				contentType = "application/json;charset=UTF-8";
				body = mapper.writeValueAsString(result);
			}
			else if(method.isAnnotationPresent(Template.class)) {
				context.location.put("successMessages", context.messages.getSuccessMessages());
				context.location.put("errorMessages", context.messages.getErrorMessages());
				String name = (String)result;
				if(method.isAnnotationPresent(Wrap.class)) {
					context.location.put("wrappedTemplate", name);
					name = method.getAnnotation(Wrap.class).value();
				}
				body = renderer.render(name, context.location);
			}
			em.getTransaction().commit();

			if(result instanceof Show) {
				response.sendRedirect(request.getContextPath() + ((Show)result).getUrl());
			}
			else {
				response.setContentType(contentType);
				response.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		catch(Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			log("Request failed: " + path, cause);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().write(String.valueOf(cause));
		}
		finally {
			if(em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
			current.remove();
		}
	}

	/** The instance and its @ExceptionHandler method for this exception, or null. */
	protected Object[] findExceptionHandler(Throwable exception) {
		for(Object o : instances) {
			for(Method m : o.getClass().getMethods()) {
				ExceptionHandler handler = m.getAnnotation(ExceptionHandler.class);
				if(handler != null) {
					for(Class<?> type : handler.value()) {
						if(type.isInstance(exception)) {
							return new Object[] { o, m };
						}
					}
				}
			}
		}
		return null;
	}

	/** BASIC credentials: a user of the users file, else a building's sanitation account and password. */
	protected SignedInRequest signIn(HttpServletRequest request, EntityManager em) {
		SignedInRequest result = new SignedInRequest(request);
		String header = request.getHeader("Authorization");
		if(header == null || !header.startsWith("Basic ")) {
			return result;
		}
		String[] credentials = new String(Base64.decodeBase64(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		if(credentials.length < 2) {
			return result;
		}
		String entry = users.getProperty(credentials[0]);
		if(entry != null) {
			String[] passwordAndRole = entry.split(",");
			if(passwordAndRole[0].equals(credentials[1])) {
				result.name = credentials[0];
				result.roles = Arrays.asList(passwordAndRole[1]);
			}
			return result;
		}
		List<Building> buildings = em.createQuery("select b from Building b where b.sanitationAccount = :account and b.password = :password", Building.class)
				.setParameter("account", credentials[0]).setParameter("password", credentials[1]).getResultList();
		if(buildings.size() > 0) {
			result.user = new BuildingUser(buildings.get(0));
			result.name = credentials[0];
			result.roles = result.user.getGroupNames();
		}
		return result;
	}

	protected Object invoke(Object target, Method m, InvocationContext context) throws Exception {
		Parameter[] parameters = m.getParameters();
		Object[] args = new Object[parameters.length];
		for(int i = 0; i < parameters.length; i++) {
			args[i] = bind(parameters[i], context);
		}
		return m.invoke(target, args);
	}

	/** An argument by its type, else by its name from the path values and request parameters. */
	protected Object bind(Parameter parameter, InvocationContext context) throws Exception {
		Class<?> type = parameter.getType();
		if(type == Location.class) {
			return context.location;
		}
		if(type == HttpServletRequest.class) {
			return context.request;
		}
		if(type == RequestMessages.class) {
			return context.messages;
		}
		if(type == ParmManipulator.class) {
			return new ParmManipulator(context.request);
		}
		if(type == InvocationContext.class) {
			return context;
		}
		if(type == User.class) {
			return ((SignedInRequest)context.request).user;
		}
		if(context.exception != null && type.isInstance(context.exception)) {
			return context.exception;
		}
		Db db = parameter.getAnnotation(Db.class);
		if(db == null && !parameter.isAnnotationPresent(NotNull.class)) {
			return ParmManipulator.convert(value(parameter.getName(), context), type);
		}
		EntityManager em = current.get();
		String id = db == null ? null : value(db.value(), context);
		Object focus = id == null ? null : em.find(type, ParmManipulator.convert(id, em.getMetamodel().entity(type).getIdType().getJavaType()));
		if(focus == null && parameter.isAnnotationPresent(NotNull.class)) {
			focus = type.getConstructor().newInstance();
		}
		if(focus != null && parameter.isAnnotationPresent(Inject.class)) {
			new ParmManipulator(context.request).injectExcept(focus, "id");
		}
		return focus;
	}

	protected String value(String name, InvocationContext context) {
		if(context.pathValues.containsKey(name)) {
			return context.pathValues.get(name);
		}
		return context.request.getParameter(name);
	}
}

/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.apps.oak.crud;

import com.emergentideas.webhandle.InvocationContext;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.assumptions.oak.interfaces.User;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.lang.reflect.ParameterizedType;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

/** List, create and edit pages for the entity T under the subclass's @Path. */
public abstract class CRUDHandle<T> {
	@Resource
	protected EntityManager entityManager;

	public abstract String getTemplatePrefix();

	@SuppressWarnings("unchecked")
	protected Class<T> getEntityClass() {
		return (Class<T>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	@Path("")
	@GET
	@Template
	@Wrap("app_page")
	public Object list(Location location) {
		location.put("items", entityManager.createQuery("select t from " + getEntityClass().getSimpleName() + " t").getResultList());
		return getTemplatePrefix() + "list";
	}

	@Path("/create")
	@GET
	@Template
	@Wrap("app_page")
	public Object create(InvocationContext context, Location location) throws ReflectiveOperationException {
		addAssociatedData(context, getEntityClass().getConstructor().newInstance(), location);
		return getTemplatePrefix() + "create";
	}

	@Path("/{id:\\d+}")
	@GET
	@Template
	@Wrap("app_page")
	public Object edit(InvocationContext context, Integer id, Location location) {
		addAssociatedData(context, entityManager.find(getEntityClass(), id), location);
		return getTemplatePrefix() + "edit";
	}

	public Object createPost(InvocationContext context, T focus, Location location, RequestMessages messages) {
		entityManager.persist(focus);
		Object id = entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(focus);
		return new Show(getClass().getAnnotation(Path.class).value() + "/" + id);
	}

	public Object editPost(InvocationContext context, User user, T focus, Location location, RequestMessages messages) {
		entityManager.merge(focus);
		messages.getSuccessMessages().add("Saved.");
		addAssociatedData(context, focus, location);
		return getTemplatePrefix() + "edit";
	}

	protected void addAssociatedData(InvocationContext context, T focus, Location location) {
		location.put("focus", focus);
		location.add(focus);
	}
}

package com.dravilin.rbservice.standin;

/*
 * Stand-in for the appliance, the server that commands other machines and that is not rebuilt
 * here: copying and walking the model objects it keeps.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.tree.DefaultMutableTreeNode;

/** Deep copies by serialization, and a walk over the parts of a model object that may replace them. */
final class ObjectGraph {

	private static final String MODEL = "com.dravilin.rbservice.";

	/** Only model classes and the JDK classes they hold may be read back from bytes. */
	private static final ObjectInputFilter FILTER = info -> {
		Class<?> c = info.serialClass();
		while (c != null && c.isArray()) {
			c = c.getComponentType();
		}
		if (c == null || c.isPrimitive()) {
			return ObjectInputFilter.Status.UNDECIDED;
		}
		String name = c.getName();
		return name.startsWith(MODEL) || name.startsWith("java.") || name.startsWith("javax.swing.tree.")
				? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
	};

	private ObjectGraph() {
	}

	static byte[] toBytes(Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(object);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot copy " + object, e);
		}
	}

	static Object fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			in.setObjectInputFilter(FILTER);
			return in.readObject();
		}
	}

	/** A copy that shares nothing with the original. */
	@SuppressWarnings("unchecked")
	static <T extends Serializable> T copy(T object) {
		if (object == null) {
			return null;
		}
		try {
			return (T) fromBytes(toBytes(object));
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot copy " + object, e);
		}
	}

	/** Every object of the given class reachable from the root, the root's own parts first. */
	static <T> List<T> collect(Object root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		walk(root, o -> {
			if (type.isInstance(o) && !found.contains(o)) {
				found.add(type.cast(o));
			}
			return o;
		});
		return found;
	}

	/**
	 * Visits every part of the root (model objects, collections, maps, arrays and the children of
	 * tree nodes) and puts what the function returns in each part's place. An object the function
	 * replaces is not entered.
	 */
	static void walk(Object root, Function<Object, Object> replace) {
		visit(root, replace, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void visit(Object o, Function<Object, Object> replace, Set<Object> visited) {
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean || !visited.add(o)) {
			return;
		}
		if (o instanceof List) {
			List list = (List) o;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, part(list.get(i), replace, visited));
			}
		} else if (o instanceof Collection) {
			Collection items = (Collection) o;
			List copy = new ArrayList();
			boolean changed = false;
			for (Object item : items) {
				Object now = part(item, replace, visited);
				changed |= now != item;
				copy.add(now);
			}
			if (changed) {
				items.clear();
				items.addAll(copy);
			}
		} else if (o instanceof Map) {
			for (Map.Entry entry : ((Map<Object, Object>) o).entrySet()) {
				entry.setValue(part(entry.getValue(), replace, visited));
			}
		} else if (o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive()) {
			for (int i = 0; i < Array.getLength(o); i++) {
				Array.set(o, i, part(Array.get(o, i), replace, visited));
			}
		}
		if (o instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
			for (int i = 0; i < node.getChildCount(); i++) {
				visit(node.getChildAt(i), replace, visited);
			}
		}
		for (Class<?> c = o.getClass(); c != null && c.getName().startsWith(MODEL); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object value = f.get(o);
					Object now = part(value, replace, visited);
					if (now != value) {
						f.set(o, now);
					}
				} catch (ReflectiveOperationException | RuntimeException e) {
					// a part that cannot be reached is left as it is
				}
			}
		}
	}

	private static Object part(Object value, Function<Object, Object> replace, Set<Object> visited) {
		if (value == null) {
			return null;
		}
		Object now = replace.apply(value);
		if (now == value) {
			visit(value, replace, visited);
		}
		return now;
	}
}

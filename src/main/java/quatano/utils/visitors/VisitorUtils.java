/*
 * Walks object trees by reflection, where fields hold nodes of a given AST base class. visit sends
 * one object to a visitor method chosen by its runtime class. discoverASTSubNodes gathers an
 * object's direct child nodes from its fields, list elements and map values. descend, locate and
 * substitute build on that child scan to visit children, render a path to a node, or replace
 * matching subtrees in place. Transient fields are skipped by every scan.
 */
package quatano.utils.visitors;

import static quatano.utils.reflection.ReflectionUtils.getAllNonStaticFields;
import static quatano.utils.reflection.ReflectionUtils.getFieldValue;
import static quatano.utils.reflection.ReflectionUtils.invoke_ex;
import static quatano.utils.reflection.ReflectionUtils.setFieldValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import quatano.utils.func.Func1;
import quatano.utils.func.Pred;

public class VisitorUtils {
	
	// Dispatches to visit<SimpleName> on the visitor, trying the object's class,
	// then its superclasses and interfaces until a matching method is found.
	public static <T> T visit(Object objToVisit, IVisitor<T> visitor, Object... params) {
		// A null object yields null without consulting the visitor.
		if(objToVisit == null) return null;

		Class<?> objClz = objToVisit.getClass();
		LinkedList<Class<?>> workList = new LinkedList<Class<?>>();
		// Superclasses go to the front and interfaces to the back, so the superclass chain, Object
		// included, is tried before any interface: for Add extends Bin implements Expr the order
		// is visitAdd, visitBin, visitObject, then visitExpr.
		workList.push(objClz);

		while(!workList.isEmpty()) {
			Class<?> clz = workList.pop();
			String methodName = "visit" + clz.getSimpleName();
			try {
				Class<?>[] clzs = new Class<?>[params.length +1];
				Object[] args  = new Object[params.length +1];
				clzs[0] = clz;
				args[0] = objToVisit;
				for(int i = 1; i < clzs.length; i++) {
					// Extra parameters add their runtime classes to the sought signature, so each
					// must be non-null.
					clzs[i] = params[i -1].getClass();
					args[i] = params[i -1];
				}
				return (T) invoke_ex(visitor, methodName, clzs, args);
			}
			catch(NoSuchMethodException e) {
				// Only a missing method moves the search on to the parent types; any other failure
				// ends it wrapped in a RuntimeException.
				Class<?> superclass = clz.getSuperclass();
				if(superclass != null) workList.addFirst(superclass);
				for(Class<?> intrClz : clz.getInterfaces()) {
					workList.addLast(intrClz);
				}
			}
			catch(Exception e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("No sutable visit method for object of type: " + objClz.getSimpleName());
	}

	/**
	 * Collects only direct children, not deeper descendants, in the order given by
	 * getAllNonStaticFields. A plain field counts by its declared type, so a node held in a field
	 * declared as Object is missed, while list elements and map values are checked by their
	 * runtime class.
	 */
	public static <E> List<Object> discoverASTSubNodes(Object node, Class<?> astClz) {
		LinkedList<Object> discoveredFields = new LinkedList<Object>();
		discoverASTSubNodes(node, astClz, discoveredFields);
		return discoveredFields;
	}
	
	@SuppressWarnings("unchecked")
	private static <E> void discoverASTSubNodes(Object node, Class<?> astClz, List<Object> discoveredSoFar) {
		for(Field f : getAllNonStaticFields(node.getClass())) {
			if((f.getModifiers() & Modifier.TRANSIENT) != 0) {
				continue;
			}
			Class<?> fieldClz = f.getType();
			if(astClz.isAssignableFrom(fieldClz)) {
				Object obj = getFieldValue(node, f);
				if(obj == null) {
					continue;
				}
				discoveredSoFar.add(obj);
			}
			if(List.class.isAssignableFrom(fieldClz)) {
				List<?> lst = (List<?>) getFieldValue(node, f);
				if(lst == null) {
					continue;
				}
				for(Object obj : lst) {
					if(obj == null) continue;
					if(!astClz.isAssignableFrom(obj.getClass())) {
						continue;
					}
					discoveredSoFar.add(obj);
				}
			}
			if(Map.class.isAssignableFrom(fieldClz)) {
				Map<?,?> map = (Map<?,?>) getFieldValue(node, f);
				if(map == null) {
					continue;
				}
				for(Object obj : map.values()) {
					if(obj == null) continue;
					if(!astClz.isAssignableFrom(obj.getClass())) {
						continue;
					}
					discoveredSoFar.add(obj);
				}
			}
		}
	}


	/**
	 * Visits each direct child and discards the results; going deeper relies on the visitor
	 * calling descend again.
	 */
	public static <E> void descend(Object node, IVisitor<E> visitor, Class<?> astTopNodeClz) {
		for(Object obj: discoverASTSubNodes(node, astTopNodeClz)) {
			visit(obj, visitor);
		}
	}
	

	/**
	 * Builds a path by reference identity: each earlier sibling adds "_, " and the match adds "*",
	 * with no closing brackets. If the target is the second child of root's first child, the
	 * result is "((_, *". Returns null when the target is not under root.
	 */
	public static <E> String locate(Object root, Object target, Class<?> astTopNodeClz) {
		if (root == target) return "*";
		String location = "(";
		for (Object obj : discoverASTSubNodes(root, astTopNodeClz)) {
			String loc = locate(obj, target, astTopNodeClz);
			if (loc != null) {
				return location + loc;
			}
			location += "_, ";
		}
		return null;
	}
	
	/**
	 * Pre-order: a node matching pred is replaced by the substituter's result, and neither it nor
	 * its replacement is searched further. Otherwise children are replaced in place and the node
	 * itself is returned, so callers must use the return value in case the root was replaced.
	 */
	@SuppressWarnings("unchecked")
	public static <E> Object substitute(Object node, final Class<?> astTopNodeClz, final Pred<Object> pred, final Func1<Object, Object> substituter) {
		if (pred.exe(node)) {
			return substituter.exe(node);
		}
		for(Field f : getAllNonStaticFields(node.getClass())) {
			if((f.getModifiers() & Modifier.TRANSIENT) != 0) {
				continue;
			}
			Class<?> fieldClz = f.getType();
			if(astTopNodeClz.isAssignableFrom(fieldClz)) {
				Object obj = getFieldValue(node, f);
				if(obj == null) {
					continue;
				}
				Object val2 = substitute(obj, astTopNodeClz, pred, substituter);
				if(obj != val2) {
					setFieldValue(node, f, val2);	
				}
			}
			if(List.class.isAssignableFrom(fieldClz)) {
				List lst = (List) getFieldValue(node, f);
				if(lst == null) {
					continue;
				}
				// The for-each loop gives no index, so idx counts every element, skipped ones
				// included, to stay aligned with lst.set.
				int idx = -1;
				for(Object obj : lst) {
					idx++;
					if(obj == null) continue;
					if(!astTopNodeClz.isAssignableFrom(obj.getClass())) {
						continue;
					}
					Object val2 = substitute(obj, astTopNodeClz, pred, substituter);
					if(obj != val2) {
						lst.set(idx, val2);	
					}
				}
			}
			if(Map.class.isAssignableFrom(fieldClz)) {
				Map map = (Map) getFieldValue(node, f);
				if(map == null) {
					continue;
				}
				for(Object entryObj : map.entrySet()) {
					Entry e = (Entry) entryObj;
					Object obj = e.getValue();
					if(obj == null) continue;
					if(!astTopNodeClz.isAssignableFrom(obj.getClass())) {
						continue;
					}
					Object val2 = substitute(obj, astTopNodeClz, pred, substituter);
					if(obj != val2) {
						// The key is already present, so put only overwrites its value.
						map.put(e.getKey(), val2);	
					}
				}
			}
		}
		return node;
	}
}
